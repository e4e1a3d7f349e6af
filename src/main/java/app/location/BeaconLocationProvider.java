/*
 * Produces location fixes on a background thread, passing through fixes from an inner
 * GpsLocationProvider. When no GPS fix has arrived since the previous pass, it builds one at the
 * coordinates of the most recently scanned known beacon. The GPS callback stores each fix in
 * lastLocation under the loopRunnable monitor and wakes the loop early once more than
 * intervalMillis has passed since the last delivered fix. The loop takes and clears that field,
 * posts any fix to the callback on the main thread, then waits on the same monitor. start must run
 * before stop, and stop joins the thread before clearing the shared references.
 */
package app.location;

import ble.scan.BeaconRecord;
import ble.scan.BeaconStore;
import app.util.LabeledValue;
import app.util.TrackPoint;
import app.util.ServiceLocator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

public final class BeaconLocationProvider implements LocationProvider {

    // inner types ---------------------------------------------------------------------------------

    public static final class NoOpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            // no action required - this receiver is only handed to the beacon store on registration
        }
    }

    // fields --------------------------------------------------------------------------------------

    public final LocationCallback callback;

    public final GpsLocationProvider gpsProvider;

    public final NoOpReceiver receiver = new NoOpReceiver();

    /**
     * Latest GPS fix not yet consumed by the loop; the GPS callback writes it and the loop takes
     * and clears it, both under the loopRunnable monitor.
     */
    public volatile Location lastLocation;

    public BeaconStore beaconScanner;

    /**
     * Known beacon ids mapped to their tags; the loop reads this reference once per pass, so a map
     * replaced through setBeacons is used from the next pass on.
     */
    public Map<String, LabeledValue> beacons;

    public volatile boolean stopped;

    /**
     * Time of the last fix handed to the callback, GPS or beacon; the GPS callback compares
     * against it to decide whether to wake the loop early.
     */
    public volatile long lastFixTime;

    public Context context;

    public Thread thread;

    public Handler handler;

    /**
     * Wait between loop passes; setInterval never lets it drop below 1000 ms.
     */
    public long intervalMillis = 1000;

    // private runnable ----------------------------------------------------------------------------

    public final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Zero makes the elapsed time seen by the GPS callback huge, so the first GPS fix
            // after start always wakes the loop at once.
            lastFixTime = 0;

            while(!stopped) {

                Location newLocation;
                // Taking and clearing together delivers each GPS fix at most once, and a beacon
                // fix is only built when no GPS fix arrived since the last pass.
                synchronized (loopRunnable) {
                    newLocation = lastLocation;
                    lastLocation = null;
                }

                if (newLocation == null) {
                    Map<String, LabeledValue> beacons = BeaconLocationProvider.this.beacons;
                    if (beacons != null && !beacons.isEmpty()) {
                        // Records are removed from this list in place; a record survives if either
                        // key or key2 is a known beacon id.
                        List<BeaconRecord> scansSnapshot = beaconScanner.getScannedDevices();
                        // remove records not matching any known beacon
                        for(int idx = scansSnapshot.size() - 1; idx >= 0; idx--) {
                            BeaconRecord record = scansSnapshot.get(idx);
                            if ((record.key == null || !beacons.containsKey(record.key)) &&
                                (record.key2 == null || !beacons.containsKey(record.key2)))
                                scansSnapshot.remove(idx);
                        }
                        // still some records with valid beacon id?
                        if (!scansSnapshot.isEmpty()) {
                            // find the most actual record
                            BeaconRecord actualBeaconRecord = scansSnapshot.get(0);
                            // Index 0 is the starting candidate and only a strictly newer
                            // timestamp replaces it, e.g. timestamps [5, 9, 7] give 5, then 7,
                            // then 9.
                            for(int idx = scansSnapshot.size() - 1; idx > 0; idx--) {
                                BeaconRecord record = scansSnapshot.get(idx);
                                if (record.timestamp > actualBeaconRecord.timestamp)
                                    actualBeaconRecord = record;
                            }
                            // look up the tag by the record's keys
                            LabeledValue tag = null;
                            // key is looked up first and key2 only when key gives no tag.
                            if (actualBeaconRecord.key != null)
                                tag = beacons.get(actualBeaconRecord.key);
                            if (tag == null && actualBeaconRecord.key2 != null)
                                tag = beacons.get(actualBeaconRecord.key2);
                            TrackPoint pos = tag != null ? tag.point : null;
                            // A matched tag without a point yields no fix for this pass.
                            if (pos != null) {
                                // emulate location change (coerced to beacon's marker)
                                newLocation = new Location("gpsBeacon");
                                newLocation.setLatitude(pos.latitude);
                                newLocation.setLongitude(pos.longitude);
                                newLocation.setTime(System.currentTimeMillis());
                                newLocation.setAccuracy(0f);
                                // add beacon's id into extras
                                Bundle bundle = new Bundle();
                                // The tag name travels in the extras under GPS_BEACON_ID so
                                // receivers can tell which beacon produced the fix.
                                bundle.putString("GPS_BEACON_ID", tag.name);
                                newLocation.setExtras(bundle);
                            }
                        }
                    }
                }

                // send location notification
                if (newLocation != null) {
                    // Every delivered fix resets the throttle used by the GPS callback, so beacon
                    // fixes also delay early wake-ups.
                    lastFixTime = System.currentTimeMillis();
                    if (handler != null) { // null when closing
                        final Location location = newLocation;
                        handler.post(() -> callback.onLocationChanged(location));
                    }
                }

                // sleep to next iteration (if not stopped)
                if (stopped)
                    break;
                synchronized (loopRunnable) {
                    try {
                        // Waits up to intervalMillis; wakeUp or stop ends the wait early by
                        // notifying this monitor, and an interrupt just starts the next pass,
                        // which rechecks stopped.
                        loopRunnable.wait(intervalMillis);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        }
    };

    // constructors --------------------------------------------------------------------------------

    public BeaconLocationProvider(LocationCallback callback) {
        // Adapts GPS events for the loop: fixes are queued instead of forwarded, while provider
        // state changes go straight to the outer callback.
        LocationCallback gpsProviderCallback = new LocationCallback() {

            @Override
            public void onLocationChanged(Location location) {
                if (location == null)
                    return;

                synchronized (loopRunnable) {
                    lastLocation = location;
                }
                // With an interval of 1000 and a last fix at 10000, a GPS fix at 10600 is only
                // stored for the next pass, while one at 11200 wakes the loop immediately.
                long elapsedTime = System.currentTimeMillis() - lastFixTime;
                if (elapsedTime > BeaconLocationProvider.this.intervalMillis)
                    wakeUp();
            }

            @Override
            public void onProviderStateChanged(boolean isOn) {
                BeaconLocationProvider.this.callback.onProviderStateChanged(isOn);
            }
        };

        this.callback = callback;
        this.gpsProvider = new GpsLocationProvider(gpsProviderCallback);
    }

    // LocationProvider ----------------------------------------------------------------------------

    @Override
    public void start(Context context) {
        // A running thread means already started, so repeated starts are ignored.
        if (thread != null)
            return;

        if (context == null)
            return;
        this.context = context;

        // GPS is started before the loop so its fixes can be queued for the first pass.
        gpsProvider.start(context);

        this.beaconScanner = ServiceLocator.config;
        // The no-op receiver registered here is removed again in stop with the same context.
        this.beaconScanner.addReceiver(context, receiver);

        // All fixes reach the callback through this main-looper handler, so the callback always
        // runs on the main thread.
        handler = new Handler(Looper.getMainLooper());
        thread = new Thread(loopRunnable);
        // Cleared before the thread starts so the loop does not exit on its first check.
        stopped = false;
        thread.start();
    }

    @Override
    public void stop() {
        if (thread == null)
            return;

        gpsProvider.stop();

        beaconScanner.removeReceiver(context, receiver);

        // Setting the flag and then notifying cuts the current wait short; join waits for the loop
        // to return, so no post can follow the handler being cleared.
        stopped = true;
        wakeUp();
        try {
            thread.join();
        } catch (InterruptedException ignored) {
        }
        thread = null;
        // Resetting thread and stopped lets a later start run a fresh loop.
        stopped = false;

        beaconScanner = null;
        context = null;
        handler = null;
    }

    @Override
    public void setMinAccuracy(float minAccuracy) {
        gpsProvider.minAccuracy = minAccuracy;
    }

    @Override
    public void setInterval(Context context, long intervalMillis) {
        gpsProvider.setInterval(context, intervalMillis);
        // The GPS provider gets the raw value while the loop waits at least 1000 ms, e.g. 200
        // stays 200 for GPS but becomes 1000 here.
        this.intervalMillis = Math.max(intervalMillis, 1000);
    }

    @Override
    public void setBeacons(Map<String, LabeledValue> beacons) {
        this.beacons = beacons;
    }

    /**
     * Does nothing before start, after stop or once the loop has ended; notify must be called
     * while holding the monitor the loop waits on.
     */
    public void wakeUp() {
        // Read into a local because stop may clear the field concurrently.
        Thread thread = this.thread;
        if (thread == null)
            return;

        if (thread.isAlive()) {
            synchronized (loopRunnable) {
                loopRunnable.notify();
            }
        }
    }
}
