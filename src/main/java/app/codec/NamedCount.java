/*
 * Holds a name paired with an integer count; it has no behaviour.
 */
package app.codec;

public final class NamedCount {
    public String name;
    public int count;
}
