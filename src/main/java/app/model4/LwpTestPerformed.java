/*
 * Logs the date of a performed test as one LwpTestPerformed row. The row writes no id column of
 * its own, so getStringId falls back to the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class LwpTestPerformed extends DbRecord {
	
	public Date date;

	// db:

	@Override
	public final String getTableName() {
		return "LwpTestPerformed";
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
		putDate(values, "Date", date);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.date = CursorAccessors.getDate(cursor, "Date");
	}

}
