/*
 * Maps a Strip row onto DbRecord: seven columns map one to one, and the extra values are packed
 * into a single Base64 Extra column. fillValues writes five strings, the encoded TrackPoint, a
 * nullable double and a nullable int with ByteWriter, and bindCursor reads them back in the same
 * order. Both sequences must change together.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.ByteArrayUtils;
import app.util.TrackPoint;

import java.io.IOException;
import java.util.Date;

public class StripRecord extends DbRecord {
	// business fields
	public String stripId;
	public String reference;
	public String technology;
	public String stripType;
	public String objectId;
	public int rank;
	public Date stateDate;
	public String extraOne;
	public String extraTwo;
	public String extraThree;
	public String extraFour;
	public String extraFive;
	public TrackPoint extraBlob;
	public Double extraDouble;
	public Integer extraInteger;

	public StripRecord() {
		super();
	}

	@Override
	public final void fillValues(ContentValues values) {
		values.put("Id", this.stripId);
		values.put("Reference", this.reference);
		values.put("Technology", this.technology);
		values.put("Type", this.stripType);
		values.put("ObjectID", this.objectId);
		// Rank is stored as a Float and read back by getInt in bindCursor, so a rank of 7 is
		// written as 7.0.
		values.put("Rank", Float.valueOf(this.rank));
		DbRecord.putDate(values, "StateDate", this.stateDate);
		ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
		writer.writeVarString(this.extraOne);
		writer.writeVarString(this.extraTwo);
		writer.writeVarString(this.extraThree);
		writer.writeVarString(this.extraFour);
		writer.writeVarString(this.extraFive);
		{
			TrackPoint subValue = this.extraBlob;
			// A missing TrackPoint passes null to writeVarBytes instead of calling encode.
			writer.writeVarBytes((subValue != null) ? subValue.encode() : null);
		}
		writer.writeDoubleObject(this.extraDouble);
		writer.writeNullableInt(this.extraInteger);
		values.put("Extra", writer.toBase64());
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.stripId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		this.reference = CursorAccessors.getString(cursor, cursor.getColumnIndex("Reference"));
		this.technology = CursorAccessors.getString(cursor, cursor.getColumnIndex("Technology"));
		this.stripType = CursorAccessors.getString(cursor, cursor.getColumnIndex("Type"));
		this.objectId = CursorAccessors.getString(cursor, cursor.getColumnIndex("ObjectID"));
		this.rank = CursorAccessors.getInt(cursor, "Rank");
		this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
		{
			String str = CursorAccessors.getString(cursor, cursor.getColumnIndex("Extra"));
			ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(str);
			try {
				// When the Extra text gives no bytes, the extra fields keep their current values;
				// an IOException stops decoding and keeps what was read before it.
				if (reader.hasRemaining()) {
					this.extraOne = reader.readVarString();
					this.extraTwo = reader.readVarString();
					this.extraThree = reader.readVarString();
					this.extraFour = reader.readVarString();
					this.extraFive = reader.readVarString();
					// These reads follow the order in which fillValues wrote: the blob bytes, then
					// the double, then the int.
					this.extraBlob = TrackPoint.decode(reader.readVarBytes());
					this.extraDouble = reader.readNullableDouble();
					this.extraInteger = reader.readNullableInt();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public final boolean hasStringId() {
		return false;
	}

	@Override
	public final String getStringId() {
		return this.stripId;
	}

	@Override
	public final String getTableName() {
		return "Strip";
	}
}
