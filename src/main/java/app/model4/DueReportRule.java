/*
 * Maps a rule row with Trigger, Rule and ObjectID text columns and a report foreign key;
 * fillValues writes the four columns that bindCursor reads, and identity comes from the inherited
 * rowId as text.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class DueReportRule extends DbRecord {
	public String	trigger;
	public String	rule;
	public String	objectId;
	public String	report;

	public DueReportRule() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Trigger", trigger);
		values.put("Rule", rule);
		values.put("ObjectID", objectId);
		values.put("FK_Report", report);
	}

	@Override
	public final String getTableName() {
		return "DueReportRule";
	}

	@Override
	public final String getStringId() {
		// No Id column exists, so the row id is the identity; for example 7 becomes "7".
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		trigger = CursorAccessors.getString(c, c.getColumnIndex("Trigger"));
		rule = CursorAccessors.getString(c, c.getColumnIndex("Rule"));
		objectId = CursorAccessors.getString(c, c.getColumnIndex("ObjectID"));
		report = CursorAccessors.getString(c, c.getColumnIndex("FK_Report"));
	}
}
