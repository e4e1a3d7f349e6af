/*
 * Holds a name and a value string and converts the pair to and from bytes as two strings written
 * with writeVarString, name first.
 */
package app.model2;

import app.util.ByteArrayUtils;
import java.io.IOException;

public final class NamePair {
    public String name;
    public String value;

    public NamePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Empty input or a read failure gives null instead of throwing. Otherwise both strings are
     * read in the order toBytes writes them.
     */
    public static NamePair fromBytes(byte[] bArr) {
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(bArr);
        if (reader.hasRemaining()) {
            try {
                NamePair namePair = new NamePair();
                namePair.name = reader.readVarString();
                namePair.value = reader.readVarString();
                return namePair;
            } catch (IOException unused) {
                return null;
            }
        }
        return null;
    }

    /**
     * Writes name then value, the order fromBytes expects.
     */
    public final byte[] toBytes() {
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        writer.writeVarString(this.name);
        writer.writeVarString(this.value);
        return writer.buffer.toByteArray();
    }

    public NamePair() {
    }
}
