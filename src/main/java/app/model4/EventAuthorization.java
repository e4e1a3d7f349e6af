/*
 * Maps one permission row: an event foreign key, an access level, an object id and four yes/no
 * flags. Flags are written with putBoolean and read back by testing the stored integer against
 * zero. Identity is the inherited rowId as text.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class EventAuthorization extends DbRecord {
	public String	event;
	public int		accessLevel;
	public String objectId;
	public boolean	canView;
	public boolean	canStart;
	public boolean	canUpdate;
	public boolean	canClose;

	public EventAuthorization() {
		
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("FK_Event", event);
		// accessLevel goes in as a Float, so 3 is stored as 3.0, and bindCursor reads it with
		// getInt.
		values.put("AccessLevel", Float.valueOf(accessLevel));
		values.put("ObjectID", objectId);
		DbRecord.putBoolean(values, "CanView", canView);
		DbRecord.putBoolean(values, "CanStart", canStart);
		DbRecord.putBoolean(values, "CanUpdate", canUpdate);
		DbRecord.putBoolean(values, "CanClose", canClose);
	}

	@Override
	public final String getTableName() {
		return "EventAuthorization";
	}

	@Override
	public final String getStringId() {
		return String.valueOf(rowId);
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final void bindCursor(Cursor c) {
		event = CursorAccessors.getString(c, c.getColumnIndex("FK_Event"));
		accessLevel = CursorAccessors.getInt(c, "AccessLevel");
		objectId = CursorAccessors.getString(c, c.getColumnIndex("ObjectID"));
		// Any nonzero value counts as true, so 1 gives true and 0 gives false; the same test
		// applies to the three flags below.
		canView = CursorAccessors.getInt(c, "CanView") != 0;
		canStart = CursorAccessors.getInt(c, "CanStart") != 0;
		canUpdate = CursorAccessors.getInt(c, "CanUpdate") != 0;
		canClose = CursorAccessors.getInt(c, "CanClose") != 0;
	}
}
