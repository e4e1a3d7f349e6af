/*
 * An empty class with no fields, methods or behaviour.
 */
package app.codec;

public final class PlaceholderCodec {
}
