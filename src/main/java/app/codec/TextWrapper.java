package app.codec;

/**
 * Wraps a single string value.
 */
public final class TextWrapper {
    public final String value;

    public TextWrapper(String value) {
        this.value = value;
    }
}
