/*
 * Maps a JSONStore row onto KeyedRecord: a Type and ObjectId pair, a text Value and an
 * IsCompressed integer. readFields and writeFields copy the same four columns in both directions.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class JsonStoreRecord extends KeyedRecord {
	// business fields
	public String type;
	public String objectId;
	public int isCompressed;
	public String value;

	public JsonStoreRecord() {
		super();
	}

	public JsonStoreRecord(String rowId) {
		super(rowId);
	}

	@Override
	public final void readFields(Cursor c) {
		this.type = KeyedRecord.readString(c, "Type");
		this.objectId = KeyedRecord.readString(c, "ObjectId");
		this.isCompressed = KeyedRecord.readInt(c, "IsCompressed");
		this.value = KeyedRecord.readString(c, "Value");
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("Type", this.type);
		values.put("ObjectId", this.objectId);
		// IsCompressed is stored as the plain int, and nothing in this class changes Value
		// according to it.
		values.put("IsCompressed", this.isCompressed);
		values.put("Value", this.value);
	}

	@Override
	public final String getTableName() {
		return "JSONStore";
	}
}
