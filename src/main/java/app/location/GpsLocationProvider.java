/*
 * Wraps LocationManager GPS updates, forwarding only fixes whose reported accuracy is within
 * minAccuracy and reporting GPS enable and disable events to the callback. start checks the
 * fine-location permission, reports the current GPS state, builds a listener and posts the update
 * request to the main thread; stop removes that listener. A non-null locationManager marks the
 * provider as started, which is why setInterval restarts it to apply a new interval.
 */
package app.location;

import androidx.core.content.ContextCompat;
import app.util.LabeledValue;

import android.content.pm.PackageManager;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

@SuppressLint("MissingPermission")
public final class GpsLocationProvider implements LocationProvider {

    // fields --------------------------------------------------------------------------------------

    public final LocationCallback callback;

    public volatile LocationListener gpsListener;

    public volatile long intervalMillis = 1000;

    public volatile LocationManager locationManager;

    public volatile float minAccuracy = 80f;

    // constructors --------------------------------------------------------------------------------

    public GpsLocationProvider(LocationCallback callback) {
        this.callback = callback;
    }

    // LocationProvider ----------------------------------------------------------------------------

    @Override
    public void setInterval(Context context, long intervalMillis) {
        // When stopped, the new value is only stored for the next start; with a null context the
        // restart is skipped and the provider stays stopped.
        if (this.intervalMillis == intervalMillis)
            return;

        this.intervalMillis = intervalMillis;
        if (locationManager != null) {
            stop();
            start(context);
        }
    }

    @Override
    public void setMinAccuracy(float minAccuracy) {
        this.minAccuracy = minAccuracy;
    }

    @Override
    public void setBeacons(Map<String, LabeledValue> beacons) {
        // do nothing
    }

    @Override
    public void start(Context context) {
        // A non-null locationManager means already started, so repeated starts are ignored.
        if (locationManager != null || context == null)
            return;

        // Without fine-location permission nothing is set up, so a later stop does nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return;

        // The current GPS state is reported once before any listener exists.
        callback.onProviderStateChanged(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));

        gpsListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                float requiredAccuracy = minAccuracy;
                // NaN disables filtering; otherwise a fix passes only if it has an accuracy no
                // larger than the limit, e.g. with 80 a 50 m fix passes while a 120 m fix or one
                // without accuracy is dropped.
                if (Float.isNaN(requiredAccuracy) ||
                    location.hasAccuracy() && !(location.getAccuracy() > requiredAccuracy))
                    // accurate enough, forward to the callback
                    callback.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // do nothing
            }

            @Override
            public void onProviderEnabled(String provider) {
                if (LocationManager.GPS_PROVIDER.equals(provider))
                    callback.onProviderStateChanged(true);
            }

            @Override
            public void onProviderDisabled(String provider) {
                if (LocationManager.GPS_PROVIDER.equals(provider))
                    callback.onProviderStateChanged(false);
            }
        };

        // updates are requested on the main thread
        new Handler(Looper.getMainLooper()).post(
            new Runnable() {
                @Override
                public void run() {
                    // Checked again because stop may have run before this posted task; exceptions
                    // from the request are swallowed, leaving the provider started without
                    // updates.
                    if (locationManager != null) {
                        try {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalMillis, 0, gpsListener);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        );
    }

    @Override
    public void stop() {
        // Clearing locationManager marks the provider stopped so start can run again.
        if (locationManager != null) {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
                gpsListener = null;
            }
            locationManager = null;
        }
    }
}
