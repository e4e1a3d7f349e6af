/*
 * Holds one TrainingReminderToAck row with just an Id, a name and a date. fillValues and
 * bindCursor write and read those three columns.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class TrainingReminderToAck extends DbRecord
{
    public String recordId;
    public String name;
    public Date date;

    public TrainingReminderToAck()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("Name", name);
        // Written with putDate and read back with CursorAccessors.getDate, so both sides must keep
        // the column name Date.
        putDate(values, "Date", date);
    }

    @Override
    public String getStringId()
    {
        return recordId;
    }

    @Override
    public String getTableName()
    {
        return "TrainingReminderToAck";
    }

    @Override
    public boolean hasStringId()
    {
        return false;
    }

    @Override
    public void bindCursor(Cursor cursor)
    {
        // Id is looked up by index through getColumnIndex, then read as text.
        recordId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        date = CursorAccessors.getDate(cursor, "Date");
    }
}
