/*
 * Confirms a training course session. It sets the status of the activity's signature pair content
 * to 3 and syncs it. It then copies the content's understood flag, comment, start date, duration
 * and the signature and picture ids into a SaveCourseParticipationQAE, hands it to
 * MPostHelper.requestUpload and finishes the screen.
 */
package app.listeners;

import android.content.DialogInterface;

import app.bus.MPostHelper;
import app.model2.SignaturePair;
import app.model4.TrainingSessionContent;
import app.util.StringUtils;
import com.nortedor.mpost.queued.action.SaveCourseParticipationQAE;
import com.nortedor.mpost.ui2.frm_trainingsession_course;

import java.util.Date;

public final class SaveCourseParticipationListener implements DialogInterface.OnClickListener {

    private final frm_trainingsession_course activity;

    public SaveCourseParticipationListener(frm_trainingsession_course activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        // The pair, its entity, its signature and its picture are all dereferenced without a
        // check, so they must be non-null when the dialog is clicked.
        SignaturePair pair = activity.pair;
        // 3 marks the session content as completed
        ((TrainingSessionContent) pair.entity).status = 3;
        // The status is set and synced before the upload is requested, so the stored content is
        // already marked when the action is built.
        pair.sync();
        TrainingSessionContent content = (TrainingSessionContent) activity.pair.entity;
        // participantId is taken from courseGuid and courseId from the session's participantGuid.
        String participantId = content.courseGuid;
        String courseId = activity.trainingSession.participantGuid;
        boolean passed = content.trainingUnderstood;
        SignaturePair current = activity.pair;
        TrainingSessionContent currentContent = (TrainingSessionContent) current.entity;
        String comment = currentContent.trainingComment;
        Date startDate = currentContent.startDate;
        int durationMinutes = currentContent.actualDurationMinutes;
        String signatureId = current.getSignature().getId();
        String pictureId = activity.pair.getPicture().getId();
        // The action is built with constructor argument 0, and each field is set before
        // requestUpload receives it.
        SaveCourseParticipationQAE action = new SaveCourseParticipationQAE(0);
        action.participantId = participantId;
        action.courseId = courseId;
        action.passed = passed;
        action.comment = comment;
        // The start date is sent in epoch seconds and the duration in whole minutes.
        action.startTime = StringUtils.encode(startDate);
        action.durationMinutes = durationMinutes;
        action.signatureId = signatureId;
        action.pictureId = pictureId;
        MPostHelper.requestUpload(action);
        // The screen finishes right after the request, whatever the request does.
        activity.finish();
    }
}
