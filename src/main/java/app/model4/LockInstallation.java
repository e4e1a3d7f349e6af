/*
 * Holds one LockInstallation row. The row links a lock by FK_Lock to an optional installation
 * level and carries a start date and a comment. fillValues and bindCursor write and read the same
 * five columns.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LockInstallation extends DbRecord
{
    public String recordId;
    public String lockId;
    public Date startDate;
    public String comment;
    /**
     * A Long, so a row can leave FK_LockInstallationLevel empty.
     */
    public Long lockInstallationLevelId;

    public LockInstallation()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Id", recordId);
        values.put("FK_Lock", lockId);
        // The date goes through the base class's putDate, and bindCursor reads it back with
        // CursorAccessors.getDate.
        putDate(values, "StartDate", startDate);
        values.put("Comment", comment);
        values.put("FK_LockInstallationLevel", lockInstallationLevelId);
    }

    @Override
    public String getStringId()
    {
        return recordId;
    }

    @Override
    public String getTableName()
    {
        return "LockInstallation";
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
        lockId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Lock"));
        startDate = CursorAccessors.getDate(cursor, "StartDate");
        comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        // Read with getLongOrNull, which matches the nullable field.
        lockInstallationLevelId = CursorAccessors.getLongOrNull(cursor, "FK_LockInstallationLevel");
    }
}
