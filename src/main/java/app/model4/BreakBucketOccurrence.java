/*
 * Holds one BreakBucketOccurrence row: links to an allowance, a bucket template and a break
 * template, plus a named break with a duration, a start window, a latest start time and
 * acknowledged and used flags. bindCursor and fillValues map the same eleven columns. No own id
 * column is read or written; the record is identified through the inherited rowId.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class BreakBucketOccurrence extends DbRecord
{
    @Override
    public final String getTableName() { return "BreakBucketOccurrence"; }

    @Override
    public final boolean hasStringId() { return true; }

    @Override
    public final String getStringId() { return String.valueOf(rowId); }

    public String breakAllowanceId;
    public String breakBucketTemplateId;
    public String breakTemplateId;
    public Date shiftScheduledStart;
    public String name;
    public int durationMinutes;
    public Date startWindowTime;
    public Date endWindowTime;
    public Date maxStartTime;
    public boolean acknowledged;
    public boolean used;

    @Override
    public final void bindCursor(Cursor cursor)
    {
        breakAllowanceId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakAllowance"));
        breakBucketTemplateId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakBucketTemplate"));
        breakTemplateId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakTemplate"));
        shiftScheduledStart = CursorAccessors.getDate(cursor, "ShiftScheduledStart");
        name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        durationMinutes = CursorAccessors.getInt(cursor, "DurationMinutes");
        startWindowTime = CursorAccessors.getDate(cursor, "StartWindowTime");
        endWindowTime = CursorAccessors.getDate(cursor, "EndWindowTime");
        maxStartTime = CursorAccessors.getDate(cursor, "MaxStartTime");
        // Both flags are stored as integers, and any non-zero value reads as true, so 1 and 2 both
        // give acknowledged = true.
        acknowledged = CursorAccessors.getInt(cursor, "Acknowledged") != 0;
        used = CursorAccessors.getInt(cursor, "Used") != 0;
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("FK_BreakAllowance", breakAllowanceId);
        values.put("FK_BreakBucketTemplate", breakBucketTemplateId);
        values.put("FK_BreakTemplate", breakTemplateId);
        DbRecord.putDate(values, "ShiftScheduledStart", shiftScheduledStart);
        values.put("Name", name);
        // The duration goes in as a float, while bindCursor reads it back with getInt.
        values.put("DurationMinutes", (float) durationMinutes);
        DbRecord.putDate(values, "StartWindowTime", startWindowTime);
        DbRecord.putDate(values, "EndWindowTime", endWindowTime);
        DbRecord.putDate(values, "MaxStartTime", maxStartTime);
        DbRecord.putBoolean(values, "Acknowledged", acknowledged);
        DbRecord.putBoolean(values, "Used", used);
    }
}
