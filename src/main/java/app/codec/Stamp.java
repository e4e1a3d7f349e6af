/*
 * Holds the timestamp and count KeyValueCodec writes, timestamp first.
 */
package app.codec;

public final class Stamp {
    public long timestamp;
    public int count;
}
