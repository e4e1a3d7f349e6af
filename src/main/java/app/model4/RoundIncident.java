/*
 * Maps a RoundIncident row, a named incident with a priority, a report-requested value, a usage
 * count and a state date; readFields and writeFields use the same five column names.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.KeyedRecord;

public class RoundIncident extends KeyedRecord {

	public int reportRequested;
	public String name;
	public String priority;
	public int lastUsageCount;
	public Date stateDate;

	public RoundIncident() {
	}

	@Override public final void readFields(Cursor cursor) {
		// ReportRequested is kept as an int, not a boolean, so whatever integer the column holds
		// passes through unchanged.
		reportRequested = KeyedRecord.readInt(cursor, "ReportRequested");
		name = KeyedRecord.readString(cursor, "Name");
		priority = KeyedRecord.readString(cursor, "Priority");
		lastUsageCount = KeyedRecord.readInt(cursor, "LastUsageCount");
		stateDate = KeyedRecord.readDate(cursor, "StateDate");
	}

	@Override public final void writeFields(ContentValues values) {
		values.put("ReportRequested", reportRequested);
		values.put("Name", name);
		values.put("Priority", priority);
		values.put("LastUsageCount", lastUsageCount);
		KeyedRecord.putDate(values, "StateDate", stateDate);
	}

	@Override public final String getTableName() {
		return "RoundIncident";
	}

	public RoundIncident(String s) {
		super(s);
	}

}
