/*
 * Decodes a string key followed by a length-prefixed CachedBitmap payload.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;

import java.io.IOException;

public final class KeyedEntry {
    public String key;
    public CachedBitmap value;

    public static KeyedEntry parse(byte[] data) {
        ByteReader reader = new ByteReader(data);

        // Empty input gives null.
        if (!reader.hasRemaining()) return null;

        KeyedEntry entry = new KeyedEntry();
        // A read error still returns the entry, with the key or value possibly null.
        try {
            entry.key = reader.readVarString();
            byte[] bytes = reader.readVarBytes();
            entry.value = CachedBitmap.fromBytes(bytes);
        } catch (IOException ignore) {
        }

        return entry;
    }

}
