/*
 * Reacts when a trip job dialog is cancelled: mode 0 stops and clears the activity's refresh
 * timer, and any other mode asks the activity to dismiss its active dialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_trip_job;

public final class TripJobCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;

    public final frm_trip_job activity;

    public TripJobCancelListener(frm_trip_job activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     *
     * @param v DialogInterface
     */
    @Override
    public void onCancel(DialogInterface v) {
        switch (mode) {
            case 0:
                TripJobCancelListener.stopCountdown(activity, v);
            break;
            default:
                TripJobCancelListener.dismissActive(activity, v);
        }
    }

    /**
     *
     * @param activity frm_trip_job
     * @param v DialogInterface
     */
    private static void stopCountdown(frm_trip_job activity, DialogInterface v) {
        // The timer is cancelled and then set to null, so later code that checks refreshTimer sees
        // that no countdown is running and does not cancel it again.
        if (activity.refreshTimer != null) {
            activity.refreshTimer.cancel();
            activity.refreshTimer = null;
        }
    }

    /**
     *
     * @param activity frm_trip_job
     * @param v DialogInterface
     */
    private static void dismissActive(frm_trip_job activity, DialogInterface v) {
        activity.dismissActiveDialog();
    }
}
