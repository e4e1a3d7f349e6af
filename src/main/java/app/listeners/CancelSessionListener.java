/*
 * Confirm handler for a frm_trainingsession_course screen. If the activity's signature pair has a
 * non-blank id, it deletes the signature and picture files, resets that TrainingSessionContent row
 * through DatabaseManager, and then always finishes the activity.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_trainingsession_course;
import app.model2.SignaturePair;
import app.sync.AppBootstrap;
import app.db.DatabaseManager;
import app.util.StringUtils;

public final class CancelSessionListener implements DialogInterface.OnClickListener {

    private final frm_trainingsession_course activity;

    public CancelSessionListener(frm_trainingsession_course activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SignaturePair signatures = activity.pair;
        String id = signatures != null ? signatures.getId() : null;
        // A null pair gives a null id, so the deletes and the reset are skipped and the screen
        // just closes.
        if (!StringUtils.isBlank(id)) {
            signatures.getSignature().delete();
            signatures.getPicture().delete();
            Context appContext = AppBootstrap.appContext;
            // Status goes back to 0 and every field the session filled in is cleared: start time,
            // duration, the understood flag, the comment and both signature links.
            String query =
                    "UPDATE TrainingSessionContent "
                            + "SET Status=0, StartDate=NULL, StartNanos=0, ActualDurationMinutes=0, "
                            + "TrainingUnderstood=NULL, TrainingComment=NULL, FK_OfficerSignature=NULL, "
                            + "FK_InstructorSignature=NULL "
                            + "WHERE Id='" + id	+ "'";
            DatabaseManager.execute(appContext, query);
        }
        activity.finish();
    }
}
