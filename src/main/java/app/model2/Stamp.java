/*
 * Mutable count paired with a long timestamp.
 */
package app.model2;

public final class Stamp
{
    public int count;

    public long timestamp;
}
