/*
 * Maps a ScheduledEvent row identified through KeyedRecord: a name, a UTC scheduled time, a type
 * string, the id of the object it refers to, and a started marker. readFields and writeFields use
 * the same five columns.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class ScheduledEvent extends KeyedRecord
{
    public String name;
    public Date scheduledDateUtc;
    public String type;
    public String objectId;
    public int started;

    public ScheduledEvent()
    {
    }

    public ScheduledEvent(String id)
    {
        super(id);
    }

    @Override
    public final String getTableName()
    {
        return "ScheduledEvent";
    }

    @Override
    public final void readFields(Cursor cursor)
    {
        name = readString(cursor, "Name");
        scheduledDateUtc = readDate(cursor, "ScheduledDateUTC");
        type = readString(cursor, "Type");
        objectId = readString(cursor, "FK_Object");
        // started stays an int rather than a boolean, so any stored value, not only 0 or 1, is
        // read and written back unchanged.
        started = readInt(cursor, "IsStarted");
    }

    @Override
    public final void writeFields(ContentValues values)
    {
        values.put("Name", name);
        putDate(values, "ScheduledDateUTC", scheduledDateUtc);
        values.put("Type", type);
        values.put("FK_Object", objectId);
        values.put("IsStarted", started);
    }
}
