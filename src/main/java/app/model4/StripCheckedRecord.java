/*
 * Maps a StripChecked row onto KeyedRecord. FK_Round, DateUTC and Rank are plain columns, and
 * every other field is packed into one Base64 Data column. writeFields serializes those fields
 * with ByteWriter in a fixed order and readFields reads them back in that same order, so a field
 * added or moved in one method must move in the other.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;
import app.model2.Timestamp;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import app.util.TrackPoint;

import java.io.IOException;
import java.util.Date;

public class StripCheckedRecord extends KeyedRecord {
	// business fields
	public String roundId;
	public Date dateUtc;
	public int rank;
	public int variant;
	public String firstNote;
	public String secondNote;
	public String thirdNote;
	public String fourthNote;
	public String fifthNote;
	public String sixthNote;
	public String seventhNote;
	public String eighthNote;
	public TrackPoint blob;
	public boolean flagged;
	public Timestamp location;
	public Date timestamp;
	public String remark;

	public StripCheckedRecord() {
		super();
	}

	public StripCheckedRecord(String rowId) {
		super(rowId);
	}

	@Override
	public final void readFields(Cursor c) {
		this.roundId = KeyedRecord.readString(c, "FK_Round");
		this.dateUtc = KeyedRecord.readDate(c, "DateUTC");
		this.rank = KeyedRecord.readInt(c, "Rank");
		ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(KeyedRecord.readString(c, "Data"));
		try {
			// An empty Data value leaves all packed fields at their current values; an IOException
			// part way stops reading and keeps the fields decoded before it.
			if (reader.hasRemaining()) {
				this.variant = reader.readVarInt();
				this.firstNote = reader.readVarString();
				this.secondNote = reader.readVarString();
				this.thirdNote = reader.readVarString();
				this.fourthNote = reader.readVarString();
				this.fifthNote = reader.readVarString();
				this.sixthNote = reader.readVarString();
				this.seventhNote = reader.readVarString();
				this.eighthNote = reader.readVarString();
				this.blob = TrackPoint.decode(reader.readVarBytes());
				this.flagged = reader.readBoolean();
				{
					Timestamp subLocation;
					// The location travels as its own byte array: a non-empty array gives a
					// Timestamp whose date is read from it, and an empty one gives null.
					byte[] bytes = reader.readVarBytes();
					ByteArrayUtils.ByteReader subReader = new ByteArrayUtils.ByteReader(bytes);
					if (subReader.hasRemaining()) {
						subLocation = new Timestamp();
						try {
							subLocation.date = subReader.readDate();
						} catch (IOException e) {
						}
					} else {
						subLocation = null;
					}
					this.location = subLocation;
				}
				this.timestamp = reader.readDate();
				this.remark = reader.readVarString();
			}
		} catch (IOException e) {
		}
	}

	@Override
	public final void writeFields(ContentValues values) {
		try {
			values.put("FK_Round", this.roundId);
			KeyedRecord.putDate(values, "DateUTC", this.dateUtc);
			values.put("Rank", this.rank);
			ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
			writer.writeVarInt(this.variant);
			writer.writeVarString(this.firstNote);
			writer.writeVarString(this.secondNote);
			writer.writeVarString(this.thirdNote);
			writer.writeVarString(this.fourthNote);
			writer.writeVarString(this.fifthNote);
			writer.writeVarString(this.sixthNote);
			writer.writeVarString(this.seventhNote);
			writer.writeVarString(this.eighthNote);
			writer.writeVarBytes((this.blob != null) ? this.blob.encode() : null);
			// The flag takes a single byte, 1 or 0, which readFields reads back with readBoolean.
			writer.writeByte(this.flagged ? 1 : 0);
			{
				Timestamp subLocation = this.location;
				byte[] subBytes;
				if (subLocation != null) {
					ByteArrayUtils.ByteWriter.BufferedByteStream bufferedStream = new ByteArrayUtils.ByteWriter.BufferedByteStream();
					long timestamp = StringUtils.toEpochMillis(subLocation.date);
					// sign-magnitude varint: low 6 bits plus sign bit first, then 7-bit groups
					int signBit;
					// A negative value is negated and marked with 0x40 in the first byte, so 5
					// becomes the single byte 0x05 and -5 becomes 0x45.
					if (timestamp < 0L) {
						timestamp = -timestamp;
						signBit = 64;
					} else {
						signBit = 0;
					}
					byte current = (byte) ((timestamp & 0x3fL) | signBit);
					int shift = 6;
					// Each pass shifts off the bits already taken (6 the first time, 7 after),
					// writes the previous byte with 0x80 set to show that more follow, and keeps
					// the next 7 bits. For example, 100 gives 0xA4 then 0x01, since 100 & 0x3f is
					// 36 and 100 >> 6 is 1.
					while (true) {
						timestamp >>= shift;
						if (timestamp <= 0L) {
							break;
						}
						bufferedStream.write((byte) (current | 0x80));
						current = (byte) (timestamp & 0x7fL);
						shift = 7;
					}
					bufferedStream.write(current);
					subBytes = bufferedStream.toByteArray();
				} else {
					subBytes = null;
				}
				writer.writeVarBytes(subBytes);
			}
			writer.writeDate(this.timestamp);
			writer.writeVarString(this.remark);
			values.put("Data", writer.toBase64());
		} catch (Throwable th) {
			// Any throwable, checked or not, passes out unchanged through rethrowUnchecked, so
			// callers see the original exception rather than a wrapper.
			throw rethrowUnchecked(th);
		}
	}

	@Override
	public final String getTableName() {
		return "StripChecked";
	}

	/**
	 * Erasure turns the cast to T into a no-op, which lets a checked throwable be thrown without a
	 * throws clause; the RuntimeException return type only lets callers write throw in front.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
		throw (T) th;
	}
}
