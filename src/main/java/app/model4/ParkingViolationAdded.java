/*
 * Maps one recorded parking violation: the vehicle, violation type and sanction as numeric foreign
 * keys, plate and linked tag text, a count, a date and a server id. The vehicle, sanction and
 * server links use Long fields read with getLongOrNull. The violation type is a primitive long
 * read with a 0L default. Identity is the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class ParkingViolationAdded extends DbRecord {
	/**
	 * A boxed Long can hold null; put with a null Long stores null for the column, and bindCursor
	 * reads it back with getLongOrNull.
	 */
	public Long		parkingVehicleId;
	public String	licensePlate;
	public long		violationTypeId;
	public Long		sanctionId;
	public String	linkedTagReference;
	public String	linkedTagTechnology;
	public int		consideredCount;
	public Date			date;
	public Long serverId;

	public ParkingViolationAdded() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("FK_ParkingVehicle", parkingVehicleId);
		values.put("LicensePlate", licensePlate);
		values.put("FK_ParkingViolationType", violationTypeId);
		values.put("FK_ParkingViolationSanction", sanctionId);
		values.put("LinkedTagReference", linkedTagReference);
		values.put("LinkedTagTechnology", linkedTagTechnology);
		// consideredCount goes in as a Float, so 2 becomes 2.0, and is read back with getInt.
		values.put("ConsideredCount", Float.valueOf(consideredCount));
		DbRecord.putDate(values, "Date", date);
		values.put("ServerID", serverId);
	}

	@Override
	public final String getTableName() {
		return "ParkingViolationAdded";
	}

	@Override
	public final String getStringId() {
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		parkingVehicleId = CursorAccessors.getLongOrNull(c, "FK_ParkingVehicle");
		licensePlate = CursorAccessors.getString(c, c.getColumnIndex("LicensePlate"));
		// A primitive field with 0L passed as the default, unlike the nullable ids read beside it.
		violationTypeId = CursorAccessors.getLong(c, "FK_ParkingViolationType", 0L);
		sanctionId = CursorAccessors.getLongOrNull(c, "FK_ParkingViolationSanction");
		linkedTagReference = CursorAccessors.getString(c, c.getColumnIndex("LinkedTagReference"));
		linkedTagTechnology = CursorAccessors.getString(c, c.getColumnIndex("LinkedTagTechnology"));
		consideredCount = CursorAccessors.getInt(c, "ConsideredCount");
		date = CursorAccessors.getDate(c, "Date");
		serverId = CursorAccessors.getLongOrNull(c, "ServerID");
	}
}
