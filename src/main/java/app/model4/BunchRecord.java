/*
 * Maps a Bunch table row to fields: five text columns, two flags and a state date. bindCursor
 * fills the fields from the current cursor row by column name, and fillValues writes the same
 * columns into ContentValues. Flags go through DbRecord.putBoolean on write and are compared with
 * zero on read, and the date uses the DbRecord date helpers in both directions.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class BunchRecord extends DbRecord {
	public String bunchId;
	public String name;
	public String reference;
	public String type;
	public String instruction;
	public boolean signatureRequired;
	public boolean active;
	public Date stateDate;

	public BunchRecord() {
		super();
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.bunchId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		this.reference = CursorAccessors.getString(cursor, cursor.getColumnIndex("Reference"));
		this.type = CursorAccessors.getString(cursor, cursor.getColumnIndex("Type"));
		this.instruction = CursorAccessors.getString(cursor, cursor.getColumnIndex("Instruction"));
		// IsSignatureRequired and Active read true for any nonzero stored integer, and false only
		// for 0.
		this.signatureRequired = CursorAccessors.getInt(cursor, "IsSignatureRequired") != 0;
		this.active = CursorAccessors.getInt(cursor, "Active") != 0;
		this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", this.bunchId);
		values.put("Name", this.name);
		values.put("Reference", this.reference);
		values.put("Type", this.type);
		values.put("Instruction", this.instruction);
		DbRecord.putBoolean(values, "IsSignatureRequired", this.signatureRequired);
		DbRecord.putBoolean(values, "Active", this.active);
		DbRecord.putDate(values, "StateDate", this.stateDate);
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return this.bunchId;
	}

	@Override
	public final String getTableName() {
		// This is the table whose column names bindCursor and fillValues use.
		return "Bunch";
	}
}
