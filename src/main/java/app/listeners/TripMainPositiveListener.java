/*
 * Positive-button handler that starts the checklist for the trip main screen, passing true to
 * startChecklist.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_trip_main;

public final class TripMainPositiveListener implements DialogInterface.OnClickListener {
    public final frm_trip_main activity;

    public TripMainPositiveListener(frm_trip_main activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        frm_trip_main.startChecklist(activity, true);
    }
}
