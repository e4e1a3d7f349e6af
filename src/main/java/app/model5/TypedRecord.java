/*
 * Base for records tagged with an int type, plus a decoder that picks the subclass from that tag.
 */
package app.model5;

import app.util.ByteArrayUtils;

import java.io.IOException;

public abstract class TypedRecord {

    public final int type;

    public TypedRecord(int type) {
        this.type = type;
    }

    /**
     * Both subclasses write only the body here, without the type tag that parse reads first.
     */
    public abstract byte[] toBytes();

    /**
     * Reads a variable-length int type and then a variable-length byte block, and passes the block
     * to the matching fromBytes; type 2, for example, goes to ArticleRecord. Empty input, an
     * unknown type or an IOException all give null.
     */
    public static TypedRecord parse(String encoded) {
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(encoded);
        if (reader.hasRemaining()) {
            try {
                int type = reader.readVarInt();
                byte[] data = reader.readVarBytes();
                return switch (type) {
                    case 1 -> UserProfile.fromBytes(data);
                    case 2 -> ArticleRecord.fromBytes(data);
                    default -> null;
                };
            }
            catch (IOException ignore) {
            }
        }
        return null;
    }
}
