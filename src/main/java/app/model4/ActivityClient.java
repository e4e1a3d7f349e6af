/*
 * Maps one ActivityClient row, keyed by its text Id column, to four fields and back; fillValues
 * and bindCursor use the same column names, so a rename must change both.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class ActivityClient extends DbRecord {
	public String	clientId;
	public String					name;
	public int					active;
	public Date					stateDate;

	public ActivityClient() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", clientId);
		values.put("Name", name);
		// active is stored as a Float, so 1 goes in as 1.0, and bindCursor reads it back with
		// getInt.
		values.put("Active", Float.valueOf(active));
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override
	public final String getTableName() {
		return "ActivityClient";
	}

	@Override
	public final String getStringId() {
		return clientId;
	}

	@Override
	public final boolean hasStringId() {
		// Returns false even though getStringId supplies the Id column value.
		return false;
	}

	@Override
	public final void bindCursor(Cursor c) {
		clientId = CursorAccessors.getString(c, c.getColumnIndex("Id"));
		name = CursorAccessors.getString(c, c.getColumnIndex("Name"));
		active = CursorAccessors.getInt(c, "Active");
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
}
