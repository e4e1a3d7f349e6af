/*
 * Holds a name, value and note, decoded from bytes as three strings in that order.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;

import java.io.IOException;

public final class NameRecord {

    public String name;
    public String value;
    public String note;

    public NameRecord() {}

    public NameRecord(String name, String value) {
        this.name = name;
        this.value = value;
        this.note = null;
    }


    public static NameRecord fromBytes(byte[] data) throws IOException {
        ByteReader reader = new ByteReader(data);
        // Empty input gives null; the two-argument constructor leaves note null.
        if (!reader.hasRemaining()) return null;
        NameRecord r = new NameRecord();
        r.name = reader.readVarString();
        r.value = reader.readVarString();
        r.note = reader.readVarString();
        return r;
    }
}
