/*
 * Links a mail id to a mail user id, with a carbon-copy flag, as one MailRecipient row. The row
 * has no Id column, so getStringId returns the inherited rowId as text.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class MailRecipient extends DbRecord {

	public String mailId;
	public String mailUserId;
	public boolean carbonCopy;

	// db:

	@Override
	public final String getTableName() {
		return "MailRecipient";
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
		values.put("FK_Mail", mailId);
		values.put("FK_MailUser", mailUserId);
		// The carbonCopy field is stored under the column name IsCC.
		putBoolean(values, "IsCC", carbonCopy);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.mailId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Mail"));
		this.mailUserId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_MailUser"));
		this.carbonCopy = CursorAccessors.getInt(cursor, "IsCC") != 0;
	}

}
