/*
 * Maps a FleetVehicleReport row, which holds plain columns plus two packed ones. ExteriorSketch
 * stores the sketch bitmap as Base64 PNG text, and Data stores reportItems as a Base64 byte
 * stream. fillValues encodes both and bindCursor decodes them, so the layout written by one must
 * match what the other reads. Decoding problems in either packed column are swallowed, leaving a
 * null sketch or only the items read before the failure.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.BitmapUtils;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

public class FleetVehicleReport extends DbRecord {

	public long templateId;
	public String userId;
	public Long fleetVehicleId;
	public Long tripId;
	public int reason;
	public Date date;
	public Integer mileage;
	public Integer gasLevel;
	public Integer status;
	public String comment;
	public Bitmap exteriorSketch;
	/**
	 * Raw map from item key to ReportItem. fillValues casts each key to String and each value to
	 * ReportItem, so any other type throws ClassCastException, and a null value throws
	 * NullPointerException.
	 */
	public final HashMap reportItems = new HashMap();

	public FleetVehicleReport() {
	}

	@Override public final String getTableName() {
		return "FleetVehicleReport";
	}

	@Override public final boolean hasStringId() {
		return true;
	}

	@Override public final void fillValues(ContentValues values) {
		values.put("FleetVehicleReportTemplateID", templateId);
		values.put("UserID", userId);
		values.put("FleetVehicleID", fleetVehicleId);
		values.put("TripID", tripId);
		values.put("Reason", Float.valueOf(reason));
		DbRecord.putDate(values, "Date", date);
		values.put("Mileage", mileage);
		values.put("GasLevel", gasLevel);
		values.put("Status", status);
		values.put("Comment", comment);
		String s = null;
		// PNG is lossless, so Bitmap.compress ignores the quality of 100; when toBytes gives null,
		// the column is written as null.
		byte[] b = BitmapUtils.toBytes(exteriorSketch, Bitmap.CompressFormat.PNG, 100);
		if (b != null) {
			try {
				s = Base64.encodeToString(b, Base64.DEFAULT);
			} catch (Exception e) {
			}
		}
		values.put("ExteriorSketch", s);
		// item count, then one serialized block per report item
		ByteArrayUtils.ByteWriter w1 = new ByteArrayUtils.ByteWriter();
		HashMap ris = this.reportItems;
		w1.writeShort(ris.size());
		// HashMap order is unspecified, so blocks may be written in any order; bindCursor puts
		// items back by key, so the order does not matter.
		for (final Object o : ris.entrySet()) {
			Map.Entry ri = (Map.Entry)o;
			ByteArrayUtils.ByteWriter w2 = new ByteArrayUtils.ByteWriter();
			String k = (String)ri.getKey();
			ReportItem v = (ReportItem)ri.getValue();
			w2.writeShortString(k);
			w2.writeByte(v.intValue);
			w2.writeString(v.textValue);
			// Each item is wrapped as its own byte array so the reader can take one block at a
			// time with readBytes and parse it in a separate reader.
			w1.writeByteArray(w2.buffer.toByteArray());
		}
		s = w1.toBase64();
		values.put("Data", s);
	}

	@Override public final String getStringId() {
		return String.valueOf(rowId);
	}

	@Override public final void bindCursor(Cursor cursor) {
		templateId = CursorAccessors.getLong(cursor, "FleetVehicleReportTemplateID", 0L);
		userId = CursorAccessors.getString(cursor, cursor.getColumnIndex("UserID"));
		fleetVehicleId = CursorAccessors.getLongOrNull(cursor, "FleetVehicleID");
		tripId = CursorAccessors.getLongOrNull(cursor, "TripID");
		reason = CursorAccessors.getInt(cursor, "Reason");
		date = CursorAccessors.getDate(cursor, "Date");
		mileage = CursorAccessors.getIntOrNull(cursor, "Mileage");
		gasLevel = CursorAccessors.getIntOrNull(cursor, "GasLevel");
		status = CursorAccessors.getIntOrNull(cursor, "Status");
		comment = CursorAccessors.getString(cursor, cursor.getColumnIndex("Comment"));
		{
			String s = CursorAccessors.getString(cursor, cursor.getColumnIndex("ExteriorSketch"));
			byte[] bin = null;
			// Blank text or a Base64 decode failure leaves bin null, and decodeStream returns null
			// for bytes it cannot decode, so in each of these cases exteriorSketch ends up null.
			if (!StringUtils.isBlank(s)) {
				try {
					bin = Base64.decode(s, Base64.DEFAULT);
				} catch (Exception e) {
				}
			}
			Bitmap b = null;
			if (bin != null && bin.length > 0) {
				try {
					b = BitmapFactory.decodeStream(new ByteArrayInputStream(bin));
				} catch (Exception e) {
				}
			}
			this.exteriorSketch = b;
		}
		{
			String s = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
			HashMap ris = this.reportItems;
			// Clearing first drops items from any earlier bind, so the map holds only this row's
			// items.
			ris.clear();
			if (!StringUtils.isBlank(s)) {
				// Any exception stops the parsing; items already put stay in the map, and the rest
				// are lost.
				try {
					ByteArrayUtils.ByteReader r = new ByteArrayUtils.ByteReader(s);
					int count = r.readShort();
					for (int i = 0; i < count; i++) {
						ByteArrayUtils.ByteReader r2 = new ByteArrayUtils.ByteReader(r.readBytes());
						final String k = r2.readShortString();
						ReportItem ri = new ReportItem(k);
						ri.intValue = r2.readByte();
						ri.textValue = r2.readString();
						ris.put(k, ri);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * One report entry; bindCursor builds each one with the same key as the map entry it is stored
	 * under.
	 */
	public static final class ReportItem {

		public final String key;
		public int intValue;
		public String textValue;

		public ReportItem(String k) {
			key = k;
		}
	}
}
