/*
 * Whenever its dialog is dismissed, by any means, calls the trip job activity's
 * dismissActiveDialog.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_trip_job;

public final class TripJobDismissListener implements DialogInterface.OnDismissListener {
    public final frm_trip_job activity;

    /**
     *
     * @param activity frm_trip_job
     */
    public TripJobDismissListener(frm_trip_job activity) {
        this.activity = activity;
    }

    /**
     *
     * @param v DialogInterface
     */
    @Override
    public void onDismiss(DialogInterface v) {
        activity.dismissActiveDialog();
    }
}
