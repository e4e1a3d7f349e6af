/*
 * Confirm handler on the trip main screen: it flags the current trip, updates it from the screen
 * and refreshes the trip view. With no current trip it does nothing.
 */
package app.listeners;

import android.content.DialogInterface;

import app.bus.MPostHelper;
import app.model4.Trip;

import com.nortedor.mpost.ui2.frm_trip_main;

public final class TripMainClearListener implements DialogInterface.OnClickListener {
    public final frm_trip_main owner;

    public TripMainClearListener(frm_trip_main owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        frm_trip_main trip_main = this.owner;
        Trip currentTrip = MPostHelper.findCurrentTrip();
        if (currentTrip != null) {
            // The flag is set before updateFromContext so the update sees it, and refreshTrip then
            // shows the result.
            currentTrip.hasExtraFlagOne = true;
            currentTrip.updateFromContext(trip_main);
            trip_main.refreshTrip();
        }
    }
}
