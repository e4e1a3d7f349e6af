package app.codec;

/**
 * Request body for RecordCodec2, sent as label, description, priority and url.
 */
public final class TaggedValue {
    public String label;
    public String description;
    public int priority;
    public String url;
}
