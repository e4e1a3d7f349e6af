/*
 * When its dialog is shown, disables the positive button and starts a countdown task, built with
 * that button and the progress bar, on the activity's refreshTimer. TripJobCancelListener and
 * TripJobDialogListener cancel the same timer field.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ProgressBar;

import com.nortedor.mpost.ui2.frm_trip_job;

import java.util.Timer;
import java.util.TimerTask;

public final class TripJobProgressListener implements DialogInterface.OnShowListener {
    public final frm_trip_job activity;
    public final ProgressBar progressBar;

    /**
     *
     * @param activity frm_trip_job
     * @param progressBar ProgressBar
     */
    public TripJobProgressListener(frm_trip_job activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    /**
     *
     * @param v DialogInterface
     */
    @Override
    public void onShow(DialogInterface v) {
        final frm_trip_job activity = this.activity;
        final Button dialogButton = ((AlertDialog) v).getButton(AlertDialog.BUTTON_POSITIVE);
        dialogButton.setEnabled(false);
        final TimerTask countdown =
            new frm_trip_job
            .CountdownTask(dialogButton, progressBar);
        // Any earlier timer is cancelled first, so at most one countdown drives the button and
        // progress bar.
        if (activity.refreshTimer != null) {
            activity.refreshTimer.cancel();
            activity.refreshTimer = null;
        }
        activity.refreshTimer = new Timer();
        // The first run comes after 16 ms and then every 16 ms, about 60 ticks a second, on the
        // Timer's own thread rather than the UI thread.
        activity.refreshTimer.schedule(countdown, 16L, 16L);
    }
}
