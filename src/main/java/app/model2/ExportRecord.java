/*
 * Holds the descriptive fields of an exported item together with its owner id and type, and turns
 * them into bytes and back. toBytes and parse use the same field order, with createdDate stored as
 * an int through StringUtils.
 */
package app.model2;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.util.Date;

public final class ExportRecord {
    public String title;
    public String subtitle;
    public String note;
    public Date createdDate;
    public String ownerId;
    public String ownerType;

    public ExportRecord() {
    }

    /**
     * A null carrier leaves title, subtitle, note and date null; the owner fields are set either
     * way.
     */
    public ExportRecord(DataStore.Carrier carrier, String ownerId, String ownerType) {
        if (carrier != null) {
            this.title = carrier.title;
            this.subtitle = carrier.subtitle;
            this.note = carrier.note;
            this.createdDate = carrier.createdDate;
        }

        this.ownerId = ownerId;
        this.ownerType = ownerType;
    }

    public final byte[] toBytes() {
        final ByteWriter writer = new ByteWriter();
        writer.writeVarString(title);
        writer.writeVarString(subtitle);
        writer.writeVarString(note);
        // The date passes through StringUtils.toInt, and parse reverses it with
        // StringUtils.toDate, so only what that int keeps survives the round trip.
        writer.writeVarInt(StringUtils.toInt(createdDate));
        writer.writeVarString(ownerId);
        writer.writeVarString(ownerType);
        return writer.buffer.toByteArray();
    }

    /**
     * Returns null for empty input or when any read fails, instead of throwing; a partly read
     * record is never returned.
     */
    public static ExportRecord parse(byte[] data) {
        final ByteReader reader = new ByteReader(data);

        if (reader.hasRemaining()) {
            try {
                final ExportRecord record = new ExportRecord();
                record.title = reader.readVarString();
                record.subtitle = reader.readVarString();
                record.note = reader.readVarString();
                record.createdDate = StringUtils.toDate(reader.readVarInt());
                record.ownerId = reader.readVarString();
                record.ownerType = reader.readVarString();
                return record;
            }

            catch (Exception e) {
            }
        }

        return null;
    }
}
