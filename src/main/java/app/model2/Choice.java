/*
 * Pairs a numeric code with its display label; both fields are mutable.
 */
package app.model2;

public final class Choice
{
    public Choice(int code, String label)
    {
        this.code = code;
        this.label = label;
    }

    public int code;
    public String label;
}
