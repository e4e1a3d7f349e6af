/*
 * Maps a PttChannel row: the channel id goes to the Id column, the name to Name, and isDefault to
 * IsDefault as an integer, which reads back as true for any nonzero value.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class PttChannel extends DbRecord {

	public String channelId;
	public String channelName;
	public boolean isDefault;

	@Override public final String getTableName() {
		return "PttChannel";
	}

	@Override public final boolean hasStringId() {
		return false;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("Id", channelId);
		values.put("Name", channelName);
		DbRecord.putBoolean(values, "IsDefault", isDefault);
	}

	@Override public final void bindCursor(Cursor cursor) {
		channelId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		channelName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		isDefault = CursorAccessors.getInt(cursor, "IsDefault") != 0;
	}

	@Override public final String getStringId() {
		// The Id column value itself is the string id.
		return channelId;
	}
}
