/*
 * Maps a task occurrence row that belongs to one mission occurrence and one task template. The row
 * holds completion and skip dates, a skip comment, an active flag and a state date. fillValues and
 * bindCursor use the same column names, so a row round-trips into the same fields.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.DbRecord;

import java.util.Date;

public class MissionTaskOccurrence extends DbRecord {
    public String id;  // Id
    public String missionTaskTemplateId;  // FK_MissionTaskTemplate
    /**
     * Links the task to its parent MissionOccurrence through that record's id string.
     */
    public String missionOccurrenceId;  // FK_MissionOccurrence
    public Date completeDate;  // CompleteDate
    /**
     * The skip comment and skip date are written and read independently of CompleteDate; nothing
     * here ties the two together.
     */
    public String skipComment;  // SkipComment
    public Date skipDate;  // SkipDate
    public boolean active;  // Active
    public Date stateDate;  // StateDate

    @Override
    public final void fillValues(ContentValues values) {
        // Id
        values.put("Id", id);
        // FK_MissionTaskTemplate
        values.put("FK_MissionTaskTemplate", missionTaskTemplateId);
        // FK_MissionOccurrence
        values.put("FK_MissionOccurrence", missionOccurrenceId);
        // CompleteDate - type: Date
        DbRecord.putDate(values, "CompleteDate", completeDate);
        // SkipComment
        values.put("SkipComment", skipComment);
        // SkipDate - type: Date
        DbRecord.putDate(values, "SkipDate", skipDate);
        // Active
        DbRecord.putBoolean(values, "Active", active);
        // StateDate - type: Date
        DbRecord.putDate(values, "StateDate", stateDate);
    }

    /**
     * Active is true for any nonzero stored integer. The three dates go through getDate, the read
     * side of putDate, and each string column looks up its index first.
     */
    @Override
    public final void bindCursor(Cursor c) {
        // Id
        {
            int idx = c.getColumnIndex("Id");
            id = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_MissionTaskTemplate
        {
            int idx = c.getColumnIndex("FK_MissionTaskTemplate");
            missionTaskTemplateId = app.db.CursorAccessors.getString(c, idx);
        }
        // FK_MissionOccurrence
        {
            int idx = c.getColumnIndex("FK_MissionOccurrence");
            missionOccurrenceId = app.db.CursorAccessors.getString(c, idx);
        }
        // CompleteDate - type: Date
        completeDate = app.db.CursorAccessors.getDate(c, "CompleteDate");
        // SkipComment
        {
            int idx = c.getColumnIndex("SkipComment");
            skipComment = app.db.CursorAccessors.getString(c, idx);
        }
        // SkipDate - type: Date
        skipDate = app.db.CursorAccessors.getDate(c, "SkipDate");
        // Active
        active = app.db.CursorAccessors.getInt(c, "Active") != 0;
        // StateDate - type: Date
        stateDate = app.db.CursorAccessors.getDate(c, "StateDate");
    }

    @Override
    public final String getStringId() {
        // Identity is the Id column value, and hasStringId is false.
        return id;
    }

    @Override
    public final String getTableName() {
        return "MissionTaskOccurrence";
    }

    @Override
    public final boolean hasStringId() {
        return false;
    }

}
