package app.model2;

/**
 * Shared view of selectable values such as TextValue and TextAnswer. getLabel3 returns the id that
 * other code uses to look up dependent rows.
 */
public interface Labeled {
    String getLabel3();
    String getValue();
    String getSummary();
}
