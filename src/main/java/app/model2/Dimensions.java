/*
 * Mutable width and height pair with no bounds checks.
 */
package app.model2;

public final class Dimensions
{
    public int width;
    public int height;
}
