/*
 * A name and value set at construction, plus a label and note that start null.
 */
package app.model2;

public final class NameValuePair {

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;

    public String label;
    public String note;
}
