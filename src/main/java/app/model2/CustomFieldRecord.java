/*
 * Plain record of four strings, copied from a DataStore.Tier and stored as a byte array. toBytes
 * and fromBytes use the same field order (name, description, code, notes), so they must change
 * together.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;

import java.io.IOException;

public final class CustomFieldRecord
{
    public String name;
    public String description;
    public String code;
    public String notes;

    public CustomFieldRecord() {}

    /**
     * A null source leaves all fields null; the code is turned into a string with toString.
     */
    public CustomFieldRecord(DataStore.Tier source)
    {
        if (source != null) {

            this.name = source.name;
            this.description = source.description;
            this.code = source.code != null ? source.code.toString() : null;
            this.notes = source.notes;
        }
    }

    /**
     * Leaves every field null; the argument is not read.
     */
    public CustomFieldRecord(int ignored) {}

    public final byte[] toBytes()
    {
        final ByteWriter writer = new ByteWriter();
        writer.writeShortString(name);
        writer.writeShortString(description);
        writer.writeShortString(code);
        writer.writeShortString(notes);

        return writer.buffer.toByteArray();
    }

    /**
     * Returns null when the data holds no bytes, rather than a record with null fields.
     */
    public static CustomFieldRecord fromBytes(byte[] data) throws IOException
    {
        final ByteReader reader = new ByteReader(data);
        CustomFieldRecord record = null;

        if (reader.hasRemaining()) {

            record = new CustomFieldRecord();
            record.name = reader.readShortString();
            record.description = reader.readShortString();
            record.code = reader.readShortString();
            record.notes = reader.readShortString();
        }

        return record;
    }
}
