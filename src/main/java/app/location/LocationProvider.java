/*
 * Common contract for location sources: configure interval, accuracy and beacons, then start with
 * a Context and stop.
 */
package app.location;

import app.util.LabeledValue;

import android.content.Context;

import java.util.Map;

public interface LocationProvider {

    void start(Context context);

    void stop();

    void setMinAccuracy(float minAccuracy);

    void setInterval(Context context, long intervalMillis);

    void setBeacons(Map<String, LabeledValue> beacons);
}
