/*
 * Wraps a list of DataStore.Transfer records for storage as one byte array. toBytes writes the
 * array, and the static fromBytes builds a new list back from it. Both must keep the id, material
 * state, notes order.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecordList {

    public final List<DataStore.Transfer> records;

    public RecordList(List<DataStore.Transfer> source)
    {
        records = source;
    }

    /**
     * Returns null for a null or empty list. The layout is a varint count, then one
     * length-prefixed block per record holding id, material state and notes. A
     * null record is written as writeVarBytes(null).
     */
    public final byte[] toBytes()
    {
        byte[] ret = null;

        if (records != null && !records.isEmpty()) {

            final ByteWriter writer = new ByteWriter();
            writer.writeUnsignedVarInt(records.size());

            for (DataStore.Transfer record : records) {

                byte[] bytes = null;

                if (record != null) {

                    final ByteWriter buffer = new ByteWriter();
                    buffer.writeVarString(record.id);
                    buffer.writeVarString(record.materialState);
                    buffer.writeVarString(record.notes);

                    bytes = buffer.buffer.toByteArray();
                }

                writer.writeVarBytes(bytes);
            }

            ret = writer.buffer.toByteArray();
        }

        return ret;
    }

    /**
     * Returns null when the data holds no bytes. Each block is decoded on its own reader, so a
     * block with no bytes becomes a null entry in the same position; a stored count of 3 always
     * yields three entries.
     */
    public static ArrayList fromBytes(byte[] data) throws IOException
    {
        final ByteReader reader = new ByteReader(data);
        ArrayList records = null;

        if (reader.hasRemaining()) {

            final int count = reader.readUnsignedVarInt();
            // The stored count only sizes the list; the loop then reads exactly that many blocks.
            records = new ArrayList(count);

            for (int i = 0; i < count; i++) {

                final byte[] buffer = reader.readVarBytes();
                final ByteReader buffered = new ByteReader(buffer);
                DataStore.Transfer record = null;

                if (buffered.hasRemaining()) {

                    record = new DataStore.Transfer();
                    record.id = buffered.readVarString();
                    record.materialState = buffered.readVarString();
                    record.notes = buffered.readVarString();
                }

                records.add(record);
            }
        }

        return records;
    }
}
