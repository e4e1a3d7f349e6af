/*
 * Maps an ActivityContract row, which links an activity (FK_Activity) to a client (FK_Client), to
 * fields and back. bindCursor fills the fields from the current cursor row, and fillValues writes
 * them under the same column names, so renaming a column means changing both methods.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class ActivityContract extends DbRecord {
    public String contractId;
    public String activityId;
    public String clientId;
    public int active;
    public Date stateDate;

    @Override public final String getTableName() { return "ActivityContract"; }
    /**
     * The contract's own Id column, not the inherited rowId, serves as the string id.
     */
    @Override public final String getStringId() { return this.contractId; }
    @Override public final boolean hasStringId() { return false; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.contractId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.activityId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Activity"));
        this.clientId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Client"));
        this.active = CursorAccessors.getInt(cursor, "Active");
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.contractId);
        values.put("FK_Activity", this.activityId);
        values.put("FK_Client", this.clientId);
        values.put("Active", Float.valueOf(this.active));
        putDate(values, "StateDate", this.stateDate);
    }
}
