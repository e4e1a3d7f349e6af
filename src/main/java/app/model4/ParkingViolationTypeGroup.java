/*
 * Maps a group of parking violation types with its numeric Id, a name, a CombinableDays count, an
 * active flag and a state date. bindCursor reads the five columns, fillValues writes them back,
 * and getStringId returns the rowId as decimal text.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ParkingViolationTypeGroup extends DbRecord {
    public long recordId;
    public String name;
    public int combinableDays;
    public boolean isActive;
    public Date stateDate;

    @Override public final String getTableName() { return "ParkingViolationTypeGroup"; }
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.recordId = CursorAccessors.getLong(cursor, "Id", 0L);
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        this.combinableDays = CursorAccessors.getInt(cursor, "CombinableDays");
        // Active reads as true for any non-zero value and is written back through putBoolean.
        this.isActive = CursorAccessors.getInt(cursor, "Active") != 0;
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.recordId);
        values.put("Name", this.name);
        values.put("CombinableDays", Float.valueOf(this.combinableDays));
        putBoolean(values, "Active", this.isActive);
        putDate(values, "StateDate", this.stateDate);
    }
}
