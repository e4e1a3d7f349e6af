package app.alarm;

import android.content.Context;

import app.util.ByteArrayUtils;
import app.util.StringUtils;

import java.io.IOException;
import app.util.TrackingService;

/**
 * A lone-worker protection timer ("RiskZone", "Safety" or "UrgentProofOfLife") as the tracking
 * service hands it out. The server knows a timer by its type and its start in POSIX seconds.
 */
public final class ValviRoTimer implements TrackingService.SyncSink {
    public final String type;
    public final long startMillis;
    public long durationMillis;
    public long deadlineMillis;
    public boolean isOn;
    /**
     * The next vibration and sound reminders, on the server clock in ms; not stored, worked out
     * again from the deadline on load.
     */
    public long vibrateAt;
    public long proofAt;
    /**
     * The server's reports: the start was sent, and the last renewal (renewMillis, server clock)
     * was sent, which moves the deadline to one duration after it. nextAutoRenewMillis is on the
     * device clock.
     */
    public boolean startNotified;
    public boolean renewNotified;
    public long renewMillis;
    public long nextAutoRenewMillis;

    public ValviRoTimer(Context context, String type, long startMillis, long durationMillis, boolean isOn) {
        this.type = type != null ? type : "";
        this.startMillis = startMillis;
        this.durationMillis = durationMillis;
        this.deadlineMillis = startMillis + durationMillis;
        this.isOn = isOn;
        fireVibrate(context);
        fireProofOfLife(context);
    }

    /**
     * Moves the vibration reminder on: 15 minutes before the deadline, then every minute, every
     * 30 s in the last 5 minutes and every 5 s in the last minute, in phase with the deadline.
     */
    public void fireVibrate(Context context) {
        int remaining = remainingSeconds(context);
        if (remaining > 15 * 60) {
            vibrateAt = deadlineMillis - 15 * 60 * 1000L;
            return;
        }
        long period;
        if (remaining != 0 && remaining <= 60) {
            period = 5000L;
        } else if (remaining != 0 && remaining <= 5 * 60) {
            period = 30000L;
        } else {
            period = 60000L;
        }
        vibrateAt = nextTick(context, period);
    }

    /**
     * Moves the sound reminder on: one minute before the deadline, then every 10 s, also past it.
     */
    public void fireProofOfLife(Context context) {
        if (remainingSeconds(context) > 60) {
            proofAt = deadlineMillis - 60 * 1000L;
            return;
        }
        proofAt = nextTick(context, 10000L);
    }

    private long nextTick(Context context, long period) {
        long now = (StringUtils.now(context).getTime() / 1000L) * 1000L;
        long tick = (now / period) * period + deadlineMillis % period;
        return tick <= now ? tick + period : tick;
    }

    /**
     * Start, deadline, duration, on flag and type, in the order fromBytes reads them.
     */
    public byte[] toBytes() {
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        writer.writeLong(startMillis);
        writer.writeLong(deadlineMillis);
        writer.writeLong(durationMillis);
        writer.writeByte(isOn ? 1 : 0);
        writer.writeVarString(type);
        return writer.toArray();
    }

    /**
     * An empty slot or unreadable bytes give null.
     */
    public static ValviRoTimer fromBytes(Context context, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(data);
        try {
            long start = reader.readLong();
            long deadline = reader.readLong();
            long duration = reader.readLong();
            boolean on = reader.readBoolean();
            ValviRoTimer timer = new ValviRoTimer(context, reader.readVarString(), start, duration, on);
            timer.deadlineMillis = deadline;
            timer.fireVibrate(context);
            timer.fireProofOfLife(context);
            return timer;
        } catch (IOException e) {
            return null;
        }
    }

    public String getTag() {
        return type;
    }

    public String getTimerId() {
        return type;
    }

    /**
     * The start in POSIX seconds, which the protection state reports carry.
     */
    public int getTimerValue() {
        return (int) (startMillis / 1000L);
    }

    /**
     * Seconds left on the server clock, never below 0; 1999 ms left reads as 1.
     */
    public int remainingSeconds(Context context) {
        long left = deadlineMillis - StringUtils.now(context).getTime();
        return (int) ((left < 0 ? 0 : left) / 1000L);
    }
}
