/*
 * Final class with no members, used only as a parameter type.
 */
package app.codec;

public final class EmptyMarker {}
