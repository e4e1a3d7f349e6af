/*
 * Runs an incremental violation sync from the last stored sync time. Only when the sync succeeds
 * does it store the time captured before the sync and broadcast a change. Capturing the time first
 * puts changes made during the sync into the next window, and a failure keeps the old time, so the
 * next call retries that range.
 */
package app.sync;

import app.sync2.ParkingSync;
import app.util.PreferenceStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.util.Date;

public final class ParkingViolationSync {

    public static boolean syncParkingViolations(Context context) {
        PreferenceStore preferenceStore = ServiceLocator.preferences;
        Date oldDate = StringUtils.fromEpochSeconds(preferenceStore.readIntOrZero(context, "LAST_PARKING_VIOLATION_SYNC_DATE"));
        Date currentDate = StringUtils.currentDate(context);
        boolean result = ParkingSync.ViolationSync.syncViolationsSince(context, oldDate);
        if (result) {
            preferenceStore.putIntValue(StringUtils.toEpochSeconds(currentDate), context, "LAST_PARKING_VIOLATION_SYNC_DATE");
            StringUtils.sendBroadcast(context, "Broadcast.PARKINGVIOLATION_CHANGE", null);
        }
        return result;
    }
}
