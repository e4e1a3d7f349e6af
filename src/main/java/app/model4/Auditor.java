/*
 * Maps an Auditor row, holding an id, first and last name, an active flag and a state date, to
 * fields and back, with fillValues and bindCursor using the same column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Auditor extends DbRecord {

	public String id;
	public String firstname;
	public String lastname;
	public boolean active;
	public Date stateDate;

	@Override public final String getTableName() {
		return "Auditor";
	}

	@Override public final boolean hasStringId() {
		return false;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("Firstname", firstname);
		values.put("Lastname", lastname);
		DbRecord.putBoolean(values, "Active", active);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override public final void bindCursor(Cursor cursor) {
		id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		firstname = CursorAccessors.getString(cursor, cursor.getColumnIndex("Firstname"));
		lastname = CursorAccessors.getString(cursor, cursor.getColumnIndex("Lastname"));
		// Active is stored as an integer, so any nonzero value reads back as true.
		active = CursorAccessors.getInt(cursor, "Active") != 0;
		stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

	/**
	 * Returns the Id column value, not the inherited rowId.
	 */
	@Override public final String getStringId() {
		return id;
	}
}
