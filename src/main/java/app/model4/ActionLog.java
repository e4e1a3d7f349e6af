package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

import java.util.Date;

/**
 * Log row keyed by its own Id column, which getStringId returns. The server-side id is kept apart
 * in ServerId.
 */
public class ActionLog extends DbRecord {
	/**
	 * Identifier of the log.
	 */
	public String		logId;
	/**
	 * Identifier of the logged action.
	 */
	public String	loggedAction;
	/**
	 * The date and time at which the action started.
	 */
	public Date		startDate;
	/**
	 * The date and time at which the action ended.
	 */
	public Date		endDate;
	/**
	 * State date of the log.
	 */
	public Date		stateDate;
	/**
	 * Identifier defined on server for that log
	 */
	public String serverId;
	/**
	 * Type of the log.
	 */
	public int logType;

	public ActionLog() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", logId);
		values.put("FK_LoggedAction", loggedAction);
		DbRecord.putDate(values, "StartDate", startDate);
		DbRecord.putDate(values, "EndDate", endDate);
		DbRecord.putDate(values, "StateDate", stateDate);
		values.put("ServerId", serverId);
		// LogType is an int stored as a Float and read back with getInt. For example, type 2 is
		// put as 2.0.
		values.put("LogType", Float.valueOf(logType));
	}

	@Override
	public final String getTableName() {
		return "ActionLog";
	}

	@Override
	public final String getStringId() {
		return logId;
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final void bindCursor(Cursor c) {
		logId = CursorAccessors.getString(c, c.getColumnIndex("Id"));
		loggedAction = CursorAccessors.getString(c, c.getColumnIndex("FK_LoggedAction"));
		startDate = CursorAccessors.getDate(c, "StartDate");
		endDate = CursorAccessors.getDate(c, "EndDate");
		stateDate = CursorAccessors.getDate(c, "StateDate");
		// The column here is ServerId, unlike ServerID in ParkingViolationAdded. Each table's
		// exact spelling must be kept.
		serverId = CursorAccessors.getString(c, c.getColumnIndex("ServerId"));
		logType = CursorAccessors.getInt(c, "LogType");
	}

	public ActionLog(int i) {}
}
