/*
 * Maps a Vendor row of id, name, active flag and state date to and from ContentValues and a
 * Cursor. Column names match in both directions, so a written row reads back into the same fields.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

import java.util.Date;

public class Vendor extends DbRecord {
    public String id;  // Id
    public String name;  // Name
    public boolean active;  // Active
    public Date stateDate;  // StateDate

    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", id);
        // Name
        values.put("Name", name);
        // Active
        DbRecord.putBoolean(values, "Active", active);
        // StateDate - type: Date
        DbRecord.putDate(values, "StateDate", stateDate);
    }

    /**
     * Active is true for any nonzero stored integer, and StateDate is read with getDate, the
     * counterpart of putDate.
     */
    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            id = app.db.CursorAccessors.getString(c, idx);
        }
        // Name
        {
            int idx = c.getColumnIndex("Name");
            name = app.db.CursorAccessors.getString(c, idx);
        }
        // Active
        active = app.db.CursorAccessors.getInt(c, "Active") != 0;
        // StateDate - type: Date
        stateDate = app.db.CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final String getStringId() {
        // The Id column value is the identity, and hasStringId returns false.
        return id;
    }

    @Override
    public final String getTableName() {
        return "Vendor";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
