/*
 * Maps a row that links an event field to an instruction under a visibility condition, all three
 * kept as text columns; the row is identified by the inherited rowId rather than by any of them.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class EventFieldConditionalPostOrder extends DbRecord {
	public String	eventField;
	public String	instruction;
	public String visibilityCondition;

	public EventFieldConditionalPostOrder() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("FK_EventField", eventField);
		values.put("FK_Instruction", instruction);
		values.put("VisibilityCondition", visibilityCondition);
	}

	@Override
	public final String getTableName() {
		return "EventFieldConditionalPostOrder";
	}

	@Override
	public final String getStringId() {
		// The row id as text, so 15 becomes "15"; none of the three columns is used as the key.
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		eventField = CursorAccessors.getString(c, c.getColumnIndex("FK_EventField"));
		instruction = CursorAccessors.getString(c, c.getColumnIndex("FK_Instruction"));
		visibilityCondition = CursorAccessors.getString(c, c.getColumnIndex("VisibilityCondition"));
	}
}
