/*
 * Plain holder for a name, kind, timestamp, flags and count.
 */
package app.codec;

public final class RecordHeader {
    public String name;
    public String kind;
    public long timestamp;
    public int flags;
    public int count;
}
