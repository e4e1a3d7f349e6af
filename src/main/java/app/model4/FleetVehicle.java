/*
 * Maps a FleetVehicle row with a numeric Id, make, model, color, plate and state date to fields
 * and back.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class FleetVehicle extends DbRecord {

	public long id;
	public String make;
	public String model;
	public String color;
	public String plate;
	public Date stateDate;

	@Override public final String getTableName() {
		return "FleetVehicle";
	}

	@Override public final boolean hasStringId() {
		return true;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("Make", make);
		values.put("Model", model);
		values.put("Color", color);
		values.put("Plate", plate);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override public final void bindCursor(Cursor cursor) {
		// Id is read by name as a long, with 0L passed to getLong as the fallback argument.
		id = CursorAccessors.getLong(cursor, "Id", 0L);
		make = CursorAccessors.getString(cursor, cursor.getColumnIndex("Make"));
		model = CursorAccessors.getString(cursor, cursor.getColumnIndex("Model"));
		color = CursorAccessors.getString(cursor, cursor.getColumnIndex("Color"));
		plate = CursorAccessors.getString(cursor, cursor.getColumnIndex("Plate"));
		stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

	@Override public final String getStringId() {
		// Uses the inherited rowId rather than the Id column, so the string id and the stored Id
		// are separate values; a rowId of 12 gives "12".
		return String.valueOf(rowId);
	}
}
