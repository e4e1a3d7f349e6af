package app.model2;

/**
 * Supplies a label, a summary and a value as strings.
 * <p>
 * Shared view of selectable values such as TextValue and TextAnswer. getRecordKey returns the id that
 * other code uses to look up dependent rows.
 */
public interface Labeled {

    public String getRecordKey();
    public String getSummary();
    String getValue();
}
