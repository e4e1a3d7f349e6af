/*
 * Links an event to an instruction through a row that holds only the FK_Event and FK_Instruction
 * keys, read by bindCursor and written back by fillValues.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class EventInstruction extends DbRecord {
    public String eventId;
    public String instructionId;

    @Override public final String getTableName() { return "EventInstruction"; }
    /**
     * rowId, as decimal text, serves as the string id, since the row maps only the two key
     * columns.
     */
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.eventId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Event"));
        this.instructionId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Instruction"));
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("FK_Event", this.eventId);
        values.put("FK_Instruction", this.instructionId);
    }
}
