/*
 * Holds one Lock row as public fields. fillValues writes them into ContentValues, and bindCursor
 * reads the same columns from the cursor's current row. The two booleans, Installed and Active,
 * are stored through putBoolean and come back as integers.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Lock extends DbRecord
{
    public String recordId;
    public String name;
    public String reference;
    public String comment;
    public boolean installed;
    public boolean active;
    public Date stateDate;

    public Lock()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("Name", name);
        values.put("Reference", reference);
        values.put("Comment", comment);
        // Installed and Active are independent columns, each written through putBoolean.
        putBoolean(values, "Installed", installed);
        putBoolean(values, "Active", active);
        putDate(values, "StateDate", stateDate);
    }

    @Override
    public String getStringId()
    {
        return recordId;
    }

    @Override
    public String getTableName()
    {
        return "Lock";
    }

    @Override
    public boolean hasStringId()
    {
        return false;
    }

    /**
     * Installed and Active are decoded the same way: a non-zero integer means true.
     */
    @Override
    public void bindCursor(Cursor cursor)
    {
        recordId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        reference = CursorAccessors.getString(cursor, cursor.getColumnIndex("Reference"));
        comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        // Any non-zero value gives true, so 1 sets installed and 0 clears it.
        installed = CursorAccessors.getInt(cursor, "Installed") != 0;
        active = CursorAccessors.getInt(cursor, "Active") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }
}
