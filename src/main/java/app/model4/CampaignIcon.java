/*
 * Stores a named icon, given by a picture URL, as one row of the CampaignIcon table. fillValues
 * and bindCursor mirror each other over the same five columns.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignIcon extends DbRecord {

	public String id;
	public String name;
	public String pictureUrl;
	public boolean active;
	public Date stateDate;

	// db:

	@Override
	public final String getTableName() {
		return "CampaignIcon";
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		// Returns the id field, the same value that fillValues writes to the Id column.
		return id;
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("Name", name);
		values.put("PictureUrl", pictureUrl);
		putBoolean(values, "Active", active);
		putDate(values, "StateDate", stateDate);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		this.pictureUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("PictureUrl"));
		// Only a stored 0 yields false; any other integer reads as active.
		this.active = CursorAccessors.getInt(cursor, "Active") != 0;
		this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

}
