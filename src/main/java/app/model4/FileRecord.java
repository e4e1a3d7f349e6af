/*
 * Maps a row of the File table, holding a file's name, server URL, type, related object and data.
 * An extra Extra column packs extraFlag into a one-byte blob stored as Base64 text. writeFields
 * builds that blob and readFields unpacks it, so the two must agree on its byte layout.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.IOException;

import app.db.KeyedRecord;
import app.util.ByteArrayUtils;

public class FileRecord extends KeyedRecord {

	public String filename;
	public String serverUrl;
	public int type;
	public String relatedObjectId;
	public String relatedObjectType;
	public String fileData;
	public boolean extraFlag;

	public FileRecord() {
	}

	@Override public final void readFields(Cursor cursor) {
		filename = KeyedRecord.readString(cursor, "Filename");
		serverUrl = KeyedRecord.readString(cursor, "ServerUrl");
		type = KeyedRecord.readInt(cursor, "Type");
		relatedObjectId = KeyedRecord.readString(cursor, "FK_RelatedObject");
		relatedObjectType = KeyedRecord.readString(cursor, "RelatedObjectType");
		fileData = KeyedRecord.readString(cursor, "FileData");
		// Extra holds the Base64 text written by writeFields. When the reader reports nothing
		// remaining, extraFlag keeps its current value, and a failed read is ignored in the same
		// way.
		String extraCol = KeyedRecord.readString(cursor, "Extra");
		ByteArrayUtils.ByteReader r = new ByteArrayUtils.ByteReader(extraCol);
		if (r.hasRemaining()) {
			try {
				extraFlag = r.readBoolean();
			} catch (IOException e) {
			}
		}
	}

	@Override public final void writeFields(ContentValues values) {
		try {
			values.put("Filename", filename);
			values.put("ServerUrl", serverUrl);
			values.put("Type", type);
			values.put("FK_RelatedObject", relatedObjectId);
			values.put("RelatedObjectType", relatedObjectType);
			values.put("FileData", fileData);
			ByteArrayUtils.ByteWriter.BufferedByteStream w = new ByteArrayUtils.ByteWriter.BufferedByteStream();
			// The flag becomes one byte, 1 or 0; for true, that byte encodes to "AQ==" followed by
			// the newline that Base64.DEFAULT adds.
			w.write((extraFlag ? 1 : 0) & 0xff);
			byte[] bin = w.toByteArray();
			String v = bin != null && bin.length > 0 ? Base64.encodeToString(bin, Base64.DEFAULT) : null;
			values.put("Extra", v);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override public final String getTableName() {
		return "File";
	}

	public FileRecord(String s) {
		super(s);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
