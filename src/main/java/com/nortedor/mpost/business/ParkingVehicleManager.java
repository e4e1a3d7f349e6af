/*
 * Pulls parking vehicle changes from the server in increments and remembers when the last change
 * arrived. performPolling checks the session first and calls synchronizeInc only when parking is
 * initialized and enabled. synchronizeInc stores a new sync time and broadcasts a change only when
 * the remote diff reports changes.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IPersistentStorage;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.Date;

public class ParkingVehicleManager {
    /** @noinspection unused*/
    public static boolean performPolling(Context context){
        SessionDAE session = SessionManager.getSession();

        // Returns true when there is no context or session or parking is not initialized, false
        // when parking is disabled, and true after a sync.
        if (context == null || session == null || !session.getParkingInitialized()) {
            return true;
        }

        if (!session.getParkingEnabled()) {
            return false;
        }

        synchronizeInc(context);

        return true;
    }

    public static boolean synchronizeInc(Context context) {
        IPersistentStorage persistent = Repository.getPersistentManager();

        Date lastSyncTime = Tools.Dates.getDateFromPosix(persistent.getInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE"));
        // Server time is read before the remote call, so changes made during the download still
        // fall after the stored time and are fetched on the next sync.
        Date serverDate = Tools.Dates.getServerNow(context);
        boolean hasChanged = Remote.Parking.Vehicle.synchronizeDiff(context, lastSyncTime);

        if (hasChanged) {
            persistent.setInt(context, "LAST_PARKING_VEHICLE_SYNC_DATE", Tools.Dates.getPosix(serverDate));
            BroadcastManager.send(context, "Broadcast.PARKINGVEHICLE_CHANGE");
        }

        return hasChanged;
    }

    private ParkingVehicleManager(){

    }
}
