/*
 * Maps one ParkingVehicle row: a numeric Id, make, model, colour, two forms of the plate, an owner
 * foreign key and a state date. fillValues and bindCursor share the column names. The record is
 * identified by the inherited rowId, not by the Id column held in vehicleId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class ParkingVehicle extends DbRecord {
	public long	vehicleId;
	public String	make;
	public String	model;
	public String	color;
	public String	licensePlate;
	public String	displayLicensePlate;
	public String	personId;
	public Date		stateDate;

	public ParkingVehicle() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		// vehicleId is a primitive long, so a value is always written, 0 included; this column
		// never gets null from here.
		values.put("Id", vehicleId);
		values.put("Make", make);
		values.put("Model", model);
		values.put("Color", color);
		values.put("LicensePlate", licensePlate);
		values.put("DisplayLicensePlate", displayLicensePlate);
		values.put("FK_Person", personId);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override
	public final String getTableName() {
		return "ParkingVehicle";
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
		// 0L is passed to the accessor as the default; the primitive field cannot hold null,
		// unlike the Long ids read with getLongOrNull in ParkingViolationAdded.
		vehicleId = CursorAccessors.getLong(c, "Id", 0L);
		make = CursorAccessors.getString(c, c.getColumnIndex("Make"));
		model = CursorAccessors.getString(c, c.getColumnIndex("Model"));
		color = CursorAccessors.getString(c, c.getColumnIndex("Color"));
		licensePlate = CursorAccessors.getString(c, c.getColumnIndex("LicensePlate"));
		displayLicensePlate = CursorAccessors.getString(c, c.getColumnIndex("DisplayLicensePlate"));
		personId = CursorAccessors.getString(c, c.getColumnIndex("FK_Person"));
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
}
