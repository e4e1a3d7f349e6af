package app.model3;

/**
 * A position attached to a logbook entry, read from its GpsLocation JSON object.
 */
public final class GpsLocation {
    public double latitude;
    public double longitude;
}
