/*
 * Mutable text holder; the int constructor ignores its argument.
 */
package app.model2;

public final class Label
{
    public String text;

    public Label() {}

    public Label(int ignored) {}
}
