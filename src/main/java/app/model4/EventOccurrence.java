/*
 * Holds one occurrence of an event. It keeps the start and end dates, the users who started and
 * ended it, and keys to its event, location, round and task step, plus extra text, two integer
 * state flags and a server id. KeyedRecord provides the key and declares readFields, which loads
 * the twelve columns, and writeFields, which stores them. Both use the same column names, so
 * adding a column means editing both.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

public class EventOccurrence extends KeyedRecord {
    public Date startDateUtc;
    public Date endDateUtc;
    public String startUserId;
    public String eventId;
    public String endUserId;
    public String geoLocationId;
    public String roundId;
    public String taskStepId;
    public String extraData;
    public int isClosed;
    public int isValidated;
    public String serverId;

    public EventOccurrence() {
    }

    public EventOccurrence(String id) {
        super(id);
    }

    @Override public final String getTableName() { return "EventOccurrence"; }

    @Override
    public final void readFields(Cursor cursor) {
        // Dates are read with readDate and written with putDate, so both directions rely on the
        // same inherited helper pair.
        this.startDateUtc = readDate(cursor, "StartDateUTC");
        this.endDateUtc = readDate(cursor, "EndDateUTC");
        this.startUserId = readString(cursor, "FK_StartUser");
        this.eventId = readString(cursor, "FK_Event");
        this.endUserId = readString(cursor, "FK_EndUser");
        this.geoLocationId = readString(cursor, "FK_GeoLocation");
        this.roundId = readString(cursor, "FK_Round");
        this.taskStepId = readString(cursor, "FK_TaskStep");
        this.extraData = readString(cursor, "ExtraData");
        this.isClosed = readInt(cursor, "IsClosed");
        this.isValidated = readInt(cursor, "IsValidated");
        this.serverId = readString(cursor, "ServerId");
    }

    @Override
    public final void writeFields(ContentValues values) {
        putDate(values, "StartDateUTC", this.startDateUtc);
        putDate(values, "EndDateUTC", this.endDateUtc);
        values.put("FK_StartUser", this.startUserId);
        values.put("FK_Event", this.eventId);
        values.put("FK_EndUser", this.endUserId);
        values.put("FK_GeoLocation", this.geoLocationId);
        values.put("FK_Round", this.roundId);
        values.put("FK_TaskStep", this.taskStepId);
        values.put("ExtraData", this.extraData);
        // The closed and validated flags stay plain ints and are written as Integer values, not
        // through putBoolean.
        values.put("IsClosed", Integer.valueOf(this.isClosed));
        values.put("IsValidated", Integer.valueOf(this.isValidated));
        values.put("ServerId", this.serverId);
    }
}
