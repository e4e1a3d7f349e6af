/*
 * Maps a parking violation type. It belongs to a type group through FK_ParkingViolationTypeGroup
 * and carries a name, category, description, active flag and state date. bindCursor fills the
 * fields from the current row, fillValues writes the same seven columns, and the inherited rowId
 * serves as the string id.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ParkingViolationType extends DbRecord {
    public long recordId;
    public long groupId;
    public String name;
    public String category;
    public String description;
    public boolean isActive;
    public Date stateDate;

    @Override public final String getTableName() { return "ParkingViolationType"; }
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.recordId = CursorAccessors.getLong(cursor, "Id", 0L);
        // groupId is a primitive long, so unlike the boxed sanction keys it cannot carry null; 0L
        // is passed as the default argument.
        this.groupId = CursorAccessors.getLong(cursor, "FK_ParkingViolationTypeGroup", 0L);
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        this.category = CursorAccessors.getString(cursor, cursor.getColumnIndex("Category"));
        this.description = CursorAccessors.getString(cursor, cursor.getColumnIndex("Description"));
        // Active is true for any non-zero stored integer.
        this.isActive = CursorAccessors.getInt(cursor, "Active") != 0;
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.recordId);
        values.put("FK_ParkingViolationTypeGroup", this.groupId);
        values.put("Name", this.name);
        values.put("Category", this.category);
        values.put("Description", this.description);
        putBoolean(values, "Active", this.isActive);
        putDate(values, "StateDate", this.stateDate);
    }
}
