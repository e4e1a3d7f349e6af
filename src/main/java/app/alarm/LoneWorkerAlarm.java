package app.alarm;

import app.util.ByteArrayUtils;
import app.util.TrackPoint;
import app.util.TrackingService;

import java.io.IOException;
import java.util.Date;

/**
 * The lone-worker alarm in progress as the tracking service hands it out; type tells what raised
 * it (18: a protection timer ran out).
 */
public final class LoneWorkerAlarm implements TrackingService.SyncState {
    public int type;
    public Date updatedAt;
    /** The ERC numbers to dial, the SMS host and the user id the alarm SMS names. */
    public String numberList;
    public String title;
    public String summary;
    /** A confirm is open; startTime (System.nanoTime) and endTime (elapsedRealtime) end it. */
    public boolean enabled;
    public long startTime;
    public long endTime;
    /** The server (or the SMS) has the alarm; the numbers have been dialled. */
    public boolean valid;
    public boolean usesDefaultNumbers;
    /** For a type 18 alarm, the type of the protection timer that ran out ("RiskZone", ...). */
    public String zoneType;
    private TrackPoint location;

    public synchronized TrackPoint getLocation() {
        return location;
    }

    public synchronized void setLocation(TrackPoint location) {
        this.location = location;
    }

    /**
     * Type, time, location, both sent flags, the numbers while not yet dialled, SMS host and user
     * id and timer type; the confirm fields are not stored.
     */
    public synchronized void writeTo(ByteArrayUtils.ByteWriter writer) {
        writer.writeInt(type);
        writer.writeLong(updatedAt != null ? updatedAt.getTime() : 0L);
        writer.writeByte(location != null ? 1 : 0);
        if (location != null) {
            writer.writeDouble(location.latitude);
            writer.writeDouble(location.longitude);
        }
        writer.writeByte(valid ? 1 : 0);
        boolean usesDefaults = usesDefaultNumbers;
        writer.writeByte(usesDefaults ? 1 : 0);
        if (!usesDefaults) {
            writer.writeVarString(numberList != null ? numberList : "");
        }
        writer.writeVarString(title != null ? title : "");
        writer.writeVarString(summary != null ? summary : "");
        writer.writeVarString(zoneType != null ? zoneType : "");
    }

    /**
     * Reads what writeTo wrote; the location's time is the alarm's.
     */
    public static LoneWorkerAlarm read(ByteArrayUtils.ByteReader reader) throws IOException {
        LoneWorkerAlarm alarm = new LoneWorkerAlarm();
        alarm.type = reader.readInt();
        alarm.updatedAt = new Date(reader.readLong());
        if (reader.readBoolean()) {
            double latitude = reader.readDouble();
            double longitude = reader.readDouble();
            alarm.location = new TrackPoint(latitude, longitude, alarm.updatedAt, alarm.updatedAt);
        }
        alarm.valid = reader.readBoolean();
        alarm.usesDefaultNumbers = reader.readBoolean();
        if (!alarm.usesDefaultNumbers) {
            alarm.numberList = reader.readVarString();
        }
        alarm.title = reader.readVarString();
        alarm.summary = reader.readVarString();
        if (reader.hasRemaining()) {
            alarm.zoneType = reader.readVarString();
        }
        return alarm;
    }
}
