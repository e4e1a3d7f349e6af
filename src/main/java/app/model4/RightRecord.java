/*
 * Binds the Right table to KeyedRecord; readFields and writeFields are empty, so this class reads
 * and writes no fields of its own.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class RightRecord extends KeyedRecord {

	public RightRecord() {
	}

	@Override public final void writeFields(ContentValues values) {
	}

	@Override public final void readFields(Cursor cursor) {
	}

	@Override public final String getTableName() {
		return "Right";
	}

	public RightRecord(String s) {
		super(s);
	}

}
