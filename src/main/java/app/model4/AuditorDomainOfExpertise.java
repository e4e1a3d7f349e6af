/*
 * Maps a link row that pairs an auditor id with a domain-of-expertise id. The row has no Id column
 * of its own, so getStringId uses the inherited rowId as text instead.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class AuditorDomainOfExpertise extends DbRecord {

	public String auditorId;
	public String domainOfExpertiseId;

	@Override public final String getTableName() {
		return "AuditorDomainOfExpertise";
	}

	@Override public final boolean hasStringId() {
		return true;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("FK_Auditor", auditorId);
		values.put("FK_DomainOfExpertise", domainOfExpertiseId);
	}

	@Override public final void bindCursor(Cursor cursor) {
		auditorId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Auditor"));
		domainOfExpertiseId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_DomainOfExpertise"));
	}

	@Override public final String getStringId() {
		// Turns rowId into text; for example, a rowId of 3 gives "3".
		return String.valueOf(rowId);
	}
}
