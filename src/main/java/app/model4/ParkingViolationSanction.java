/*
 * Maps a parking violation sanction: a name, a description, a number of exclusion days,
 * wheel-clamp and send-email flags, an active flag and a state date. bindCursor turns the three
 * integer flag columns into booleans, and fillValues writes them back through putBoolean. The
 * rowId serves as the string id.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ParkingViolationSanction extends DbRecord {
    public long recordId;
    public String name;
    public String description;
    public int exclusionDays;
    public boolean isWheelClamp;
    public boolean isSendEmail;
    public boolean isActive;
    public Date stateDate;

    @Override public final String getTableName() { return "ParkingViolationSanction"; }
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.recordId = CursorAccessors.getLong(cursor, "Id", 0L);
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        this.description = CursorAccessors.getString(cursor, cursor.getColumnIndex("Description"));
        this.exclusionDays = CursorAccessors.getInt(cursor, "ExclusionDays");
        // Each flag column reads as true for any non-zero value, e.g. 0 gives false while 1 or -1
        // gives true.
        this.isWheelClamp = CursorAccessors.getInt(cursor, "IsWheelClamp") != 0;
        this.isSendEmail = CursorAccessors.getInt(cursor, "IsSendEmail") != 0;
        this.isActive = CursorAccessors.getInt(cursor, "Active") != 0;
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        // The numeric Id column is written as a Long and is separate from the inherited rowId used
        // by getStringId.
        values.put("Id", this.recordId);
        values.put("Name", this.name);
        values.put("Description", this.description);
        values.put("ExclusionDays", Float.valueOf(this.exclusionDays));
        putBoolean(values, "IsWheelClamp", this.isWheelClamp);
        putBoolean(values, "IsSendEmail", this.isSendEmail);
        putBoolean(values, "Active", this.isActive);
        putDate(values, "StateDate", this.stateDate);
    }
}
