/*
 * Carries one GPS fix made of latitude, longitude and fix time. It converts from the mobile guard
 * manager's location type and to and from a byte buffer and base64 text. The buffer holds two
 * doubles followed by a date, and buildFromBuffer reads them back in that order. The string form
 * is that same buffer encoded as base64.
 */
package com.nortedor.mpost.business.dom;

import android.util.Base64;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

/**
 * Helper class grouping GPS location information
 */
public class GpsLocationBSO {

    /**
     * GPS location data
     */
    public double Latitude;
    public double Longitude;

    /**
     * Timestamp indicating when the GPS data was read
     */
    public Date FixTime;

    /* **** **** **** **** **** **** **** **** */

    public static GpsLocationBSO buildFromMGE(IMobileGuardManager.GPSLocationMGE pos) {

        GpsLocationBSO location = null;

        // A null source yields null instead of an empty location.
        if (pos != null) {
            location = new GpsLocationBSO();
            location.Latitude = pos.Latitude;
            location.Longitude = pos.Longitude;
            location.FixTime = pos.FixTime;
        }

        return location;
    }

    /* **** **** **** **** **** **** **** **** */

    public static GpsLocationBSO buildFromBuffer(byte[] data) {

        GpsLocationBSO location = null;

        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(data);
        // Empty input yields null. A read error is swallowed and returns a partly filled location,
        // for example with both coordinates set but FixTime null.
        if (reader.hasMoreData()) {
            location = new GpsLocationBSO();
            try {
                location.Latitude = reader.pullDouble();
                location.Longitude = reader.pullDouble();
                location.FixTime = reader.pullDate();
            }
            catch (IOException ioEx) {
            }
        }

        return location;
    }

    public static GpsLocationBSO buildFromString(String strData) {
        // Null or empty text is passed on as a null buffer instead of being decoded.
        byte[] data = !Tools.Strings.isEmpty(strData) ? Base64.decode(strData, Base64.DEFAULT) : null;
        return buildFromBuffer(data);
    }

    /* **** **** **** **** **** **** **** **** */

    public byte[] serializeAsBuffer() {
        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
        writer.putDouble(Latitude);
        writer.putDouble(Longitude);
        writer.putDate(FixTime);

        return writer.getBuffer();
    }

    public String serializeAsString() {
        String position = null;

        byte[] buffer = this.serializeAsBuffer();
        // Returns null instead of an empty string when nothing was written.
        if (buffer != null && buffer.length > 0)
            position = Base64.encodeToString(buffer, Base64.DEFAULT);

        return position;
    }

}
