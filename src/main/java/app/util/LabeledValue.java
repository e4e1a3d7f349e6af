/*
 * Holds a name, a value string and a TrackPoint in final fields, each set once by the constructor.
 */
package app.util;

public final class LabeledValue {
    public final String name;
    public final TrackPoint point;
    public final String value;

    public LabeledValue(String name, String value, TrackPoint point) {
        this.name = name;
        this.value = value;
        this.point = point;
    }
}
