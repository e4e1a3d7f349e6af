/*
 * Maps one row of the AWSFile table to fields and back. readFields copies the three text columns
 * and restores extraFlag from the Extra column. writeFields stores the same columns and packs
 * extraFlag into bytes that go into Extra as Base64 text. The keyed constructor hands its key to
 * KeyedRecord.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.db.KeyedRecord;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

import java.io.IOException;

public class AWSFile extends KeyedRecord {
	/**
	 * Local file name.
	 */
	public String localeFilename;
	/**
	 * The name used on AWS.
	 */
	public String awsFilename;
	/**
	 * The type of the file.
	 */
	public String	type;
	
	public boolean extraFlag;

	public AWSFile() {}

	@Override
	public final void readFields(Cursor c) {
		this.localeFilename = readString(c, "LocaleFilename");
		this.awsFilename = readString(c, "AWSFilename");
		this.type = readString(c, "Type");
		
		// Extra carries extraFlag; if the reader has no bytes left, the flag keeps its current
		// value, which is false on a new object.
		final String extra = readString(c, "Extra");
		final ByteReader r = new ByteReader(extra);
		if (r.hasRemaining())
			try {
				this.extraFlag = r.readBoolean();
			} catch (IOException ioe) {
				// unreadable extra data keeps the default flag
			}
	}

	@Override
	public final void writeFields(ContentValues values) {
		values.put("LocaleFilename", this.localeFilename);
		values.put("AWSFilename", this.awsFilename);
		values.put("Type", this.type);
		
		try {
			final ByteWriter stream = new ByteWriter();
			// One byte, 1 for true and 0 for false, is the whole Extra payload.
			stream.writeByte(this.extraFlag ? 1 : 0);

			final byte[] bytes = stream.buffer.toByteArray();
			if (bytes == null || 0 >= bytes.length)
				values.put("Extra", (String)null);
			else
				values.put("Extra", Base64.encodeToString(bytes, Base64.DEFAULT));
			
		} catch (Throwable t) {
			// sneakyThrow never returns, so any failure reaches the caller unchanged; the throw
			// keyword only marks the branch as ended for the compiler.
			throw sneakyThrow(t);
		}
	}

	@Override
	public final String getTableName() {
		return "AWSFile";
	}

	public AWSFile(String key) {
		super(key);
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
