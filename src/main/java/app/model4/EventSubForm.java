/*
 * Maps a sub-form of an event with its Id, a numeric PersistentId, the owning FK_Event, a Name, a
 * Rank and a VisibilityCondition text. bindCursor and fillValues move these six columns between
 * the cursor and ContentValues, and getStringId returns the Id column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class EventSubForm extends DbRecord {
    public String subFormId;
    public int persistentId;
    public String eventId;
    public String name;
    public int rank;
    /**
     * The condition text is kept as stored; nothing in this class parses it.
     */
    public String visibilityCondition;

    @Override public final String getTableName() { return "EventSubForm"; }
    @Override public final String getStringId() { return this.subFormId; }
    @Override public final boolean hasStringId() { return false; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.subFormId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        // PersistentId is fetched by column name as an int and written back as an Integer.
        this.persistentId = CursorAccessors.getInt(cursor, "PersistentId");
        this.eventId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Event"));
        this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        this.rank = CursorAccessors.getInt(cursor, "Rank");
        this.visibilityCondition = CursorAccessors.getString(cursor, cursor.getColumnIndex("VisibilityCondition"));
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.subFormId);
        values.put("PersistentId", Integer.valueOf(this.persistentId));
        values.put("FK_Event", this.eventId);
        values.put("Name", this.name);
        values.put("Rank", Float.valueOf(this.rank));
        values.put("VisibilityCondition", this.visibilityCondition);
    }
}
