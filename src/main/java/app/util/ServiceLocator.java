/*
 * Global holder of static fields for the app's service implementations, each set to a default
 * instance at class load; the non-final fields can be replaced at run time, while eventBus, config
 * and registry are final.
 */
package app.util;

import ble.scan.BeaconStore;
import app.location.LocationTracker;
import app.util.NfcPayloadParser;
import net.valnelor.api.JsonHttpClient;
import app.storage.NoOpHandler;
import app.storage.NoOpStore;
import app.storage.NullSyncCallback;
import app.storage.NullSyncService;
import app.storage.RecentMessages;

import java.util.HashMap;

public final class ServiceLocator {
    public static TrackingService trackingService = new NullSyncService();
    public static SessionStore sessionStore = new NullSyncCallback();
    public static DataStore syncInfo = new NoOpStore();
    public static SyncManager syncManager = new NoOpHandler();

    public static final LocationTracker eventBus = new LocationTracker();

    /**
     * Beacon scanner defaults: 2 s scan, 10 s pause, beacons kept 24 s, RSSI threshold -90, low
     * power mode, ids not keyed by address.
     */
    public static final BeaconStore config;
    static {
        // Settings go onto a local object and config is assigned last, so the final field only
        // ever refers to a fully set object.
        final BeaconStore beaconStore = new BeaconStore();
        beaconStore.scanDuration = 2000;
        beaconStore.scanPause = 10000;
        beaconStore.maxAge = 24000;
        beaconStore.minRssi = -90;
        beaconStore.scanMode = 0;
        beaconStore.useAddressKey = false;
        config = beaconStore;
    }
    public static StringResources resources = new ContextStringResolver();
    public static PreferenceStore preferences = new PrefStore("persistents");
    /**
     * Its default* lookups read the static ConfigStore cache, so every ConfigStore, this one
     * included, sees the same values.
     */
    public static ConfigStore persistentConfig = new ConfigStore("configuration");
    public static ContextStringSource contextText = new StringUtils();
    public static RequestExecutor requests = new JsonHttpClient();
    public static final HashMap registry = new HashMap();
    public static MessageSink sink = new NfcPayloadParser();
    public static StringCallback callback = new RecentMessages();
}
