/*
 * Holds the five strings that FiveStringCodec sends, in the order first to fifth.
 */
package app.codec;

public final class FiveStrings {
    public String fifth;
    public String first;
    public String fourth;
    public String second;
    public String third;
}
