/*
 * Keeps a type label and a text buffer in the Base64BufferObject table, with readFields and
 * writeFields using the same two column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class Base64BufferObject extends KeyedRecord {

	public String type;
	public String base64Buffer;

	public Base64BufferObject() {
	}

	@Override public final void readFields(Cursor cursor) {
		type = KeyedRecord.readString(cursor, "Type");
		base64Buffer = KeyedRecord.readString(cursor, "Base64Buffer");
	}

	@Override public final void writeFields(ContentValues values) {
		values.put("Type", type);
		values.put("Base64Buffer", base64Buffer);
	}

	@Override public final String getTableName() {
		return "Base64BufferObject";
	}

	public Base64BufferObject(String s) {
		// Passes the string unchanged to the KeyedRecord constructor.
		super(s);
	}

}
