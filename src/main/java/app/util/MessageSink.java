/*
 * Single-method sink that takes a message string and returns nothing.
 */
package app.util;

public interface MessageSink {
    void accept(String message);
}
