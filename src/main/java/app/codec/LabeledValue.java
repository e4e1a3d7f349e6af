/*
 * Holds a value string, its label and an integer index, with no behaviour.
 */
package app.codec;

public final class LabeledValue {
    public String value;
    public String label;
    public int index;
}
