/*
 * Holds one ShiftInfo row: the guardroom of the shift, scheduled and real shift times, the current
 * break template and allowance, and start times for break, post, training and rotation. It also
 * holds flags for being in a shift, post, break, training or x-ray, plus two flags for whether
 * shift and break status are known. Like BreakBucketOccurrence, it has no own id column and is
 * identified by the inherited rowId. bindCursor and fillValues cover the same seventeen columns,
 * grouped as flags, dates and ids.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

public class ShiftInfo extends DbRecord
{
    public String shiftGuardroomId;

    public Date shiftScheduledStart;
    public Date shiftScheduledEnd;
    public Date shiftRealStart;

    public String breakTemplateId;
    public String breakAllowanceId;
    public Date breakStart;
    public Date postStart;

    public Date trainingStart;

    public boolean inShift;
    public boolean inPost;
    public boolean inBreak;
    public boolean inTraining;
    public boolean inXRay;

    public Date rotateStart;

    /**
     * These are kept in their own columns, separate from the in-state flags above, and neither
     * method ties them to inShift or inBreak.
     */
    public boolean shiftStatusKnown;
    public boolean breakStatusKnown;

    @Override
    public final String getTableName()
    {
        return "ShiftInfo";
    }

    @Override
    public final boolean hasStringId()
    {
        return true;
    }

    @Override
    public final String getStringId()
    {
        // Returns the decimal text of rowId, so rowId 5 gives "5".
        return String.valueOf(rowId);
    }

    @Override
    public final void bindCursor(Cursor cursor)
    {
        // Each flag column reads as true for any non-zero value.
        inShift = CursorAccessors.getInt(cursor, "InShift") != 0;
        inPost = CursorAccessors.getInt(cursor, "InPost") != 0;
        inBreak = CursorAccessors.getInt(cursor, "InBreak") != 0;
        inTraining = CursorAccessors.getInt(cursor, "InTraining") != 0;
        inXRay = CursorAccessors.getInt(cursor, "InXRay") != 0;
        shiftStatusKnown = CursorAccessors.getInt(cursor, "ShiftStatusKnown") != 0;
        breakStatusKnown = CursorAccessors.getInt(cursor, "BreakStatusKnown") != 0;

        // Each date is read with CursorAccessors.getDate and written back with DbRecord.putDate,
        // so the two must agree on the stored form.
        shiftScheduledStart = CursorAccessors.getDate(cursor, "ShiftScheduledStart");
        shiftScheduledEnd = CursorAccessors.getDate(cursor, "ShiftScheduledEnd");
        shiftRealStart = CursorAccessors.getDate(cursor, "ShiftRealStart");
        postStart = CursorAccessors.getDate(cursor, "PostStart");
        breakStart = CursorAccessors.getDate(cursor, "BreakStart");
        trainingStart = CursorAccessors.getDate(cursor, "TrainingStart");
        rotateStart = CursorAccessors.getDate(cursor, "RotateStart");

        breakTemplateId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakTemplate"));
        breakAllowanceId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_BreakAllowance"));
        // The guardroom column is spelled ShiftGuardroomID, with a capital ID, in both methods.
        shiftGuardroomId = CursorAccessors.getString(cursor, cursor.getColumnIndex("ShiftGuardroomID"));
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        DbRecord.putBoolean(values, "InShift", inShift);
        DbRecord.putBoolean(values, "InPost", inPost);
        DbRecord.putBoolean(values, "InBreak", inBreak);
        DbRecord.putBoolean(values, "InTraining", inTraining);
        DbRecord.putBoolean(values, "InXRay", inXRay);
        DbRecord.putBoolean(values, "ShiftStatusKnown", shiftStatusKnown);
        DbRecord.putBoolean(values, "BreakStatusKnown", breakStatusKnown);

        DbRecord.putDate(values, "ShiftScheduledStart", shiftScheduledStart);
        DbRecord.putDate(values, "ShiftScheduledEnd", shiftScheduledEnd);
        DbRecord.putDate(values, "ShiftRealStart", shiftRealStart);
        DbRecord.putDate(values, "PostStart", postStart);
        DbRecord.putDate(values, "BreakStart", breakStart);
        DbRecord.putDate(values, "TrainingStart", trainingStart);
        DbRecord.putDate(values, "RotateStart", rotateStart);

        values.put("FK_BreakTemplate", breakTemplateId);
        values.put("FK_BreakAllowance", breakAllowanceId);
        values.put("ShiftGuardroomID", shiftGuardroomId);
    }
}
