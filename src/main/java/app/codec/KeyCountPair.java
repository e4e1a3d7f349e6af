/*
 * Key and count pair; StringValueCodec writes the key, then the count.
 */
package app.codec;

public final class KeyCountPair {
    public String key;
    public int count;
}
