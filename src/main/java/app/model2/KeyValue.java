/*
 * Mutable triple of a type name, a name and an untyped value.
 */
package app.model2;

public final class KeyValue {
    public String type;
    public String name;
    public Object value;
}
