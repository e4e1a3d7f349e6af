/*
 * Keeps one ExternalEvent row as a KeyedRecord. The base class owns the key, while readFields and
 * writeFields move the event type, UTC date, user key and comment through the inherited read
 * helpers and ContentValues.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class ExternalEvent extends KeyedRecord {
    public String eventType;
    public Date dateUtc;
    public String fkUser;
    public String comment;

    public ExternalEvent() {
    }

    /**
     * Passes the key to KeyedRecord. The no-argument constructor leaves the key to the base
     * default.
     */
    public ExternalEvent(String key) {
        super(key);
    }

    @Override
    public final void readFields(Cursor c) {
        this.eventType = readString(c, "EventType");
        this.dateUtc = readDate(c, "DateUTC");
        this.fkUser = readString(c, "FK_User");
        this.comment = readString(c, "Comment");
    }

    @Override
    public final void writeFields(ContentValues values) {
        values.put("EventType", eventType);
        putDate(values, "DateUTC", dateUtc);
        values.put("FK_User", fkUser);
        values.put("Comment", comment);
    }

    @Override
    public final String getTableName() {
        return "ExternalEvent";
    }
}
