/*
 * Holds one TrainingReminder row. It has a name, location, comment, date and a ShownSessionID text
 * value. fillValues writes each field under its column name, and bindCursor reads the same columns
 * from the cursor's current row.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class TrainingReminder extends DbRecord
{
    public String recordId;
    public String name;
    public String location;
    public String comment;
    public Date date;
    public String shownSessionId;

    public TrainingReminder()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("Name", name);
        values.put("Location", location);
        values.put("Comment", comment);
        // The date goes through putDate, and bindCursor reads it back with
        // CursorAccessors.getDate.
        putDate(values, "Date", date);
        // The field name differs in case from the column: shownSessionId maps to ShownSessionID.
        values.put("ShownSessionID", shownSessionId);
    }

    @Override
    public String getStringId()
    {
        return recordId;
    }

    @Override
    public String getTableName()
    {
        return "TrainingReminder";
    }

    @Override
    public boolean hasStringId()
    {
        return false;
    }

    @Override
    public void bindCursor(Cursor cursor)
    {
        recordId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        location = CursorAccessors.getString(cursor, cursor.getColumnIndex("Location"));
        comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        // Date is read by column name, unlike the text columns, which are looked up by index
        // first.
        date = CursorAccessors.getDate(cursor, "Date");
        shownSessionId = CursorAccessors.getString(cursor, cursor.getColumnIndex("ShownSessionID"));
    }
}
