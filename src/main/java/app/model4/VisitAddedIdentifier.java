/*
 * Stores one key/value pair attached to a VisitAdded row through FK_VisitAdded. fillValues and
 * bindCursor use the same three column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

public class VisitAddedIdentifier extends DbRecord {
    /**
     * A primitive long, so the link is never null; bindCursor passes 0L as the default to getLong.
     */
    public long visitAddedId;  // FK_VisitAdded
    public String key;  // Key
    public String value;  // Value

    @Override
    public final void fillValues(ContentValues values) {
        // FK_VisitAdded
        values.put("FK_VisitAdded", Long.valueOf(visitAddedId));
        // Key
        values.put("Key", key);
        // Value
        values.put("Value", value);
    }

    @Override
    public final void bindCursor(Cursor c) {
        // FK_VisitAdded
        visitAddedId = app.db.CursorAccessors.getLong(c, "FK_VisitAdded", 0L);
        // Key
        {
            int idx = c.getColumnIndex("Key");
            key = app.db.CursorAccessors.getString(c, idx);
        }
        // Value
        {
            int idx = c.getColumnIndex("Value");
            value = app.db.CursorAccessors.getString(c, idx);
        }
    }

    @Override
    public final String getStringId() {
        // No Id column is stored, so identity is the inherited rowId as text and hasStringId
        // returns true.
        return String.valueOf(rowId);
    }

    @Override
    public final String getTableName() {
        return "VisitAddedIdentifier";
    }

    @Override
    public final boolean hasStringId() {
        return true;
    }

}
