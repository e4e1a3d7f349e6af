/*
 * Maps one row of the BreakAllowance table to public fields and back. bindCursor fills the fields
 * from a query cursor, and fillValues writes the same six columns into ContentValues, so the
 * column names in the two methods must stay matched. The allowed break time and the minimum and
 * maximum duration are whole minutes.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class BreakAllowance extends DbRecord
{
    public String id;
    public int allowedBreakTimeMinutes;
    public int minDurationMinutes;
    public int maxDurationMinutes;
    public boolean active;
    public Date stateDate;
    
    @Override
    public final String getTableName() { return "BreakAllowance"; }
 
    @Override
    public final boolean hasStringId() { return false; }

    @Override
    public final String getStringId() { return id; }

    @Override
    public final void bindCursor(Cursor cursor)
    {
        id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        minDurationMinutes = CursorAccessors.getInt(cursor, "MinDurationMinutes");
        maxDurationMinutes = CursorAccessors.getInt(cursor, "MaxDurationMinutes");
        allowedBreakTimeMinutes = CursorAccessors.getInt(cursor, "AllowedBreakTimeMinutes");
        active = CursorAccessors.getInt(cursor, "Active") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", id);
        // Each minute count is passed as a float, so the ContentValues entry holds a Float, while
        // bindCursor reads the column back through getInt.
        values.put("MinDurationMinutes", (float) minDurationMinutes);
        values.put("MaxDurationMinutes", (float) maxDurationMinutes);
        values.put("AllowedBreakTimeMinutes", (float) allowedBreakTimeMinutes);
        DbRecord.putBoolean(values, "Active", active);
        DbRecord.putDate(values, "StateDate", stateDate);
    }
}
