/*
 * Receives location fixes and GPS on or off changes from providers.
 */
package app.location;

import android.location.Location;

public interface LocationCallback {

    void onLocationChanged(Location location);

    void onProviderStateChanged(boolean isOn);
}
