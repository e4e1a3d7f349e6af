/*
 * Location callback whose onLocationChanged does nothing with the update.
 */
package app.alarm;

import app.util.LocationCallback;

import android.location.Location;

public final class NoopLocationListener implements LocationCallback {
   @Override
   public final void onLocationChanged(Location location) {
   }
}
