/*
 * Maps a BreakBucketTemplate row, which ties a break allowance and a break template to a duration,
 * a minimum and maximum offset in minutes, and a rank. bindCursor and fillValues cover the same
 * nine columns, including Id, so a record that is read and written back keeps its id. The active
 * flag and state date are handled the same way as in BreakAllowance.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class BreakBucketTemplate extends DbRecord
{
    @Override
    public final String getTableName() { return "BreakBucketTemplate"; }
 
    @Override
    public final boolean hasStringId() { return false; }

    @Override
    public final String getStringId() { return id; }

    public String id;
    public String breakAllowanceId;
    public String breakTemplateId;
    public int durationMinutes;
    public int minOffsetMinutes;
    public int maxOffsetMinutes;
    public int rank;
    public boolean active;
    public Date stateDate;

    @Override
    public final void bindCursor(Cursor cursor)
    {
        id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        breakAllowanceId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakAllowance"));
        breakTemplateId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakTemplate"));
        durationMinutes = CursorAccessors.getInt(cursor, "DurationMinutes");
        minOffsetMinutes = CursorAccessors.getInt(cursor, "MinOffsetMinutes");
        maxOffsetMinutes = CursorAccessors.getInt(cursor, "MaxOffsetMinutes");
        rank = CursorAccessors.getInt(cursor, "Rank");
        // Any non-zero Active value reads as true, and fillValues writes the flag back through
        // DbRecord.putBoolean.
        active = CursorAccessors.getInt(cursor, "Active") != 0;
        stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", id);
        values.put("FK_BreakAllowance", breakAllowanceId);
        values.put("FK_BreakTemplate", breakTemplateId);
        // All four integer fields, rank included, are passed as floats, while bindCursor reads
        // them back with getInt.
        values.put("DurationMinutes", (float) durationMinutes);
        values.put("MinOffsetMinutes", (float) minOffsetMinutes);
        values.put("MaxOffsetMinutes", (float) maxOffsetMinutes);
        values.put("Rank", (float) rank);
        DbRecord.putBoolean(values, "Active", active);
        DbRecord.putDate(values, "StateDate", stateDate);
    }
}
