package common;

/**
 * Receives one value from a list row or a loader: an edited text, the chosen keys, a marker
 * position, a loaded bitmap.
 */
public interface ValueCallback<T> {
    void accept(T value);
}
