/*
 * A final class with no fields or methods, so it carries no data.
 */
package app.codec;

public final class EmptyMessage {}
