package app.alarm;

import android.content.Context;

import app.util.StringUtils;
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

    public ValviRoTimer(Context context, String type, long startMillis, long durationMillis, boolean isOn) {
        this.type = type != null ? type : "";
        this.startMillis = startMillis;
        this.durationMillis = durationMillis;
        this.deadlineMillis = startMillis + durationMillis;
        this.isOn = isOn;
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
