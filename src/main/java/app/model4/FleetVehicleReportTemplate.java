/*
 * Maps a FleetVehicleReportTemplate row. Besides plain columns, its Data column carries a Base64
 * payload whose layout depends on type. fillValues packs data only when type is 1 and otherwise
 * stores Data as null, and bindCursor unpacks it only for type 1.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

public class FleetVehicleReportTemplate extends DbRecord {

	public long id;
	public int type;
	public String exteriorCheckPictureUrl;
	public boolean active;
	public String data;
	public Date stateDate;

	@Override public final String getTableName() {
		return "FleetVehicleReportTemplate";
	}

	@Override public final boolean hasStringId() {
		return true;
	}

	@Override public final void fillValues(ContentValues values) {
		try {
			values.put("Id", id);
			values.put("Type", Float.valueOf(type));
			values.put("ExteriorCheckPictureURL", exteriorCheckPictureUrl);
			DbRecord.putBoolean(values, "Active", active);
			DbRecord.putDate(values, "StateDate", stateDate);

			// type 1 stores a length-prefixed string of at most 255 bytes
			ByteArrayUtils.ByteWriter.BufferedByteStream bw = new ByteArrayUtils.ByteWriter.BufferedByteStream();
			if (type == 1) {
				// Bytes past 255 are cut because the length must fit in one byte; for example, a
				// 300-byte string is stored as its first 255 bytes behind the length byte 0xFF.
				byte[] bin = StringUtils.toBytes(data);
				int len = bin.length;
				if (len > 255) {
					len = 255;
				}
				bw.write(len & 0xff);
				bw.write(bin, 0, len);
			}

			// When nothing was written, out is empty and Data is stored as null rather than as an
			// empty string.
			byte[] out = bw.toByteArray();
			String s = null;
			if (out != null && out.length > 0) {
				s = Base64.encodeToString(out, Base64.DEFAULT);
			}
			values.put("Data", s);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override public final void bindCursor(Cursor cursor) {
		id = CursorAccessors.getLong(cursor, "Id", 0L);
		// type must be read before Data, because the Data branch below depends on it.
		type = CursorAccessors.getInt(cursor, "Type");
		exteriorCheckPictureUrl = CursorAccessors.getString(cursor, cursor.getColumnIndex("ExteriorCheckPictureURL"));
		active = CursorAccessors.getInt(cursor, "Active") != 0;
		stateDate = CursorAccessors.getDate(cursor, "StateDate");
		{
			String s = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
			if (!StringUtils.isBlank(s)) {
				try {
					ByteArrayUtils.ByteReader r = new ByteArrayUtils.ByteReader(s);
					if (type == 1) {
						data = r.readShortString();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override public final String getStringId() {
		return String.valueOf(rowId);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
