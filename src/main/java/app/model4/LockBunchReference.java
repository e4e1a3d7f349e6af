/*
 * Pairs a lock, through FK_Lock, with a bunch reference string. There is no Id column, so the
 * record is identified by the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LockBunchReference extends DbRecord
{
    public String lockId;
    public String bunchReference;

    public LockBunchReference()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("FK_Lock", lockId);
        values.put("BunchReference", bunchReference);
    }

    /**
     * Gives rowId as text: rowId 7 yields "7".
     */
    @Override
    public String getStringId()
    {
        return String.valueOf(rowId);
    }

    @Override
    public String getTableName()
    {
        return "LockBunchReference";
    }

    @Override
    public boolean hasStringId()
    {
        return true;
    }

    /**
     * Reads only the two data columns; rowId is left as it was.
     */
    @Override
    public void bindCursor(Cursor cursor)
    {
        lockId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Lock"));
        bunchReference = CursorAccessors.getString(cursor, cursor.getColumnIndex("BunchReference"));
    }
}
