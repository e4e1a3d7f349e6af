/*
 * Keeps a list of listeners and runs one location provider while any are registered, choosing
 * BeaconLocationProvider when beacon ids exist and GpsLocationProvider otherwise. updateBeacons
 * turns tags with coordinates into a map keyed by an id parsed from each tag value, and replaces
 * the provider when beacons appear or disappear. Each fix is stored as lastFix and sent to a copy
 * of the listener list; a listener that throws is removed.
 */
package app.location;

import app.util.NfcPayloadParser;
import app.util.LabeledValue;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class LocationTracker {

    // fields --------------------------------------------------------------------------------------

    public final ArrayList<app.util.LocationCallback> listeners = new ArrayList<>();

    public LocationProvider provider;

    public HashMap<String, LabeledValue> beaconsById;

    public float minAccuracy = 80f;

    public long intervalMillis = 1000;

    public volatile TrackPoint lastFix;

    // callback ------------------------------------------------------------------------------------

    public final LocationCallback callback = new LocationCallback() {

        @Override
        public void onLocationChanged(Location location) {
            lastFix = new TrackPoint(location.getLatitude(), location.getLongitude(), StringUtils.currentDate(), new Date(location.getTime()));
            ArrayList<app.util.LocationCallback> listeners;
            synchronized (LocationTracker.this.listeners) {
                // Dispatch runs over a copy, so a listener removed during the loop does not
                // disturb the iteration.
                listeners = new ArrayList<>(LocationTracker.this.listeners);
            }
            for (app.util.LocationCallback listener : listeners) {
                try {
                    listener.onLocationChanged(location);
                } catch (Exception ignored) {
                    // Removal also runs updateProvider, which stops the provider if this was the
                    // last listener.
                    removeListener(listener);
                }
            }
        }

        @Override
        public void onProviderStateChanged(boolean isOn) {
            // registered listeners get no provider state notifications
        }
    };

    // public methods ------------------------------------------------------------------------------

    public void updateBeacons(Context context, ArrayList<LabeledValue> analyzedTags) {

        // Beacon presence is recorded before replacement to detect a change of provider type.
        boolean hadBeacons = beaconsById != null && !beaconsById.isEmpty();
        HashMap<String, LabeledValue> map = null;

        // An empty tag list leaves the map null, which clears all beacons.
        if (!analyzedTags.isEmpty()) {
            map = new HashMap<>();

            for(LabeledValue tag : analyzedTags) {

                // skip tags without coordinates
                if (tag.point == null)
                    continue;

                // count hex digits of the tag value
                String hex = tag.value;
                // Hex characters are counted anywhere in the value, including around separators.
                int hexCount = 0;
                if (hex != null) {
                    for (int idx = 0; idx < hex.length(); idx++) {
                        char ch = hex.charAt(idx);
                        if ('a' <= ch && ch <= 'f' || 'A' <= ch && ch <= 'F' || '0' <= ch && ch <= '9')
                            hexCount++;
                    }
                }
                String beaconId = null;
                // No hex digits skips the tag, an all-hex value becomes the uppercased id, exactly
                // 12 or 32 hex digits go to extractHex, and other counts below 32 leave the id
                // null so the tag is skipped.
                if (hexCount == 0)
                    continue;
                else if (hex.length() - hexCount == 0)
                    beaconId = hex.toUpperCase();
                else if (hexCount == 12 || hexCount == 32)
                    beaconId = NfcPayloadParser.extractHex(hex, hexCount, null);

                // 32 hex digits followed by decimal major / minor numbers
                else if (hexCount >= 32) {
                    int[] consumed = new int[2];
                    String strId = NfcPayloadParser.extractHex(hex, 32, consumed);
                    beaconId = strId;
                    // Scanning continues one past the index reported in consumed[1], and each run
                    // of decimal digits after it becomes one number.
                    int i = consumed[1] + 1;
                    ArrayList<String> numbers = new ArrayList<String>();
                    StringBuilder currentStr = null;
                    for(int strLen = hex.length(); i < strLen; i++) {
                        char ch = hex.charAt(i);
                        if ('0' > ch || ch > '9') {
                            if (currentStr != null) {
                                numbers.add(currentStr.toString());
                                currentStr = null;
                            }

                        } else {
                            if (currentStr == null)
                                currentStr = new StringBuilder();
                            currentStr.append(ch);
                        }
                    }
                    if (currentStr != null)
                        numbers.add(currentStr.toString());
                    // One positive number or a positive minor is appended with "-"; e.g. numbers
                    // 100 and 7 give strId-100-7, 100 and 0 give strId-100, 0 and 0 keep strId,
                    // and none or three or more numbers skip the tag.
                    if (numbers.size() == 1) {
                        String s = numbers.get(0);
                        if (Integer.parseInt(s) > 0)
                            beaconId = StringUtils.join(strId, s, "-");
                    } else if (numbers.size() == 2) {
                        String major = numbers.get(0);
                        String minor = numbers.get(1);
                        int majorValue = Integer.parseInt(major);
                        if (Integer.parseInt(minor) > 0)
                            beaconId = StringUtils.join(StringUtils.join(strId, major, "-"), minor, "-");
                        else if (majorValue > 0)
                            beaconId = StringUtils.join(strId, major, "-");
                    } else {
                        beaconId = null;
                    }
                }

                // Blank ids are skipped and a duplicate id keeps the later tag.
                if (!StringUtils.isBlank(beaconId)) 
                    map.put(beaconId, tag);
            }
        }
        beaconsById = map;

        boolean haveBeacons = beaconsById != null && !beaconsById.isEmpty();
        // If beacon presence is unchanged, the running provider just receives the new map;
        // otherwise it is stopped and rebuilt so its type matches, e.g. the first beacon-bearing
        // tag list replaces a GPS provider with a beacon provider.
        if (haveBeacons == hadBeacons) {
            if (provider != null)
                provider.setBeacons(beaconsById);
        } else {
            if (provider != null) {
                provider.stop();
                provider = null;
            }
            updateProvider(context);
        }
    }

    /**
     * Adding is idempotent; failures, including from provider creation, are reported as text
     * through ServiceLocator.callback.
     */
    public void addListener(Context context, app.util.LocationCallback listener) {
        if (listener == null)
            return;
        try {
            synchronized(listeners) {
                if (!listeners.contains(listener))
                    listeners.add(listener);

                updateProvider(context);
            }
        } catch (Exception ex) {
            ServiceLocator.callback.onResult(ex.toString());
        }
    }

    public void removeListener(app.util.LocationCallback listener) {
        if (listener == null)
            return;

        synchronized(listeners) {
            listeners.remove(listener);
            // A null context here can stop the provider but never create one.
            updateProvider(null);
        }
    }

    public void updateProvider(Context context) {
        if (listeners.isEmpty()) {
            if (provider != null) {
                provider.stop();
                provider = null;
            }
        } else {
            // A new provider is configured before start so it begins with the tracker's interval,
            // accuracy and beacons.
            if (provider == null && context != null) {
                boolean haveBeacons = beaconsById != null && !beaconsById.isEmpty();
                provider = haveBeacons ? new BeaconLocationProvider(callback) : new GpsLocationProvider(callback);
                provider.setInterval(context, intervalMillis);
                provider.setMinAccuracy(minAccuracy);
                provider.setBeacons(beaconsById);
                provider.start(context);
            }
        }
    }
}
