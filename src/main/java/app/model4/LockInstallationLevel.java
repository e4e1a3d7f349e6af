/*
 * Holds one LockInstallationLevel row with a name and an optional FK_Parent value. The row has no
 * Id field, so it is identified by the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LockInstallationLevel extends DbRecord
{
    public String name;
    /**
     * A Long, so a level can be stored with no FK_Parent value.
     */
    public Long parentId;

    public LockInstallationLevel()
    {
        super();
    }

    @Override
    public void fillValues(ContentValues values)
    {
        values.put("Name", name);
        values.put("FK_Parent", parentId);
    }

    /**
     * Gives rowId as text: rowId 3 gives "3".
     */
    @Override
    public String getStringId()
    {
        return String.valueOf(rowId);
    }

    @Override
    public String getTableName()
    {
        return "LockInstallationLevel";
    }

    @Override
    public boolean hasStringId()
    {
        return true;
    }

    @Override
    public void bindCursor(Cursor cursor)
    {
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        // Read with getLongOrNull, which matches the nullable field.
        parentId = CursorAccessors.getLongOrNull(cursor, "FK_Parent");
    }
}
