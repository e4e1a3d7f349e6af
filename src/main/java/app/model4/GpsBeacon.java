/*
 * Maps a GpsBeacon row holding an id, reference, name, an optional TrackPoint location and a state
 * date. The location is kept in one GpsLocation text column as a packed pair of doubles.
 * fillValues writes latitude then longitude with a ByteWriter and stores its Base64 text, and
 * bindCursor reads the two doubles back in the same order with a ByteReader.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.ByteArrayUtils;
import app.util.TrackPoint;

import java.io.IOException;
import java.util.Date;

public class GpsBeacon extends DbRecord
{
    public String id;
    public String reference;
    public String name;
    public TrackPoint gpsLocation;
    public Date stateDate;
    
    @Override
    public final String getTableName() { return "GpsBeacon"; }
 
    @Override
    public final boolean hasStringId() { return false; }

    @Override
    public final String getStringId() { return id; }

    @Override
    public final void bindCursor(Cursor cursor)
    {
        id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        reference = CursorAccessors.getString(cursor, cursor.getColumnIndex("Reference"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));

        String data = CursorAccessors.getString(cursor, cursor.getColumnIndex("GpsLocation"));
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(data);
        TrackPoint parsedGpsLocation = null;
        // If there are no bytes to read, or if either readDouble throws IOException, gpsLocation
        // stays null and never holds a partial point.
        if (reader.hasRemaining())
        {
            try
            {
                double parsedLatitude = reader.readDouble();
                double parsedLongitude = reader.readDouble();
                parsedGpsLocation = new TrackPoint(parsedLatitude, parsedLongitude);
            }
            catch (IOException localIOException) {}
        }
        gpsLocation = parsedGpsLocation;

        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", id);
        values.put("Reference", reference);
        values.put("Name", name);

        String data = null;
        TrackPoint localLocation = gpsLocation;
        // A null location leaves data null, so the GpsLocation column is written as null.
        if (localLocation != null)
        {
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            // Latitude must be written before longitude to match the read order in bindCursor.
            // Swapping only one side would silently swap the coordinates.
            writer.writeDouble(localLocation.latitude);
            writer.writeDouble(localLocation.longitude);
            data = writer.toBase64();
        }
        values.put("GpsLocation", data);

        DbRecord.putDate(values, "StateDate", stateDate);
    }
}
