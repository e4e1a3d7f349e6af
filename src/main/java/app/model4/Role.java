/*
 * Maps a Role row with a string id, a name, a nullable GsocColor and a state date to fields and
 * back.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Role extends DbRecord {
	public String id;
	public String name;
	public Integer gsocColor;
	public Date stateDate;

	@Override public final String getTableName() {
		return "Role";
	}

	@Override public final boolean hasStringId() {
		return false;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("Name", name);
		values.put("GsocColor", gsocColor);
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override public final void bindCursor(Cursor cursor) {
		id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		// GsocColor is read with getIntOrNull into an Integer, so a null column stays null instead
		// of becoming 0, and fillValues writes a null field back as null.
		gsocColor = CursorAccessors.getIntOrNull(cursor, "GsocColor");
		stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

	@Override public final String getStringId() {
		return id;
	}
}
