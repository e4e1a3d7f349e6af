/*
 * Stores one FieldCheck row as a KeyedRecord. It holds scheduled and real UTC dates, a comment, an
 * unscheduled flag, and keys for its check list, supervisor, officer and guardroom. readFields and
 * writeFields map these columns by name, and the record key stays with the base class.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class FieldCheck extends KeyedRecord {
    public Date scheduledDateUtc;
    public String fieldCheckListId;
    public String supervisorId;
    public Date realDateUtc;
    public String comment;
    public String officerId;
    public String guardroomId;
    public boolean isUnscheduled;

    public FieldCheck() {
    }

    public FieldCheck(String key) {
        super(key);
    }

    @Override
    public final void readFields(Cursor c) {
        this.scheduledDateUtc = readDate(c, "ScheduledDateUTC");
        this.fieldCheckListId = readString(c, "FK_FieldCheckList");
        this.supervisorId = readString(c, "FK_Supervisor");
        this.realDateUtc = readDate(c, "RealDateUTC");
        this.comment = readString(c, "Comment");
        this.officerId = readString(c, "FK_Officer");
        this.guardroomId = readString(c, "FK_Guardroom");
        this.isUnscheduled = readBoolean(c, "IsUnscheduled");
    }

    @Override
    public final void writeFields(ContentValues values) {
        putDate(values, "ScheduledDateUTC", scheduledDateUtc);
        values.put("FK_FieldCheckList", fieldCheckListId);
        values.put("FK_Supervisor", supervisorId);
        putDate(values, "RealDateUTC", realDateUtc);
        values.put("Comment", comment);
        values.put("FK_Officer", officerId);
        values.put("FK_Guardroom", guardroomId);
        // Written directly as 1 or 0 instead of through putBoolean, and read back with
        // readBoolean. The stored value therefore has to stay an integer flag.
        values.put("IsUnscheduled", isUnscheduled ? 1 : 0);
    }

    @Override
    public final String getTableName() {
        return "FieldCheck";
    }
}
