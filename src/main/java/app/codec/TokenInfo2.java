/*
 * Holder of a name, a value and an int type.
 */
package app.codec;

public final class TokenInfo2 {
    public String name;
    public String value;
    public int type;
}
