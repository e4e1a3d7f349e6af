/*
 * Handles the confirm click that abandons a training session: it detaches the activity's receiver,
 * marks the session "Abandoned" locally, broadcasts the change, queues an abandon action for
 * upload and closes the screen.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;

import app.bus.MPostHelper;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.StringUtils;

import com.nortedor.mpost.queued.action.AbandonTrainingSessionQAE;
import com.nortedor.mpost.ui2.frm_trainingsession_main;

import java.util.Date;

public final class AbandonSessionListener implements DialogInterface.OnClickListener {
    public final frm_trainingsession_main activity;

    /**
     *
     * @param activity frm_trainingsession_main
     */
    public AbandonSessionListener(frm_trainingsession_main activity) {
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
        // The local status is written before TRAININGSESSION_CHANGE is broadcast, so anything
        // reacting to the broadcast already sees "Abandoned".
        MPostHelper.updateTrainingStatus(activity.session, "Abandoned");
        StringUtils.sendBroadcast(context, "Broadcast.TRAININGSESSION_CHANGE", null);
        final String sessionKey = activity.session.key;
        final Date date = StringUtils.getCurrentDate(context);
        final String sessionId = SessionManager.getSessionId();
        // The action carries the session key, the current time in seconds and the sync session id.
        final AbandonTrainingSessionQAE action = new AbandonTrainingSessionQAE(0);
        action.sessionKey = sessionKey;
        action.timestamp = StringUtils.dateToInt(date);
        action.userSessionId = sessionId;
        MPostHelper.requestUpload(action);
        // finish() comes last, so every read of activity.session above happens while the screen is
        // still open.
        activity.finish();
    }
}
