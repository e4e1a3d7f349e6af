/*
 * Maps one OperationCategory row keyed by its text Id column: fillValues writes the id, name,
 * active flag and state date, and bindCursor reads them back under the same column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class OperationCategory extends DbRecord {
	public String	categoryId;
	public String	name;
	public boolean			active;
	public Date		stateDate;

	public OperationCategory() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", categoryId);
		values.put("Name", name);
		// Written with putBoolean and read back by bindCursor as an integer compared with zero, so
		// any nonzero value means active.
		DbRecord.putBoolean(values, "Active", active);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override
	public final String getTableName() {
		return "OperationCategory";
	}

	@Override
	public final String getStringId() {
		return categoryId;
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final void bindCursor(Cursor c) {
		categoryId = CursorAccessors.getString(c, c.getColumnIndex("Id"));
		name = CursorAccessors.getString(c, c.getColumnIndex("Name"));
		active = CursorAccessors.getInt(c, "Active") != 0;
		stateDate = CursorAccessors.getDate(c, "StateDate");
	}
}
