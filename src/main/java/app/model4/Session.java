/*
 * Maps a Session row. The id, user, guardroom and start date have their own columns, and every
 * other field is packed into one Base64 Data column. fillValues writes those fields with a
 * ByteWriter in a fixed sequence, and bindCursor reads them back with a ByteReader in exactly that
 * sequence, so the two lists must change together. The layout carries no field names or version,
 * so adding, removing or reordering a field on one side shifts every later value. Tags are stored
 * inside it as a nested byte array with their own count.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import app.db.CursorAccessors;
import app.db.DbRecord;
import app.model2.Container;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import java.util.Date;

public class Session extends DbRecord
{
    public String id;
    public Date startDate;
    public String userId;
    public String guardroomId;
    public String token;
    public String deviceId;
    public String pinCode;
    public String note;
    public boolean isRemote;
    public int timeoutSeconds;
    public boolean isPinned;
    public boolean isArchived;
    public boolean isDeleted;
    public boolean isSubmitted;
    public boolean isApproved;
    public boolean isActive;
    public boolean isPublic;

    public boolean isLocked;
    public boolean isPaused;
    public boolean isVerified;
    public boolean isReady;
    public boolean isClosed;
    public boolean isSynced;
    public boolean isMuted;
    public boolean isPrivate;
    public int retryCount;
    public boolean isHidden;
    public boolean isCancelled;
    /**
     * When parsing succeeds, bindCursor leaves tags null rather than holding an empty Container.
     */
    public Container tags;
    
    @Override
    public final String getTableName() { return "Session"; }
 
    @Override
    public final boolean hasStringId() { return false; }

    @Override
    public final String getStringId() { return id; }

    @Override
    public final void bindCursor(Cursor cursor)
    {
        id = CursorAccessors.getString(cursor, cursor.getColumnIndex("Id"));
        userId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_User"));
        guardroomId = CursorAccessors.getString(cursor, cursor.getColumnIndex("FK_Guardroom"));
        startDate = CursorAccessors.getDate(cursor, "StartDate");

        String data = CursorAccessors.getString(cursor, cursor.getColumnIndex("Data"));
        // A blank Data column skips decoding, so the packed fields keep whatever values the object
        // already held.
        if (!StringUtils.isBlank(data))
        {
            // Any failed read is swallowed by the outer catch: fields assigned before the failure
            // keep their new values, and later fields keep their old ones.
            try
            {
                ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(Base64.decode(data, Base64.DEFAULT));

                // fillValues writes each flag as a single byte, 1 or 0, in the order isActive
                // through isHidden.
                isActive = reader.readBoolean();
                isLocked = reader.readBoolean();
                isPaused = reader.readBoolean();
                isVerified = reader.readBoolean();
                isReady = reader.readBoolean();
                isClosed = reader.readBoolean();
                isSynced = reader.readBoolean();
                isMuted = reader.readBoolean();
                isPrivate = reader.readBoolean();
                isHidden = reader.readBoolean();
                pinCode = reader.readVarString();
                token = reader.readVarString();
                deviceId = reader.readVarString();

                isRemote = reader.readBoolean();
                timeoutSeconds = reader.readVarInt();
                isPinned = reader.readBoolean();
                isArchived = reader.readBoolean();
                isDeleted = reader.readBoolean();
                retryCount = reader.readVarInt();
                isPublic = reader.readBoolean();

                // tags are stored as a nested blob with their own reader
                byte[] tagBytes = reader.readVarBytes();
                // readVarBytes takes the whole tag array off the outer reader first, so a failure
                // while parsing tags does not shift the fields that follow.
                ByteArrayUtils.ByteReader tagReader = new ByteArrayUtils.ByteReader(tagBytes);

                Container parsedTags = null;
                try
                {
                    if (tagReader.hasRemaining())
                    {
                        // The tag array holds an unsigned var-int count followed by that many var
                        // strings. A zero count or an empty array leaves tags null.
                        int count = tagReader.readUnsignedVarInt();
                        if (count > 0)
                        {
                            parsedTags = new Container();
                            for (int i = 0; i < count; i++)
                            {
                                String value = tagReader.readVarString();
                                // Values that StringUtils.isBlank accepts are dropped, so three
                                // written tags with one such value come back as two. If every
                                // value is dropped, the Container is discarded.
                                if (!StringUtils.isBlank(value))
                                {
                                    parsedTags.items.add(value);
                                }
                            }
                            if (parsedTags.items.isEmpty())
                            {
                                parsedTags = null;
                            }
                        }
                    }
                }
                catch (Exception localException)
                {
                }
                // An exception while parsing tags is swallowed, tags takes whatever parsedTags
                // held at that point, and the outer read continues with isSubmitted.
                tags = parsedTags;

                isSubmitted = reader.readBoolean();
                isApproved = reader.readBoolean();
                isCancelled = reader.readBoolean();

                note = reader.readVarString();
            }
            catch (Exception localException2)
            {
            }
        }
    }

    @Override
    public final void fillValues(ContentValues values)
    {
        values.put("Id", id);
        values.put("FK_User", userId);
        values.put("FK_Guardroom", guardroomId);
        DbRecord.putDate(values, "StartDate", startDate);

        // Booleans go out as one byte each (1 or 0), ints through writeVarInt and strings through
        // writeVarString.
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        writer.writeByte(isActive ? 1 : 0);
        writer.writeByte(isLocked ? 1 : 0);
        writer.writeByte(isPaused ? 1 : 0);
        writer.writeByte(isVerified ? 1 : 0);
        writer.writeByte(isReady ? 1 : 0);
        writer.writeByte(isClosed ? 1 : 0);
        writer.writeByte(isSynced ? 1 : 0);
        writer.writeByte(isMuted ? 1 : 0);
        writer.writeByte(isPrivate ? 1 : 0);
        writer.writeByte(isHidden ? 1 : 0);
        writer.writeVarString(pinCode);
        writer.writeVarString(token);
        writer.writeVarString(deviceId);
        writer.writeByte(isRemote ? 1 : 0);
        writer.writeVarInt(timeoutSeconds);
        writer.writeByte(isPinned ? 1 : 0);
        writer.writeByte(isArchived ? 1 : 0);
        writer.writeByte(isDeleted ? 1 : 0);
        writer.writeVarInt(retryCount);
        writer.writeByte(isPublic ? 1 : 0);

        // tags are written as a nested blob
        ByteArrayUtils.ByteWriter tagWriter = null;
        Container localTags = tags;
        // A null tags field passes a null array to writeVarBytes. Otherwise the item count is
        // written, then every item, including any blank ones.
        if (localTags != null)
        {
            tagWriter = new ByteArrayUtils.ByteWriter();
            tagWriter.writeUnsignedVarInt(localTags.items.size());
            for (Object value : localTags.items)
            {
                // Each item is cast to String, so a non-String item in the Container throws
                // ClassCastException here.
                tagWriter.writeVarString((String) value);
            }
        }
        byte[] tagBytes = tagWriter == null ? null : tagWriter.buffer.toByteArray();
        writer.writeVarBytes(tagBytes);

        writer.writeByte(isSubmitted ? 1 : 0);
        writer.writeByte(isApproved ? 1 : 0);
        writer.writeByte(isCancelled ? 1 : 0);

        writer.writeVarString(note);

        byte[] data = writer.buffer.toByteArray();
        // The packed bytes are stored as Base64 text, and an empty buffer stores null instead.
        values.put("Data", data == null || data.length == 0 ? null : Base64.encodeToString(data, Base64.DEFAULT));
    }
}
