/*
 * Maps one row of the BunchEvent table to public fields and back. bindCursor fills the fields from
 * a cursor row by column name, and fillValues writes them into ContentValues under the same column
 * names. Dates go through the DbRecord date helpers, and flags are written by putBoolean and read
 * back as integers.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.ByteArrayUtils;

import java.io.IOException;
import java.util.Date;

public class BunchEventRecord extends DbRecord {
	public String eventId;
	public String bunchId;
	public String takerPersonId;
	public String takerUserId;
	public Date startDate;
	public Date endDate;
	public boolean locallyCreated;
	public Long takerPersonAddedId;
	public boolean lost;
	public boolean longLoan;
	public String serverId;

	public BunchEventRecord() {
		super();
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.eventId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.bunchId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Bunch"));
		this.takerPersonId = CursorAccessors.getString(cursor, cursor.getColumnIndex("TakerPersonID"));
		this.takerUserId = CursorAccessors.getString(cursor, cursor.getColumnIndex("TakerUserID"));
		this.startDate = CursorAccessors.getDate(cursor, "StartDate");
		this.endDate = CursorAccessors.getDate(cursor, "EndDate");
		// Any nonzero stored integer reads as true, so 1 and 2 both give true and only 0 gives
		// false.
		this.locallyCreated = CursorAccessors.getInt(cursor, "IsLocallyCreated") != 0;
		// Kept as a Long so that a NULL column can stay null instead of becoming 0.
		this.takerPersonAddedId = CursorAccessors.getLongOrNull(cursor, "TakerPersonAddedID");
		this.lost = CursorAccessors.getInt(cursor, "Lost") != 0;
		this.longLoan = CursorAccessors.getInt(cursor, "LongLoan") != 0;
		this.serverId = CursorAccessors.getString(cursor, cursor.getColumnIndex("ServerID"));
		{
			// The Data column is read as text and handed to ByteReader; a read error is caught, so
			// the fields bound above stay set.
			String str = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
			ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(str);
			try {
				if (reader.hasRemaining()) {
					reader.readBoolean();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", this.eventId);
		values.put("FK_Bunch", this.bunchId);
		values.put("TakerPersonID", this.takerPersonId);
		values.put("TakerUserID", this.takerUserId);
		DbRecord.putDate(values, "StartDate", this.startDate);
		DbRecord.putDate(values, "EndDate", this.endDate);
		DbRecord.putBoolean(values, "IsLocallyCreated", this.locallyCreated);
		values.put("TakerPersonAddedID", this.takerPersonAddedId);
		DbRecord.putBoolean(values, "Lost", this.lost);
		DbRecord.putBoolean(values, "LongLoan", this.longLoan);
		values.put("ServerID", this.serverId);
		byte[] bytes = new ByteArrayUtils.ByteWriter.BufferedByteStream().toByteArray();
		// Data is stored as Base64 text made with Base64.DEFAULT, or as SQL NULL when the stream
		// gives a null or zero-length array.
		values.put("Data", (bytes != null && bytes.length > 0) ? Base64.encodeToString(bytes, Base64.DEFAULT) : null);
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return this.eventId;
	}

	@Override
	public final String getTableName() {
		return "BunchEvent";
	}
}
