/*
 * Maps a row that ties a domain of expertise, an operation category and a report together by three
 * foreign-key columns; the row has no Id column of its own, so getStringId falls back on the
 * inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class DomainOfExpertiseOperationCategory extends DbRecord {
	public String	domainOfExpertise;
	public String	operationCategory;
	public String	report;

	public DomainOfExpertiseOperationCategory() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("FK_DomainOfExpertise", domainOfExpertise);
		values.put("FK_OperationCategory", operationCategory);
		values.put("FK_Report", report);
	}

	@Override
	public final String getTableName() {
		return "DomainOfExpertiseOperationCategory";
	}

	@Override
	public final String getStringId() {
		// The row id as decimal text, so 42 becomes "42".
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		domainOfExpertise = CursorAccessors.getString(c, c.getColumnIndex("FK_DomainOfExpertise"));
		operationCategory = CursorAccessors.getString(c, c.getColumnIndex("FK_OperationCategory"));
		report = CursorAccessors.getString(c, c.getColumnIndex("FK_Report"));
	}
}
