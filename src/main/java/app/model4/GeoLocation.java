/*
 * Maps a GeoLocation row identified through KeyedRecord: a UTC timestamp, latitude and longitude,
 * a link to a previous location and a server id. readFields and writeFields list the same five
 * columns. The one-argument constructor passes the id to KeyedRecord, and the id is not among
 * these columns.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class GeoLocation extends KeyedRecord
{
    @Override
    public final String getTableName()
    {
        return "GeoLocation";
    }

    public Date dateUtc;
    public double latitude;
    public double longitude;
    public String previousId;
    public String serverId;

    public GeoLocation()
    {
    }

    public GeoLocation(String id)
    {
        super(id);
    }

    @Override
    public final void readFields(Cursor cursor)
    {
        dateUtc = readDate(cursor, "DateUTC");

        int i;
        i = cursor.getColumnIndex("Latitude");
        // A null coordinate reads as 0.0, so after loading a missing value looks the same as a
        // real 0.0, and writeFields then stores 0.0 rather than null.
        this.latitude = cursor.isNull(i) ? 0.0d : cursor.getDouble(i);

        i = cursor.getColumnIndex("Longitude");
        this.longitude = cursor.isNull(i) ? 0.0d : cursor.getDouble(i);

        previousId = readString(cursor, "FK_PreviousId");
        serverId = readString(cursor, "ServerId");
    }

    @Override
    public final void writeFields(ContentValues values)
    {
        putDate(values, "DateUTC", dateUtc);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("FK_PreviousId", previousId);
        values.put("ServerId", serverId);
    }
}
