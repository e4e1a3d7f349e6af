package app.util;

import app.beacon.BeaconStore;
import app.location.LocationTracker;
import app.network.ServerConfig;
import app.util.NfcPayloadParser;
import app.storage.NoOpHandler;
import app.storage.NoOpStore;
import app.storage.NullSyncCallback;
import app.storage.NullSyncService;
import app.storage.RecentMessages;

import java.util.HashMap;

/**
 * Global service slots; the non-final ones start as no-op implementations and can be reassigned.
 */
public final class ServiceLocator {
    public static TrackingService trackingService = new NullSyncService();
    public static SessionStore sessionStore = new NullSyncCallback();
    public static DataStore syncInfo = new NoOpStore();
    public static SyncManager syncManager = new NoOpHandler();

    public static final LocationTracker eventBus = new LocationTracker();

    /**
     * Beacon defaults: 2 s short, 10 s normal and 24 s long interval, signal threshold -90,
     * disabled.
     */
    public static final BeaconStore config;
    static {
        final BeaconStore beaconStore = new BeaconStore();
        beaconStore.shortIntervalMs = 2000;
        beaconStore.intervalMs = 10000;
        beaconStore.longIntervalMs = 24000;
        beaconStore.signalThreshold = -90;
        beaconStore.initialCount = 0;
        beaconStore.enabled = false;
        config = beaconStore;
    }
    public static StringResources resources = new ContextStringResolver();
    /**
     * Two stores with separate names; the configuration store's defaults come from ConfigStore's
     * shared static cache.
     */
    public static PreferenceStore preferences = new PrefStore("persistents");
    public static ConfigStore persistentConfig = new ConfigStore("configuration");
    public static ContextStringSource contextText = new StringUtils();
    public static RequestExecutor requests = new ServerConfig();
    public static final HashMap registry = new HashMap();
    public static MessageSink sink = new NfcPayloadParser();
    public static StringCallback callback = new RecentMessages();
}
