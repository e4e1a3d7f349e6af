/*
 * Maps one row of the Activity table to fields and back. bindCursor copies the Id, Name, Active
 * and StateDate columns into the public fields, and fillValues puts the same four columns into a
 * ContentValues. Both methods list the same column names, which lets a row round-trip.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class Activity2 extends DbRecord {
    public String activityId;
    public String activityName;
    public int activeFlag;
    public Date stateDate;

    @Override public final String getTableName() { return "Activity"; }
    @Override public final String getStringId() { return this.activityId; }
    @Override public final boolean hasStringId() { return false; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.activityId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.activityName = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
        // Active is read by column name, unlike the two text columns above, which are looked up by
        // index.
        this.activeFlag = CursorAccessors.getInt(cursor, "Active");
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.activityId);
        values.put("Name", this.activityName);
        values.put("Active", Float.valueOf(this.activeFlag));
        putDate(values, "StateDate", this.stateDate);
    }
}
