/*
 * Maps a rule that ties a parking violation type to an optional sanction and an optional event
 * persistent id. It also carries a minimum and maximum occurrence count, an active flag and a
 * state date. bindCursor reads the eight columns and fillValues writes them back. The string id is
 * the inherited rowId, not the Id column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ParkingViolationRule extends DbRecord {
    public long recordId;
    public long violationTypeId;
    /**
     * sanctionId and eventPersistentId are boxed Longs, so a NULL column reads back as null and is
     * written back as null.
     */
    public Long sanctionId;
    public Long eventPersistentId;
    public int minOccurrences;
    public int maxOccurrences;
    public boolean isActive;
    public Date stateDate;

    @Override public final String getTableName() { return "ParkingViolationRule"; }
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.recordId = CursorAccessors.getLong(cursor, "Id", 0L);
        this.violationTypeId = CursorAccessors.getLong(cursor, "FK_ParkingViolationType", 0L);
        this.sanctionId = CursorAccessors.getLongOrNull(cursor, "FK_ParkingViolationSanction");
        this.eventPersistentId = CursorAccessors.getLongOrNull(cursor, "EventPersistentID");
        this.minOccurrences = CursorAccessors.getInt(cursor, "MinOccurrences");
        this.maxOccurrences = CursorAccessors.getInt(cursor, "MaxOccurrences");
        // Any non-zero Active value counts as true, e.g. 2 becomes true; putBoolean writes the
        // flag back.
        this.isActive = CursorAccessors.getInt(cursor, "Active") != 0;
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.recordId);
        values.put("FK_ParkingViolationType", this.violationTypeId);
        values.put("FK_ParkingViolationSanction", this.sanctionId);
        values.put("EventPersistentID", this.eventPersistentId);
        values.put("MinOccurrences", Float.valueOf(this.minOccurrences));
        values.put("MaxOccurrences", Float.valueOf(this.maxOccurrences));
        putBoolean(values, "Active", this.isActive);
        putDate(values, "StateDate", this.stateDate);
    }
}
