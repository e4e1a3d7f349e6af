/*
 * Decides whether location updates are needed, starts or stops the shared listener to match, and
 * filters the fixes that arrive. Each fix that is accurate enough updates the cached coordinates
 * and sends a broadcast. Fixes that are also fresh and pass the distance and time spacing checks
 * are queued as a server action. State is static and shared: the last queued Location drives the
 * spacing checks, and stopping the listener clears it so the next fix counts as meaningful.
 * Thresholds are read from configuration on every fix.
 */
package com.nortedor.mpost.gps;

import android.content.Context;
import android.location.Location;

import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.Rights;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.ShiftManager;
import com.nortedor.mpost.dataaccess.dom.SessionDAE;
import com.nortedor.mpost.queued.action.SetGpsLocationQAE;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.Date;

public final class GPSManager {

    private GPSManager() {}

    public static final String GPS_COORDINATES_CHANGE = "GPSManager.GPS_COORDINATES_CHANGE";

    private static Location m_lastLocation;

    private static IGPSManager.GPSCoordinates m_lastAccurateCoordinates;

    /**
     * Returns the cached coordinates only when their recorded server time is at or after
     * serverNow, otherwise null; e.g. a fix cached at 10:00:05 is returned for 10:00:00 but not
     * for 10:00:10.
     */
    public static IGPSManager.GPSCoordinates getLastAccurateCoordinates(Date serverNow) {
        IGPSManager.GPSCoordinates result = m_lastAccurateCoordinates;
        if (result != null && result.getServerTime().getTime() < serverNow.getTime())
            result = null;
        return result;
    }

    public static void checkStartRequiredButIgnoreShiftOnlyGpsTracking(Context context) {
        checkStartRequiredImpl(context, false);
    }

    public static void checkStartRequired(Context context) {
        checkStartRequiredImpl(context, true);
    }

    private static void checkStartRequiredImpl(Context context, boolean respectShiftOnlyGpsTracking) {
        if (isGpsNeeded(context, respectShiftOnlyGpsTracking))
            startLocationListening(context);
        else
            stopLocationListening();
    }

    /**
     * Requires an open session, GPS_ENABLED, the USE_GPS_ON_TRACKIN right and tracking not
     * disabled on the session. With respectShiftOnlyGpsTracking and SHIFT_ONLY_GPS_TRACKING both
     * set, a running shift is also required. With no session the result is false.
     */
    public static boolean isGpsNeeded(Context context, boolean respectShiftOnlyGpsTracking) {
        boolean result = false;
        SessionDAE session = SessionManager.getSession();
        if (session != null) {
            ConfigurationManager configurationManager = Repository.getConfigurationManager();
            boolean gpsEnabled = configurationManager.getBoolean(context, "GPS_ENABLED") & Rights.get("USE_GPS_ON_TRACKIN");
            gpsEnabled &= !session.getGpsTrackingDisabled();
            if (gpsEnabled && respectShiftOnlyGpsTracking) {
                boolean shiftOnly = configurationManager.getBoolean(context, "SHIFT_ONLY_GPS_TRACKING");
                if (shiftOnly)
                    gpsEnabled = ShiftManager.hasRunningShift();
            }
            result = gpsEnabled;
        }
        return result;
    }

    public synchronized static void stopLocationListening() {
        Repository.getGPSManager().unregisterListener(m_onLocationChanged);
        // Clearing the last queued location makes the first fix after a restart pass
        // isLocationMeaningfull unconditionally.
        m_lastLocation = null;
    }

    private synchronized static void startLocationListening(Context context) {
        Repository.getGPSManager().registerListener(context, m_onLocationChanged);
    }

    private static final IGPSManager.GPSLocationListener m_onLocationChanged = new IGPSManager.GPSLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            gps_onLocationChanged(location);
        }

        @Override
        public void onGpsProviderChanged(boolean enabled) {
        }
    };

    private static void gps_onLocationChanged(Location location) {
        Context context = ApplicationServer.getApplicationContext();
        ConfigurationManager configurationManager = Repository.getConfigurationManager();
        // Accuracy is a radius, so fixes at or above the configured maximum are dropped before
        // anything is cached or broadcast.
        if (location.getAccuracy() >= configurationManager.getInt(context, "GPS_ACCURACY_MAX"))
            return;
        Date serverNow = Tools.Dates.getServerNow(context);
        Date gpsLocationTime;
        long serverNowMillis = serverNow.getTime();
        boolean useServerTimeForGpsFixTime = configurationManager.getBoolean(context, "USE_SERVER_TIME_FOR_GPS_FIX_TIME");
        // The fix time is either server now or the device fix time shifted by GPS_FIX_TIME_ADJUST
        // seconds; e.g. an adjust of 3 adds 3000 ms.
        if (useServerTimeForGpsFixTime)
            gpsLocationTime = new Date(serverNowMillis);
        else
            gpsLocationTime = new Date(location.getTime() + 1000 * (long)configurationManager.getInt(context, "GPS_FIX_TIME_ADJUST"));
        m_lastAccurateCoordinates = new IGPSManager.GPSCoordinates(
                location.getLatitude(), location.getLongitude(),
                serverNow,
                gpsLocationTime
        );
        // The cache update and broadcast happen before the staleness check, so listeners also see
        // fixes that are too old to queue.
        BroadcastManager.send(context, GPS_COORDINATES_CHANGE);
        // A fix whose age against server now reaches GPS_ACCEPTANCE_DELAY seconds is not queued;
        // with a delay of 30, a fix 40 s old stops here.
        if (serverNowMillis - gpsLocationTime.getTime() >= 1000 * (long)configurationManager.getInt(context, "GPS_ACCEPTANCE_DELAY"))
            return;
        boolean shiftOnlyGpsTracking = configurationManager.getBoolean(context, "SHIFT_ONLY_GPS_TRACKING");
        if (isLocationMeaningfull(location) && (!shiftOnlyGpsTracking || ShiftManager.hasRunningShift())) {
            ActionQueue.enqueueAction(new SetGpsLocationQAE(location.getLatitude(), location.getLongitude(), Tools.Dates.getPosix(gpsLocationTime)));
            // Only queued fixes become the reference for later spacing checks.
            m_lastLocation = location;
        }
    }

    /**
     * Compares device fix times, and distance in metres, against the last queued fix. With minimum
     * and maximum intervals of 10 s and 60 s and distances of 20 m and 200 m: a fix 5 s later
     * fails; 15 s and 250 m passes; 15 s and 50 m fails; 70 s and 50 m passes; 70 s and 5 m fails.
     */
    private static boolean isLocationMeaningfull(Location location) {
        if (m_lastLocation == null)
            return true;
        Context context = ApplicationServer.getApplicationContext();
        ConfigurationManager configurationManager = Repository.getConfigurationManager();
        if (location.getTime() - m_lastLocation.getTime() < 1000 * (long)configurationManager.getInt(context, "GPS_FREQUENCE_MIN"))
            return false;
        float distance = location.distanceTo(m_lastLocation);
        if (distance >= configurationManager.getFloat(context, "GPS_DISTANCE_MAX"))
            return true;
        if (distance < configurationManager.getFloat(context, "GPS_DISTANCE_MIN"))
            return false;
        return (location.getTime() - m_lastLocation.getTime()) >= 1000 * (long)configurationManager.getInt(context, "GPS_FREQUENCE_MAX");
    }
}
