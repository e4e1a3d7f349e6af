package app.codec;

/**
 * Request body for TokenCodec: one label, sent as a short string.
 */
public final class LabelHolder {
    public String label;
}
