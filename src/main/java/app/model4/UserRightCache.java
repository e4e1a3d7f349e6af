/*
 * Caches a list of right names for one id. fillValues packs the list into the text Data column as
 * a count followed by var strings. bindCursor clears the list and rebuilds it from that column.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.IOException;
import java.util.ArrayList;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

public class UserRightCache extends DbRecord {

	public String id;
	public final ArrayList<String> rights = new ArrayList<>();

	// db:

	@Override
	public final String getTableName() {
		return "UserRightCache";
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

		ByteWriter w = new ByteWriter();
		// The count is written even for an empty list, so no rights still produces an encoded
		// count of 0.
		w.writeUnsignedVarInt(rights.size());
		for (String s : rights) {
			w.writeVarString(s);
		}

		values.put("Data", w.toBase64());
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		this.id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
		String data = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));

		rights.clear();
		ByteReader r = new ByteReader(data);
		if (r.hasRemaining()) {
			// A read failure partway through keeps the rights read so far and drops the rest
			// without reporting it.
			try {
				for (int i = 0, count = r.readUnsignedVarInt(); i < count; ++i) {
					rights.add(r.readVarString());
				}
			} catch (IOException e) {
			}
		}
	}

}
