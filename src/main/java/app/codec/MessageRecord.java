/*
 * Holder for three strings and a byte array, which StringRecordCodec2 encodes in field order.
 */
package app.codec;

public final class MessageRecord {
    public String name;
    public String value;
    public String type;
    public byte[] data;
}
