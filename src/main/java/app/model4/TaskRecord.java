/*
 * Maps a Task row onto KeyedRecord, with State and Type held as integers and Category, Name,
 * Description and EndComment as strings. readFields and writeFields move the same six columns in
 * both directions.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

public class TaskRecord extends KeyedRecord {
	// business fields
	public int state;
	public int type;
	public String category;
	public String name;
	public String description;
	public String endComment;

	public TaskRecord() {
		super();
	}

	public TaskRecord(String rowId) {
		super(rowId);
	}

	@Override
	public final void readFields(Cursor c) {
		this.state = KeyedRecord.readInt(c, "State");
		this.type = KeyedRecord.readInt(c, "Type");
		this.category = KeyedRecord.readString(c, "Category");
		this.name = KeyedRecord.readString(c, "Name");
		this.description = KeyedRecord.readString(c, "Description");
		this.endComment = KeyedRecord.readString(c, "EndComment");
	}

	@Override
	public final void writeFields(ContentValues values) {
		// State and Type are put as Integer values, and their meaning is not checked here, so any
		// int is stored as given.
		values.put("State", this.state);
		values.put("Type", this.type);
		values.put("Category", this.category);
		values.put("Name", this.name);
		values.put("Description", this.description);
		values.put("EndComment", this.endComment);
	}

	@Override
	public final String getTableName() {
		return "Task";
	}
}
