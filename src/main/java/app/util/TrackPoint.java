/*
 * Geographic point with final coordinates, optional accuracy, altitude and start and end times,
 * and a binary codec: encode writes latitude, longitude, both times as ints through StringUtils
 * and then the two optional floats, and decode reads them back in the same fixed order.
 */
package app.util;

import java.io.IOException;
import java.util.Date;

public final class TrackPoint {
    public final double latitude;
    public final double longitude;
    public Float accuracy;
    public Float altitude;
    public Date startTime;
    public Date endTime;

    public TrackPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public TrackPoint(double latitude, double longitude, Date startTime, Date endTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public static TrackPoint decode(byte[] data) throws IOException {
        ByteArrayUtils.ByteReader protoReader = new ByteArrayUtils.ByteReader(data);
        TrackPoint trackPoint = null;
        // Empty input returns null instead of a point.
        if (protoReader.hasRemaining()) {
            double latitude = protoReader.readDouble();
            double longitude = protoReader.readDouble();
            Date startTime = StringUtils.toDate(protoReader.readInt());
            Date endTime = StringUtils.toDate(protoReader.readInt());
            TrackPoint trackPoint2 = new TrackPoint(latitude, longitude, startTime, endTime);
            // The floats are read only if bytes remain, so a buffer holding just the coordinates
            // and times still decodes, with accuracy and altitude left null.
            if (protoReader.hasRemaining()) {
                float accuracyValue = Float.intBitsToFloat(protoReader.readInt());
                // A NaN read from the buffer is mapped to null rather than kept as a Float.
                trackPoint2.accuracy = Float.isNaN(accuracyValue) ? null : Float.valueOf(accuracyValue);
                float altitudeValue = Float.intBitsToFloat(protoReader.readInt());
                trackPoint2.altitude = Float.isNaN(altitudeValue) ? null : Float.valueOf(altitudeValue);
            }
            trackPoint = trackPoint2;
        }
        return trackPoint;
    }

    public final byte[] encode() {
        ByteArrayUtils.ByteWriter protoWriter = new ByteArrayUtils.ByteWriter();
        protoWriter.writeDouble(this.latitude);
        protoWriter.writeDouble(this.longitude);
        // Any change here must be matched in decode, which reads the same fields in the same order
        // and widths.
        protoWriter.writeInt(StringUtils.toEpochSeconds(this.startTime));
        protoWriter.writeInt(StringUtils.toEpochSeconds(this.endTime));
        protoWriter.writeFloatObject(this.accuracy);
        protoWriter.writeFloatObject(this.altitude);
        return protoWriter.buffer.toByteArray();
    }
}
