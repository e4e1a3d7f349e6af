/*
 * Holds one LockInstallationAdded row. It records a lock id, a state date, an installed flag, a
 * comment and an optional installation level. The row has no Id column, so its identity comes from
 * the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LockInstallationAdded extends DbRecord
{
    public String lockId;
    public Date stateDate;
    public boolean installed;
    public String comment;
    /**
     * Nullable, so FK_LockInstallationLevel can be written as null.
     */
    public Long lockInstallationLevelId;

    public LockInstallationAdded()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("FK_Lock", lockId);
        putDate(values, "StateDate", stateDate);
        putBoolean(values, "Installed", installed);
        values.put("Comment", comment);
        values.put("FK_LockInstallationLevel", lockInstallationLevelId);
    }

    /**
     * Gives rowId as decimal text: rowId 15 gives "15".
     */
    @Override
    public String getStringId()
    {
        return String.valueOf(rowId);
    }

    @Override
    public String getTableName()
    {
        return "LockInstallationAdded";
    }

    @Override
    public boolean hasStringId()
    {
        return true;
    }

    @Override
    public void bindCursor(Cursor cursor)
    {
        lockId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Lock"));
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
        // Only a stored 0 gives false; any other integer sets installed.
        installed = CursorAccessors.getInt(cursor, "Installed") != 0;
        comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
        lockInstallationLevelId = CursorAccessors.getLongOrNull(cursor, "FK_LockInstallationLevel");
    }
}
