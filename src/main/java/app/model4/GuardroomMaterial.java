/*
 * Maps a GuardroomMaterial row (id, name, reference, material state and state date) between a
 * cursor and ContentValues, using the same five columns in both directions. materialState stays
 * free text, exactly as read from the MaterialState column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class GuardroomMaterial extends DbRecord
{
    @Override
    public final String getTableName() { return "GuardroomMaterial"; }
 
    @Override
    public final boolean hasStringId() { return false; }

    /**
     * Returns the id field as read from the Id column.
     */
    @Override
    public final String getStringId() { return id; }

    public String id;
    public String name;
    public String reference;
    public String materialState;
    public Date stateDate;

    @Override
    public final void bindCursor(Cursor cursor)
    {
        id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        reference = CursorAccessors.getString(cursor, cursor.getColumnIndex("Reference"));
        materialState = CursorAccessors.getString(cursor, cursor.getColumnIndex("MaterialState"));
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", id);
        values.put("Name", name);
        values.put("Reference", reference);
        values.put("MaterialState", materialState);
        // The state date is written with DbRecord.putDate, the counterpart of the
        // CursorAccessors.getDate call in bindCursor.
        DbRecord.putDate(values, "StateDate", stateDate);
    }
}
