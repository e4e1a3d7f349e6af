/*
 * Maps a Round row to fields and back: a course id, start and end dates, an optional incomplete
 * reason with its justification, ended and on-hold flags, and a server id. readFields and
 * writeFields use matching column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

public class Round extends KeyedRecord {

	public String courseId;
	public Date startDate;
	public Date endDate;
	public Integer incompleteReason;
	public String justifyReason;
	public boolean isEnded;
	public boolean isOnHold;
	public String serverId;

	public Round() {
	}

	@Override public final void readFields(Cursor cursor) {
		courseId = KeyedRecord.readString(cursor, "FK_Course");
		startDate = KeyedRecord.readDate(cursor, "StartDate");
		endDate = KeyedRecord.readDate(cursor, "EndDate");
		// incompleteReason is an Integer read with readInteger, so a round with no reason can hold
		// null here.
		incompleteReason = KeyedRecord.readInteger(cursor, "IncompleteReason");
		justifyReason = KeyedRecord.readString(cursor, "JustifyReason");
		isEnded = KeyedRecord.readBoolean(cursor, "IsEnded");
		isOnHold = KeyedRecord.readBoolean(cursor, "IsOnHold");
		serverId = KeyedRecord.readString(cursor, "ServerId");
	}

	@Override public final void writeFields(ContentValues values) {
		values.put("FK_Course", courseId);
		KeyedRecord.putDate(values, "StartDate", startDate);
		KeyedRecord.putDate(values, "EndDate", endDate);
		values.put("IncompleteReason", incompleteReason);
		values.put("JustifyReason", justifyReason);
		// The flags are written here as 1 or 0 by hand but read back through
		// KeyedRecord.readBoolean, so both sides must agree on that encoding.
		values.put("IsEnded", isEnded ? 1 : 0);
		values.put("IsOnHold", isOnHold ? 1 : 0);
		values.put("ServerId", serverId);
	}

	@Override public final String getTableName() {
		return "Round";
	}

	public Round(String s) {
		super(s);
	}

}
