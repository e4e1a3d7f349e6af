/*
 * Stores an assignable user's Id and Login together with a password Snapshot serialized into the
 * single PasswordBag text column. fillValues packs the Snapshot fields in a fixed order (id, data,
 * flagged, hash, revision, created date) and Base64-encodes the bytes. bindCursor reads them back
 * through a ByteReader in exactly that order, so any change to one sequence must be mirrored in
 * the other.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import java.io.IOException;
import java.util.Date;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.Snapshot;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

public class AssignableUser extends DbRecord {
    public String userId;
    public String login;
    public Snapshot passwordBag;
    public Date stateDate;

    @Override public final String getTableName() { return "AssignableUser"; }
    @Override public final String getStringId() { return this.userId; }
    @Override public final boolean hasStringId() { return false; }

    @Override
    public final void bindCursor(Cursor cursor) {
        this.userId = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        this.login = CursorAccessors.getString(cursor, cursor.getColumnIndex("Login"));

        // A partially read bag is kept; an undecodable one is dropped.
        String passwordBagValue = CursorAccessors.getString(cursor, cursor.getColumnIndex("PasswordBag"));
        // Stays null when StringUtils.isEmpty reports the column value empty, so a missing bag
        // reads back as no Snapshot at all.
        Snapshot passwordBag = null;
        if (!StringUtils.isEmpty(passwordBagValue)) {
            Snapshot s = new Snapshot();
            try {
                ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(passwordBagValue);
                s.id = reader.readVarInt();
                s.data = reader.readVarBytes();
                // flagged is read as a single boolean because fillValues writes it as one byte, 1
                // for true and 0 for false.
                s.flagged = reader.readBoolean();
                s.hash = reader.readVarBytes();
                s.revision = reader.readUnsignedVarInt();
                s.createdDate = StringUtils.toDate(reader.readVarInt());
                passwordBag = s;
            } catch (IOException ignored) {
                passwordBag = s;
            } catch (IllegalArgumentException ignored) {
            }
        }
        this.passwordBag = passwordBag;
        this.stateDate = CursorAccessors.getDate(cursor, "StateDate");
    }

    @Override
    public final void fillValues(ContentValues values) {
        values.put("Id", this.userId);
        values.put("Login", this.login);

        String passwordBagValue = null;
        Snapshot s = this.passwordBag;
        if (s != null) {
            ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
            writer.writeVarInt(s.id);
            writer.writeVarBytes(s.data);
            writer.writeByte(s.flagged ? 1 : 0);
            writer.writeVarBytes(s.hash);
            int i = s.revision;
            // Revisions of zero or below are stored as 1, e.g. a revision of 0 or -5 reads back as
            // 1, so a written bag always carries a positive revision.
            if (i <= 0) {
                i = 1;
            }
            writer.writeUnsignedVarInt(i);
            writer.writeVarInt(StringUtils.toSeconds(s.createdDate));
            // Base64.DEFAULT wraps long output with line breaks.
            passwordBagValue = Base64.encodeToString(writer.buffer.toByteArray(), Base64.DEFAULT);
        }
        // A null bag puts null into PasswordBag rather than omitting the key, so an update with
        // these values sets the column to NULL.
        values.put("PasswordBag", passwordBagValue);
        putDate(values, "StateDate", this.stateDate);
    }
}
