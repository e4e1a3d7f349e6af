package app.model2;

/**
 * Supplies a label, a summary and a value as strings.
 */
public interface Labeled {

    public String getLabel3();
    public String getSummary();
    String getValue();
}
