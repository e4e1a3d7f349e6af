/*
 * Persists one job of a trip. Plain fields map one to one onto TripJob columns. The summary,
 * attached labels, tags, selected ids and the closed and signed-off flags are packed into a single
 * text Data column. fillValues builds that blob with ByteWriter and bindCursor unpacks it with
 * ByteReader in exactly the same field order, so any layout change must be made in both methods.
 * The static helpers encode and decode the nested lists inside the blob.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.Label;
import app.sync.LabelProvider;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import lombok.SneakyThrows;

public class TripJob extends DbRecord implements LabelProvider {

	public long id;
	public long tripId;
	public long tripContractId;
	public String name;
	public int rank;
	public String type;
	public String description;
	public String customerName;
	public String siteName;
	public String siteAddress;
	public String sitePhone;
	public Double siteLatitude;
	public Double siteLongitude;
	public String alarmCentral;
	public int alarmTypeFlags;
	public String alarmSystem;
	public String alarmLocation;
	public String alarmKeyboardLocation;
	public String alarmCodeArm;
	public String alarmCodeDisarm;
	public String alarmResetCode;
	public String alarmAccessCode;
	public Date scheduledStartDate;
	public Date scheduledEndDate;
	public Date realStartDate;
	public Date realEndDate;
	public Date lastPerformingStartDate;
	public int durationSeconds;
	public int status;
	public int scheduledOccurrenceCount;
	public int doneOccurrenceCount;
	public String alarmDescription;
	public Date alarmReceiveDate;
	public String alarmReceivedBy;
	public String summary;
	/**
	 * Stored inside Data as a counted list of per-label byte runs; only each label's text is
	 * written.
	 */
	public List<Label> attachedItems;
	public List<String> tags;
	public boolean closed;
	public boolean signedOff;
	/**
	 * Final set that bindCursor clears and refills in place, so every holder of this reference
	 * sees the loaded ids. It is stored inside the Data blob, not in its own column.
	 */
	public final HashSet<String> selectedIds = new HashSet<>();

	/**
	 * Writes the count as an unsigned varint, then each string with writeShortString; for example
	 * {"a","b"} becomes count 2 followed by the two short strings. Null or empty input returns
	 * null instead of an encoded zero count.
	 */
	public static byte[] serializeStrings(AbstractCollection<String> strings) {
		if (strings == null || strings.isEmpty()) {
			return null;
		}

		ByteWriter w = new ByteWriter();
		w.writeUnsignedVarInt(strings.size());
		for (String string : strings) {
			w.writeShortString(string);
		}

		return w.buffer.toByteArray();
	}

	/**
	 * Reverses serializeStrings by reading the count, then that many short strings. When the input
	 * has no bytes left, the result is null rather than an empty list, so callers must null-check
	 * it.
	 */
	public static ArrayList<String> deserializeStrings(byte[] bytes) throws IOException {
		ByteReader r = new ByteReader(bytes);
		ArrayList<String> strings = null;
		if (r.hasRemaining()) {
			int count = r.readUnsignedVarInt();
			strings = new ArrayList<>(count);
			for (int i = 0; i < count; ++i) {
				strings.add(r.readShortString());
			}
		}

		return strings;
	}

	/**
	 * Reads a count, then that many var-length byte runs, each holding one label's text as a var
	 * string. Runs with no bytes are skipped, so the returned list can be shorter than the count.
	 */
	public static ArrayList<Label> deserializeMaterials(byte[] bytes) throws IOException {
		ByteReader r = new ByteReader(bytes);
		ArrayList<Label> labels = null;
		if (r.hasRemaining()) {
			int count = r.readUnsignedVarInt();
			labels = new ArrayList<>(count);
			for (int i = 0; i < count; ++i) {
				byte[] labelBytes = r.readVarBytes();
				ByteReader lr = new ByteReader(labelBytes);
				Label label = null;
				if (lr.hasRemaining()) {
					label = new Label();
					// A failed text read is swallowed and the label is still added, keeping
					// whatever text a new Label starts with.
					try {
						label.text = lr.readVarString();
					} catch (IOException iex) {
					}
				}
				if (label != null) {
					labels.add(label);
				}
			}
		}

		return labels;
	}

	/**
	 * Builds the key from the numeric id; for example, id 42 gives "job_42".
	 */
	@Override
	public final String getRecordKey() {
		return "job_" + id;
	}

	// db:

	@Override
	public final String getTableName() {
		return "TripJob";
	}

	@Override
	public final boolean hasStringId() {
		return true;
	}

	@Override
	public final String getStringId() {
		return String.valueOf(rowId);
	}

	@Override
	@SneakyThrows
	public final void fillValues(ContentValues values) {
		values.put("Id", id);
		values.put("FK_Trip", tripId);
		values.put("FK_TripContract", tripContractId);
		values.put("Name", name);
		values.put("Rank", (float) rank);
		values.put("Type", type);
		values.put("Description", description);
		values.put("CustomerName", customerName);
		values.put("SiteName", siteName);
		values.put("SiteAddress", siteAddress);
		values.put("SitePhone", sitePhone);
		values.put("SiteLatitude", siteLatitude);
		values.put("SiteLongitude", siteLongitude);
		values.put("AlarmCentral", alarmCentral);
		values.put("AlarmTypeFlags", (float) alarmTypeFlags);
		values.put("AlarmSystem", alarmSystem);
		values.put("AlarmLocation", alarmLocation);
		values.put("AlarmKeyboardLocation", alarmKeyboardLocation);
		values.put("AlarmCodeArm", alarmCodeArm);
		values.put("AlarmCodeDisarm", alarmCodeDisarm);
		values.put("AlarmResetCode", alarmResetCode);
		values.put("AlarmAccessCode", alarmAccessCode);
		putDate(values, "ScheduledStartDate", scheduledStartDate);
		putDate(values, "ScheduledEndDate", scheduledEndDate);
		putDate(values, "RealStartDate", realStartDate);
		putDate(values, "RealEndDate", realEndDate);
		putDate(values, "LastPerformingStartDate", lastPerformingStartDate);
		values.put("DurationSeconds", (float) durationSeconds);
		values.put("Status", (float) status);
		values.put("ScheduledOccurrenceCount", (float) scheduledOccurrenceCount);
		values.put("DoneOccurrenceCount", (float) doneOccurrenceCount);
		values.put("AlarmDescription", alarmDescription);
		putDate(values, "AlarmReceiveDate", alarmReceiveDate);
		values.put("AlarmReceivedBy", alarmReceivedBy);

		// The blob holds, in order, summary, labels, tags, selectedIds, closed and signedOff.
		// bindCursor reads them in the same order, and any mismatch shifts every later field.
		ByteWriter w = new ByteWriter();
		w.writeVarString(summary);
		List<Label> labels = attachedItems;
		byte[] labelsBytes = null;
		if (labels != null && !labels.isEmpty()) {
			ByteWriter lw = new ByteWriter();
			lw.writeUnsignedVarInt(labels.size());
			for (Label label : labels) {
				byte[] labelBytes;
				// Each non-null label becomes its own byte run: a varint length of the text bytes,
				// then those bytes, which deserializeMaterials reads back with readVarString. A
				// null label gives a null run.
				if (label != null) {
					ByteWriter.BufferedByteStream labelStream = new ByteWriter.BufferedByteStream();
					byte[] textBytes = StringUtils.toBytes(label.text);
					int length = textBytes.length;
					if (length < 0) {
						throw new IllegalArgumentException("value must be positive");
					}
					// length prefix as a 7-bit varint, followed by the text bytes
					byte b = (byte) (length & 0x7f);
					// Emits 7 bits per byte, low bits first, and sets 0x80 on every byte except
					// the last. For example, length 300 writes 0xAC then 0x02, and length 5 writes
					// the single byte 0x05.
					for (int rest = length >> 7; rest > 0; rest >>= 7) {
						labelStream.write(b | 0x80);
						b = (byte) (rest & 0x7f);
					}
					labelStream.write(b);
					labelStream.write(textBytes, 0, length);
					labelBytes = labelStream.toByteArray();
				} else {
					labelBytes = null;
				}
				lw.writeVarBytes(labelBytes);
			}
			labelsBytes = lw.buffer.toByteArray();
		}
		w.writeVarBytes(labelsBytes);
		// The cast needs tags to be null or an AbstractCollection subclass, such as the ArrayList
		// that deserializeStrings returns; any other List type throws ClassCastException here.
		w.writeVarBytes(serializeStrings((AbstractCollection<String>) tags));
		w.writeVarBytes(serializeStrings(selectedIds));
		// Flags are single bytes, 1 for true and 0 for false, and are read back with readBoolean.
		w.writeByte(closed ? 1 : 0);
		w.writeByte(signedOff ? 1 : 0);

		values.put("Data", w.toBase64());
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getLong(cursor, "Id", 0);
		this.tripId = CursorAccessors.getLong(cursor, "FK_Trip", 0);
		this.tripContractId = CursorAccessors.getLong(cursor, "FK_TripContract", 0);
		this.name = CursorAccessors.getString(cursor, cursor.getColumnIndex("Name"));
		this.rank = CursorAccessors.getInt(cursor, "Rank");
		this.type = CursorAccessors.getString(cursor, cursor.getColumnIndex("Type"));
		this.description = CursorAccessors.getString(cursor, cursor.getColumnIndex("Description"));
		this.customerName = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("CustomerName"));
		this.siteName = CursorAccessors.getString(cursor, cursor.getColumnIndex("SiteName"));
		this.siteAddress = CursorAccessors.getString(cursor, cursor.getColumnIndex("SiteAddress"));
		this.sitePhone = CursorAccessors.getString(cursor, cursor.getColumnIndex("SitePhone"));
		// Coordinates use getDoubleOrNull, so the Double fields can hold null, which a plain
		// double could not.
		this.siteLatitude = CursorAccessors.getDoubleOrNull(cursor, "SiteLatitude");
		this.siteLongitude = CursorAccessors.getDoubleOrNull(cursor, "SiteLongitude");
		this.alarmCentral = CursorAccessors.getString(cursor, cursor.getColumnIndex("AlarmCentral"));
		this.alarmTypeFlags = CursorAccessors.getInt(cursor, "AlarmTypeFlags");
		this.alarmSystem = CursorAccessors.getString(cursor, cursor.getColumnIndex("AlarmSystem"));
		this.alarmLocation = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmLocation"));
		this.alarmKeyboardLocation = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmKeyboardLocation"));
		this.alarmCodeArm = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmCodeArm"));
		this.alarmCodeDisarm = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmCodeDisarm"));
		this.alarmResetCode = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmResetCode"));
		this.alarmAccessCode = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmAccessCode"));
		this.scheduledStartDate = CursorAccessors.getDate(cursor, "ScheduledStartDate");
		this.scheduledEndDate = CursorAccessors.getDate(cursor, "ScheduledEndDate");
		this.realStartDate = CursorAccessors.getDate(cursor, "RealStartDate");
		this.realEndDate = CursorAccessors.getDate(cursor, "RealEndDate");
		this.lastPerformingStartDate = CursorAccessors.getDate(cursor, "LastPerformingStartDate");
		this.durationSeconds = CursorAccessors.getInt(cursor, "DurationSeconds");
		this.status = CursorAccessors.getInt(cursor, "Status");
		this.scheduledOccurrenceCount = CursorAccessors.getInt(cursor, "ScheduledOccurrenceCount");
		this.doneOccurrenceCount = CursorAccessors.getInt(cursor, "DoneOccurrenceCount");
		this.alarmDescription = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmDescription"));
		this.alarmReceiveDate = CursorAccessors.getDate(cursor, "AlarmReceiveDate");
		this.alarmReceivedBy = CursorAccessors.getString(
				cursor,
				cursor.getColumnIndex("AlarmReceivedBy"));
		// The Data column is parsed inside one try block, and any exception stops parsing
		// silently. Fields already assigned keep their new values and the rest keep what this
		// object held before; for example, a failure after tags leaves closed and signedOff
		// unchanged.
		String data = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
		try {
			ByteReader r = new ByteReader(data);
			this.summary = r.readVarString();
			this.attachedItems = deserializeMaterials(r.readVarBytes());
			this.tags = deserializeStrings(r.readVarBytes());
			{
				byte[] selectedBytes = r.readVarBytes();
				// Cleared before refilling so that binding the same object to several rows in turn
				// does not merge their ids.
				selectedIds.clear();
				ArrayList<String> strings = deserializeStrings(selectedBytes);
				if (strings != null) {
					selectedIds.addAll(strings);
				}
			}
			this.closed = r.readBoolean();
			this.signedOff = r.readBoolean();
		} catch (Exception e) {
		}
	}

}
