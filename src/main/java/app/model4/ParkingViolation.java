/*
 * Maps one parking violation row. It holds the numeric Id, the vehicle and violation type it
 * concerns, an optional sanction, a linked tag reference, a considered count and a date. The
 * inherited rowId, not the Id column, provides the string id. bindCursor and fillValues read and
 * write the seven columns under matching names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ParkingViolation extends DbRecord {
    public long recordId;
    public long vehicleId;
    public long violationTypeId;
    /**
     * Boxed so that a missing sanction stays null: getLongOrNull reads it, and fillValues puts the
     * null straight back.
     */
    public Long sanctionId;
    public String linkedTagReference;
    public int consideredCount;
    public Date date;

    @Override public final String getTableName() { return "ParkingViolation"; }
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        // Keys that must be present use getLong, with 0L passed as the default argument.
        this.recordId = CursorAccessors.getLong(cursor, "Id", 0L);
        this.vehicleId = CursorAccessors.getLong(cursor, "FK_ParkingVehicle", 0L);
        this.violationTypeId = CursorAccessors.getLong(cursor, "FK_ParkingViolationType", 0L);
        this.sanctionId = CursorAccessors.getLongOrNull(cursor, "FK_ParkingViolationSanction");
        this.linkedTagReference = CursorAccessors.getString(cursor, cursor.getColumnIndex("LinkedTagReference"));
        this.consideredCount = CursorAccessors.getInt(cursor, "ConsideredCount");
        this.date = CursorAccessors.getDate(cursor, "Date");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.recordId);
        values.put("FK_ParkingVehicle", this.vehicleId);
        values.put("FK_ParkingViolationType", this.violationTypeId);
        values.put("FK_ParkingViolationSanction", this.sanctionId);
        values.put("LinkedTagReference", this.linkedTagReference);
        values.put("ConsideredCount", Float.valueOf(this.consideredCount));
        putDate(values, "Date", this.date);
    }
}
