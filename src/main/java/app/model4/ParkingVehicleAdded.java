/*
 * Maps a vehicle row that has make, model, colour and both plate forms but, unlike ParkingVehicle,
 * no Id, owner or state date column; the record is identified only by the inherited rowId, which
 * getStringId turns into text.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ParkingVehicleAdded extends DbRecord {
	public String	make;
	public String	model;
	public String	color;
	public String	licensePlate;
	public String	displayLicensePlate;

	public ParkingVehicleAdded() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Make", make);
		values.put("Model", model);
		values.put("Color", color);
		values.put("LicensePlate", licensePlate);
		values.put("DisplayLicensePlate", displayLicensePlate);
	}

	@Override
	public final String getTableName() {
		return "ParkingVehicleAdded";
	}

	@Override
	public final String getStringId() {
		// The row id as text, for example 3 becomes "3"; with no Id column there is no other key.
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		make = CursorAccessors.getString(c, c.getColumnIndex("Make"));
		model = CursorAccessors.getString(c, c.getColumnIndex("Model"));
		color = CursorAccessors.getString(c, c.getColumnIndex("Color"));
		licensePlate = CursorAccessors.getString(c, c.getColumnIndex("LicensePlate"));
		displayLicensePlate = CursorAccessors.getString(c, c.getColumnIndex("DisplayLicensePlate"));
	}
}
