/*
 * Holds a name, timestamp and count that ValueRecordCodec writes in order.
 */
package app.codec;

public final class TimedCountValue {
    public String name;
    public long timestamp;
    public int count;
}
