/*
 * Declares a tracking service contract and its small value types: lifecycle calls such as start,
 * pause, stop and release, setters for interval, priority, timeout and configuration, status
 * queries that mostly take a Context, and factory methods that return SyncSink, SyncSource or
 * SyncState handles. The three handle interfaces declare no methods, so through these types alone
 * a caller can only hold and pass the handles along.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public interface TrackingService {

    public final class SyncOptions {
        public boolean enabled;
        public int level;
    }
    /**
     * Has the same enabled and level fields as SyncOptions but is a distinct type, so one cannot
     * be passed where the other is expected.
     */
    public final class SyncResult {
        public boolean enabled;
        public int level;
    }
    public final class SyncSnapshot {
        public float x;
        public float y;
        public float z;
    }
    public interface SyncSink {
    }
    public interface SyncState {
    }
    public interface SyncSource {
    }
    SyncSource createSender(long startTime, Context context, String extraCheck);

    SyncState getAlarm();

    SyncResult buildPoint(Context context, boolean enabled, HashMap hints, int mode);

    void bind(Context context);

    void addAll(ArrayList arrayList);

    void resetState();

    void flush();

    void clearQueue();

    void pause();

    void setPaused(boolean dimmed);

    void stop();

    void setInterval(int interval);

    void setPriority(int priority);

    void setActive(boolean suspended);

    boolean isConnected(Context context);

    boolean isIdle();

    boolean isRunning();

    SyncSink createReceiver(Context context, int id);

    SyncSink createAlarm(Context context, int id, Date date);

    boolean canStart(Context context);

    void setTimeout(int timeout);

    void logEvent(String name, int code, int value);

    String getStatus(Context context);

    SyncSink getNextTimer();

    SyncSink createCollector(Context context);

    SyncSink getTertiaryTimer();

    SyncSink getPrimaryTimer();

    String getName(Context context);

    boolean isEnabled(Context context);

    boolean hasPermission(Context context);

    void start();

    void release();

    SyncOptions getSnapshot(int index);

    void finish();

    void reset();

    boolean isAvailable(Context context);

    boolean isPaused();

    void setConfig(SyncSnapshot syncSnapshot);

    SyncSink startSafetyTimer(Context context);

    SyncSink getSecondaryTimer();

    void stopAll();

    boolean isReady(Context context);

    SyncSink createNotifier(Context context, int id);
}
