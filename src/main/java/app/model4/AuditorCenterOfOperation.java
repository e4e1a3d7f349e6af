/*
 * Maps a link row that pairs an auditor id with a center-of-operation id. The row has no Id column
 * of its own, so getStringId uses the inherited rowId as text instead.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class AuditorCenterOfOperation extends DbRecord {
	
	public String auditorId;
	public String centerOfOperationId;

	@Override public final String getTableName() {
		return "AuditorCenterOfOperation";
	}

	@Override public final boolean hasStringId() {
		return true;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("FK_Auditor", auditorId);
		values.put("FK_CenterOfOperation", centerOfOperationId);
	}

	@Override public final void bindCursor(Cursor cursor) {
		auditorId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Auditor"));
		centerOfOperationId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_CenterOfOperation"));
	}

	@Override public final String getStringId() {
		// Turns rowId into text; for example, a rowId of 7 gives "7".
		return String.valueOf(rowId);
	}
}
