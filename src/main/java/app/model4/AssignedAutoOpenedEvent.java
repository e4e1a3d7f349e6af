/*
 * Represents an AssignedAutoOpenedEvent row that carries nothing but an Id: bindCursor reads that
 * column, fillValues writes it back, and getStringId returns it.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class AssignedAutoOpenedEvent extends DbRecord {
    public String eventId;

    @Override public final String getTableName() { return "AssignedAutoOpenedEvent"; }
    @Override public final String getStringId() { return this.eventId; }
    @Override public final boolean hasStringId() { return false; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.eventId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.eventId);
    }
}
