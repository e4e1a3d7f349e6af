/*
 * Parameter holder that BooleanCodec writes as label, priority, value.
 */
package app.codec;

public final class Tag2 {
    public String label;
    public int priority;
    public String value;
}
