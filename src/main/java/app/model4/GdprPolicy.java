/*
 * Maps a GdprPolicy row for a language and region. The compressedHtml bytes are stored as text in
 * the CompressedHtml column, so StringUtils.bytesToString on write and stringToBytes on read must
 * be inverses for the bytes to survive a round trip.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.StringUtils;

public class GdprPolicy extends DbRecord {

	public String language;
	public String region;
	public byte[] compressedHtml;
	public Date stateDate;

	@Override public final String getTableName() {
		return "GdprPolicy";
	}

	@Override public final boolean hasStringId() {
		return true;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("Language", language);
		values.put("Region", region);
		values.put("CompressedHtml", StringUtils.bytesToString(compressedHtml));
		DbRecord.putDate(values, "StateDate", stateDate);
	}

	@Override public final void bindCursor(Cursor cursor) {
		language = CursorAccessors.getString(cursor, cursor.getColumnIndex("Language"));
		region = CursorAccessors.getString(cursor, cursor.getColumnIndex("Region"));
		compressedHtml = StringUtils.stringToBytes(CursorAccessors.getString(cursor, cursor.getColumnIndex("CompressedHtml")));
		stateDate = CursorAccessors.getDate(cursor, "StateDate");
	}

	@Override public final String getStringId() {
		// This table has no Id column, so the inherited rowId, as text, serves as the string id.
		return String.valueOf(rowId);
	}
}
