/*
 * Declares an empty final class with no fields and no methods.
 */
package app.codec;

public final class EmptyState {
}
