/*
 * Maps a SynchronizedObject row onto KeyedRecord, recording a user, an object id and type, an
 * action string and a CreateDateUTC date. readFields and writeFields copy the same five columns in
 * both directions, and the date goes through the KeyedRecord date helpers.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class SynchronizedObjectRecord extends KeyedRecord {
	// business fields
	public String userId;
	public String objectId;
	public String objectType;
	public Date createDate;
	public String action;

	public SynchronizedObjectRecord() {
		super();
	}

	public SynchronizedObjectRecord(String rowId) {
		super(rowId);
	}

	@Override
	public final void readFields(Cursor c) {
		this.userId = KeyedRecord.readString(c, "FK_User");
		this.objectId = KeyedRecord.readString(c, "ObjectId");
		this.objectType = KeyedRecord.readString(c, "ObjectType");
		// The field is named createDate but the column is CreateDateUTC; the value goes through
		// readDate here and through putDate in writeFields.
		this.createDate = KeyedRecord.readDate(c, "CreateDateUTC");
		this.action = KeyedRecord.readString(c, "Action");
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("FK_User", this.userId);
		values.put("ObjectId", this.objectId);
		values.put("ObjectType", this.objectType);
		KeyedRecord.putDate(values, "CreateDateUTC", this.createDate);
		values.put("Action", this.action);
	}

	@Override
	public final String getTableName() {
		return "SynchronizedObject";
	}
}
