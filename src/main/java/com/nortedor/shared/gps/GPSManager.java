/*
 * Shares one GPS subscription among any number of registered listeners. The first listener
 * registered with a context that holds fine-location permission starts platform updates, and
 * removing the last listener cancels them. Incoming fixes and GPS provider on/off events are
 * cached (last coordinates, enabled flag) and then passed to a snapshot of the listener list, so
 * callbacks run without holding its lock. A listener whose callback throws is unregistered.
 * Changing the update interval stops the subscription and starts it again with the new value.
 */
package com.nortedor.shared.gps;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GPSManager implements IGPSManager {
    /**
     * Null means nothing is subscribed. startListening only acts while it is null, so repeated
     * start checks never subscribe twice.
     */
    private volatile LocationManager m_locationManager;
    /**
     * Minimum time between updates in milliseconds, passed to requestLocationUpdates.
     */
    private long m_locationUpdateMinTime = 1000; //1second
    private final List<GPSLocationListener> m_listeners = new ArrayList<>();
    private volatile LocationListener m_gpsListener;
    /**
     * Stays null until the first fix arrives.
     */
    private volatile GPSCoordinates m_lastGPSLocation;
    /**
     * Set when listening starts, kept current by provider callbacks, and refreshed by
     * isGpsProviderEnabled while not subscribed.
     */
    private volatile boolean m_gpsProviderEnabled;


    @Override
    public void registerListener(Context context, GPSLocationListener listener) {
        try {
            if (listener != null) {
                synchronized (m_listeners) {
                    // Duplicates are ignored so each listener gets every event once. The start
                    // check still runs, but does nothing if already subscribed.
                    if (!m_listeners.contains(listener)) m_listeners.add(listener);
                    checkStartRequired(context);
                }
            }
        } catch (Exception ex) {
            // Failures are only traced; the listener may already have been added.
            Repository.getTraceHandler().trace(ex.toString());
        }
    }

    @Override
    public void unregisterListener(GPSLocationListener listener) {
        if (listener != null) {
            synchronized (m_listeners) {
                m_listeners.remove(listener);
                // With a null context this call can only stop listening, once the list is empty.
                // It can never start.
                checkStartRequired(null);
            }
        }
    }

    @Override
    public GPSCoordinates getLastGpsLocation() {
        return m_lastGPSLocation;
    }


    @Override
    public void setLocationUpdateMinTime(Context context, long minTime) {
        // An equal value changes nothing. Otherwise the subscription is rebuilt; with no
        // listeners, or a null context, it stays stopped until a later registration.
        if (minTime != m_locationUpdateMinTime) {
            stopListening();
            m_locationUpdateMinTime = minTime;
            checkStartRequired(context);
        }
    }

    @Override
    public boolean isGpsProviderEnabled(Context context) {
        // While subscribed, the flag kept current by provider callbacks is returned. Otherwise the
        // platform is asked directly on each call.
        if (m_locationManager == null) {
            m_gpsProviderEnabled = false;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                m_gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        }
        return m_gpsProviderEnabled;
    }

    private void checkStartRequired(Context context) {
        if (!m_listeners.isEmpty()) {
            // start listening
            startListening(context);
        } else {
            // stop listening
            stopListening();
        }
    }

    private void startListening(Context context) {
        // Without the permission or a context nothing happens, and a later call with a context
        // tries again.
        if (m_locationManager == null && context != null && Tools.Android.Permission.check(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            m_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (m_locationManager != null) {
                m_gpsProviderEnabled = m_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                m_gpsListener = new LocationListener() {
                    @Override
                    public void onProviderEnabled(String provider) { gps_onProviderEnabled(provider); }

                    @Override
                    public void onProviderDisabled(String provider) { gps_onProviderDisabled(provider); }

                    @Override
                    public void onLocationChanged(Location location) {
                        gps_onLocationChanged(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                };

                // !!! requestLocationUpdates have to be called from main thread !!!
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // The request runs later on the main thread. The runnable checks the manager again
                // because stopListening may have cleared it in the meantime.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (m_listeners) {
                            if (m_locationManager != null) {
                                try {
                                    // Minimum distance 0 means updates are limited only by the time
                                    // interval. If the request fails, the subscription is cleared so
                                    // a later call can request again.
                                    m_locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, m_locationUpdateMinTime, 0, m_gpsListener);
                                }catch (Exception ex){
                                    Repository.getTraceHandler().trace(ex.toString());
                                    m_gpsListener = null;
                                    m_locationManager = null;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    private void stopListening() {
        if (m_locationManager != null) {
            if (m_gpsListener != null) {
                // Updates are removed before the references are dropped; otherwise the platform
                // would keep calling the old listener. If this runs before the posted request, the
                // null manager makes that request skip.
                m_locationManager.removeUpdates(m_gpsListener);
                m_gpsListener = null;
            }
            m_locationManager = null;
        }
    }

    private void gps_onProviderEnabled(String provider) {
        // Only the GPS provider changes the flag; events from other providers are ignored.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            m_gpsProviderEnabled = true;
            onGpsProviderChanged(true);
        }
    }

    private void gps_onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            m_gpsProviderEnabled = false;
            onGpsProviderChanged(false);
        }
    }

    private void onGpsProviderChanged(boolean enabled) {
        List<GPSLocationListener> temp;
        synchronized (m_listeners) {
            // Callbacks work on a copy, so a listener may unregister itself, or be dropped on
            // failure, during the loop without breaking the iteration.
            temp = new ArrayList<>(m_listeners);
        }
        for (GPSLocationListener listener : temp) {
            try {
                listener.onGpsProviderChanged(enabled);
            } catch (Exception e) {
                // Removing the last listener this way also stops GPS updates.
                unregisterListener(listener);
            }
        }
    }

    private void gps_onLocationChanged(Location location) {
        // The cache is updated before listeners run, so a listener that calls getLastGpsLocation
        // sees this fix. It stores both Tools.Dates.getLocaleNow() and the fix's own time, which
        // is milliseconds since the epoch.
        m_lastGPSLocation = new GPSCoordinates(location.getLatitude(),
                location.getLongitude(),
                Tools.Dates.getLocaleNow(),
                new Date(location.getTime()));

        List<GPSLocationListener> temp;
        synchronized (m_listeners) {
            temp = new ArrayList<>(m_listeners);
        }
        for (GPSLocationListener listener : temp) {
            try {
                listener.onLocationChanged(location);
            } catch (Exception e) {
                unregisterListener(listener);
            }
        }
    }
}
