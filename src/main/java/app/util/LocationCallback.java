/*
 * Single-method callback that takes an Android Location update.
 */
package app.util;

import android.location.Location;

public interface LocationCallback {
    void onLocationChanged(Location location);
}
