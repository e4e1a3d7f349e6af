/*
 * Holds report fields and converts title, label, active, creation time, note, owner bitmap and
 * media extra to and from bytes, in one fixed order that parse and toBytes share. The detail
 * Auditor is neither written nor read, so it does not survive a round trip.
 */
package app.model2;

import app.model4.Auditor;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;
import java.util.Date;

public final class ReportDetails {

    public String title;

    public Boolean active;

    public String label;

    public String note;

    public Date createdDate;

    public Auditor detail;

    public CachedBitmap owner;

    public MediaRecord extra;

    /**
     * Empty input returns null. An IOException stops reading and returns the object with the
     * fields read so far; later ones stay null.
     */
    public static ReportDetails parse(byte[] data) {
        ReportDetails result = null;
        ByteReader reader = new ByteReader(data);
        if (reader.hasRemaining()) {
            result = new ReportDetails();

            try {
                result.title = reader.readVarString();
                result.label = reader.readVarString();
                result.active = reader.readNullableBoolean();

                // Creation time is stored as an int varint from StringUtils.toSeconds and turned
                // back into a date by StringUtils.toDate.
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

        writer.writeVarString(title);
        writer.writeVarString(label);
        // active is tri-state: null, 1 or 0, read back by readNullableBoolean.
        writer.writeNullableInt(active != null ? (active ? 1 : 0) : null);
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
