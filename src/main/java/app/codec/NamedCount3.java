/*
 * Key and count that NamedCountCodec2 sends, with the key first.
 */
package app.codec;

public final class NamedCount3 {
    public int count;
    public String key;
}
