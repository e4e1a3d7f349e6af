/*
 * Maps a BunchKey row, made of its Id, its FK_Bunch link and a Name, to three string fields;
 * bindCursor reads them by column name and fillValues writes them back under the same names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class BunchKeyRecord extends DbRecord {
	public String keyId;
	public String bunchId;
	public String name;

	public BunchKeyRecord() {
		super();
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.keyId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.bunchId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Bunch"));
		this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
	}

	@Override
	public final void fillValues(ContentValues values) {
		// These are the same three column names bindCursor reads, so a record written here binds
		// back to equal field values.
		values.put("Id", this.keyId);
		values.put("FK_Bunch", this.bunchId);
		values.put("Name", this.name);
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return this.keyId;
	}

	@Override
	public final String getTableName() {
		return "BunchKey";
	}
}
