/*
 * Keeps a mail user's id and active flag as one MailUser row, written by fillValues and read back
 * by bindCursor.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class MailUser extends DbRecord {

	public String id;
	public boolean active;

	// db:

	@Override
	public final String getTableName() {
		return "MailUser";
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return id;
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", id);
		putBoolean(values, "Active", active);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		// Any nonzero stored value reads back as active; 0 reads as inactive.
		this.active = CursorAccessors.getInt(cursor, "Active") != 0;
	}

}
