package app.util;

public final class LabeledValue {
    public final String name;
    public final TrackPoint point;
    public final String value;

    /**
     * Arguments run name, value, point, unlike the field order; all fields are final.
     */
    public LabeledValue(String str, String str2, TrackPoint trackPoint) {
        this.name = str;
        this.value = str2;
        this.point = trackPoint;
    }
}
