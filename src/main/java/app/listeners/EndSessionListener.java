/*
 * Handles the confirm click that ends a training session: it detaches the activity's receiver,
 * marks the session "Done", broadcasts the change, queues an end action for upload and closes the
 * screen.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.bus.MPostHelper;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.StringUtils;

import com.nortedor.mpost.queued.action.EndTrainingSessionQAE;
import com.nortedor.mpost.ui2.frm_trainingsession_main;

import java.util.Date;

public final class EndSessionListener implements DialogInterface.OnClickListener {
    public final frm_trainingsession_main activity;

    /**
     *
     * @param activity frm_trainingsession_main
     */
    public EndSessionListener(frm_trainingsession_main activity) {
        this.activity = activity;
    }

    /**
     *
     * @param v DialogInterface
     * @param which int
     */
    @Override
    public void onClick(DialogInterface v, int which) {
        final frm_trainingsession_main activity = this.activity;
        final Context context = AppBootstrap.appContext;
        activity.releaseReceiver();
        // The status is set before the broadcast, so receivers of TRAININGSESSION_CHANGE already
        // see "Done".
        MPostHelper.updateTrainingStatus(activity.session, "Done");
        StringUtils.sendBroadcast(context, "Broadcast.TRAININGSESSION_CHANGE", null);
        final String sessionKey = activity.session.key;
        final Date date = StringUtils.getCurrentDate(context);
        final String sessionId = SessionManager.getSessionId();
        // The action carries the session key, the current time in seconds and the sync session id,
        // and is handed to requestUpload.
        final EndTrainingSessionQAE action = new EndTrainingSessionQAE(0);
        action.sessionKey = sessionKey;
        action.timestamp = StringUtils.dateToInt(date);
        // The userId field receives the sync session id from SessionManager, not a user id.
        action.userId = sessionId;
        MPostHelper.requestUpload(action);
        // finish() runs only after all reads of activity.session and the upload request.
        activity.finish();
    }
}
