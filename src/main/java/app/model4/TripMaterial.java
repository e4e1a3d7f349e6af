/*
 * Stores one material entry of a trip as a TripMaterial row: its numeric id, trip id, name, rank
 * and two check values. getStringId uses the inherited rowId rather than the id field.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class TripMaterial extends DbRecord {

	public long id;
	public long tripId;
	public String name;
	public int rank;
	public int checkStart;
	public int checkEnd;

	// db:

	@Override
	public final String getTableName() {
		return "TripMaterial";
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final String getStringId() {
		return String.valueOf(rowId);
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("FK_Trip", tripId);
		values.put("Name", name);
		// Rank and both check values are stored as Float objects, which are exact only for ints up
		// to 16777216 in magnitude.
		values.put("Rank", (float) rank);
		values.put("CheckStart", (float) checkStart);
		values.put("CheckEnd", (float) checkEnd);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		// Ids are read as longs, with 0 passed as getLong's default.
		this.id = CursorAccessors.getLong(cursor, "Id", 0);
		this.tripId = CursorAccessors.getLong(cursor, "FK_Trip", 0);
		this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		this.rank = CursorAccessors.getInt(cursor, "Rank");
		this.checkStart = CursorAccessors.getInt(cursor, "CheckStart");
		this.checkEnd = CursorAccessors.getInt(cursor, "CheckEnd");
	}

}
