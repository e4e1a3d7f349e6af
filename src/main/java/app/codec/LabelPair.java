package app.codec;

/**
 * Holds a pair of labels.
 */
public final class LabelPair {
    public String left;
    public String right;
}
