/*
 * Maps one row of the Campaign table to public fields and back. fillValues copies the fields into
 * ContentValues under fixed column names, and bindCursor reads the same columns from the cursor's
 * current row. Because the two methods repeat the column names by hand, renaming a column means
 * changing both.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Campaign extends DbRecord
{
    public String recordId;
    public String name;
    public String status;
    public boolean active;
    public Date stateDate;

    public Campaign()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("Name", name);
        values.put("Status", status);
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
        return "Campaign";
    }

    @Override
    public boolean hasStringId()
    {
        return false;
    }

    /**
     * Text columns are looked up by index through getColumnIndex, while Active and StateDate are
     * passed to CursorAccessors by name.
     */
    @Override
    public void bindCursor(Cursor cursor)
    {
        recordId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        status = CursorAccessors.getString(cursor, cursor.getColumnIndex("Status"));
        // Active comes back as an integer, and any non-zero value becomes true: 1 or 5 give true,
        // and only 0 gives false.
        active = CursorAccessors.getInt(cursor, "Active") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }
}
