/*
 * Holds a map image URL with its width and height as one row of the CampaignMap table, written by
 * fillValues and read back column by column by bindCursor.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;

public class CampaignMap extends DbRecord {

	public String id;
	public String imageUrl;
	public int width;
	public int height;
	public Date stateDate;

	// db:

	@Override
	public final String getTableName() {
		return "CampaignMap";
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return id;
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("ImageUrl", imageUrl);
		// The int sizes are stored as Float objects, and a float holds every int exactly only up
		// to 16777216 in magnitude, so larger values would come back rounded.
		values.put("Width", (float) width);
		values.put("Height", (float) height);
		putDate(values, "StateDate", stateDate);
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.imageUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("ImageUrl"));
		this.width = CursorAccessors.getInt(cursor, "Width");
		this.height = CursorAccessors.getInt(cursor, "Height");
		this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

}
