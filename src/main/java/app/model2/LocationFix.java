/*
 * Latitude, longitude and time decoded from a byte array.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;

import java.io.IOException;
import java.util.Date;

public final class LocationFix
{
    public double latitude;
    public double longitude;
    public Date time;

    /**
     * Returns null for data with no bytes. An IOException part way through still returns the
     * object, with the unread fields left at 0 or null.
     */
    public static LocationFix fromBytes(byte[] data)
    {
        final ByteReader reader = new ByteReader(data);
        LocationFix ret = null;

        if (reader.hasRemaining()) {

            ret = new LocationFix();

            try {

                ret.latitude = reader.readDouble();
                ret.longitude = reader.readDouble();
                ret.time = reader.readDate();
            }
            catch (IOException e) {
                // Ignore IO problems
            }
        }

        return ret;
    }
}
