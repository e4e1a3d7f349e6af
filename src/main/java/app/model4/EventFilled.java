/*
 * Records that an event was filled in a session, using the SessionID, FK_Event and Date columns.
 * bindCursor and fillValues move those three columns between the cursor and ContentValues.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class EventFilled extends DbRecord {
    public String sessionId;
    public String eventId;
    public Date date;

    @Override public final String getTableName() { return "EventFilled"; }
    /**
     * The string id is the inherited rowId as decimal text, e.g. rowId 42 gives "42", since no Id
     * column is mapped here.
     */
    @Override public final String getStringId() { return String.valueOf(this.rowId); }
    @Override public final boolean hasStringId() { return true; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.sessionId = CursorAccessors.getString(cursor, cursor.getColumnIndex("SessionID"));
        this.eventId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Event"));
        this.date = CursorAccessors.getDate(cursor, "Date");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("SessionID", this.sessionId);
        values.put("FK_Event", this.eventId);
        putDate(values, "Date", this.date);
    }
}
