/*
 * Holds report fields and converts flagged, label, active, creation time, note, owner bitmap and
 * media extra to and from bytes, in one fixed order shared by parse and toBytes. Both booleans are
 * plain single bytes with no null state. The detail Auditor is not serialized.
 */
package app.model2;

import app.model4.Auditor;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;
import java.util.Date;

public final class ReportMetadata {

    public String label;

    public String note;

    public boolean active;

    public boolean flagged;

    public Date createdDate;

    public Auditor detail;

    public CachedBitmap owner;

    public MediaRecord extra;

    /**
     * Empty input returns null. An IOException stops reading and returns what was read; unread
     * booleans stay false and other fields stay null.
     */
    public static ReportMetadata parse(byte[] data) {
        ReportMetadata result = null;
        ByteReader reader = new ByteReader(data);
        if (reader.hasRemaining()) {
            result = new ReportMetadata();

            try {
                result.flagged = reader.readBoolean();
                result.label = reader.readVarString();
                result.active = reader.readBoolean();

                // Uses the same int seconds form that toBytes writes, so both sides must change
                // together.
                int seconds = reader.readVarInt();
                result.createdDate = StringUtils.toDate(seconds);

                result.note = reader.readVarString();

                byte[] dataBuffer = reader.readVarBytes();
                result.owner = CachedBitmap.fromBytes(dataBuffer);

                dataBuffer = reader.readVarBytes();
                result.extra = MediaRecord.parse(dataBuffer);
            } catch (IOException e) {
            }
        }
        return result;
    }

    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();

        writer.writeByte(flagged ? 1 : 0);
        writer.writeVarString(label);
        writer.writeByte(active ? 1 : 0);
        int seconds = StringUtils.toSeconds(createdDate);
        writer.writeVarInt(seconds);
        writer.writeVarString(note);

        byte[] bytes = null;
        if (owner != null) {
            bytes = owner.toBytes();
        }
        writer.writeVarBytes(bytes);

        bytes = null;
        if (extra != null) {
            bytes = extra.toBytes();
        }
        writer.writeVarBytes(bytes);

        return writer.toArray();
    }
}
