/*
 * Maps a user schedule row between its fields and the UserSchedule table. The row holds scheduled
 * and real start and end dates plus a guardroom name and a function name. fillValues writes each
 * field under its column and bindCursor reads the same columns back by name. It has no Active or
 * StateDate column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

import java.util.Date;

public class UserSchedule extends DbRecord {
    /**
     * Named scheduleId but stored under the plain Id column, which fillValues and bindCursor both
     * use.
     */
    public String scheduleId;  // Id
    public Date scheduledStartDate;  // ScheduledStartDate
    public Date scheduledEndDate;  // ScheduledEndDate
    public Date realStartDate;  // RealStartDate
    public Date realEndDate;  // RealEndDate
    /**
     * Guardroom and function are kept as name strings, not as FK_ id columns.
     */
    public String guardroomName;  // GuardroomName
    public String functionName;  // FunctionName

    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", scheduleId);
        // ScheduledStartDate - type: Date
        DbRecord.putDate(values, "ScheduledStartDate", scheduledStartDate);
        // ScheduledEndDate - type: Date
        DbRecord.putDate(values, "ScheduledEndDate", scheduledEndDate);
        // RealStartDate - type: Date
        DbRecord.putDate(values, "RealStartDate", realStartDate);
        // RealEndDate - type: Date
        DbRecord.putDate(values, "RealEndDate", realEndDate);
        // GuardroomName
        values.put("GuardroomName", guardroomName);
        // FunctionName
        values.put("FunctionName", functionName);
    }

    /**
     * Dates are read with getDate by column name, while the three string columns look up their
     * index first.
     */
    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            scheduleId = app.db.CursorAccessors.getString(c, idx);
        }
        // ScheduledStartDate - type: Date
        scheduledStartDate = app.db.CursorAccessors.getDate(c, "ScheduledStartDate");
        // ScheduledEndDate - type: Date
        scheduledEndDate = app.db.CursorAccessors.getDate(c, "ScheduledEndDate");
        // RealStartDate - type: Date
        realStartDate = app.db.CursorAccessors.getDate(c, "RealStartDate");
        // RealEndDate - type: Date
        realEndDate = app.db.CursorAccessors.getDate(c, "RealEndDate");
        // GuardroomName
        {
            int idx = c.getColumnIndex("GuardroomName");
            guardroomName = app.db.CursorAccessors.getString(c, idx);
        }
        // FunctionName
        {
            int idx = c.getColumnIndex("FunctionName");
            functionName = app.db.CursorAccessors.getString(c, idx);
        }
    }

    @Override
    public final String getStringId() {
        // scheduleId, taken from the Id column, is the identity, and hasStringId is false.
        return scheduleId;
    }

    @Override
    public final String getTableName() {
        return "UserSchedule";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
