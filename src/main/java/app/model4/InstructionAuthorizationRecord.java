/*
 * Maps an InstructionAuthorization row, which links an FK_Instruction to an ObjectID with an
 * access level and a view flag. Its id comes from the inherited rowId rather than from a mapped
 * column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class InstructionAuthorizationRecord extends DbRecord {
	public String instructionId;
	public int accessLevel;
	public String objectId;
	public boolean canView;

	public InstructionAuthorizationRecord() {
		super();
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.instructionId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Instruction"));
		this.accessLevel = CursorAccessors.getInt(cursor, "AccessLevel");
		this.objectId = CursorAccessors.getString(cursor, cursor.getColumnIndex("ObjectID"));
		this.canView = CursorAccessors.getInt(cursor, "CanView") != 0;
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("FK_Instruction", this.instructionId);
		// The int is widened to a Float before it is stored, so an access level of 3 is put as
		// 3.0; bindCursor reads it back with getInt.
		values.put("AccessLevel", Float.valueOf(this.accessLevel));
		values.put("ObjectID", this.objectId);
		DbRecord.putBoolean(values, "CanView", this.canView);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final String getStringId() {
		return String.valueOf(this.rowId);
	}

	@Override
	public final String getTableName() {
		return "InstructionAuthorization";
	}
}
