/*
 * Keeps process-wide state in static fields and drives startup and server synchronization from it.
 * init must run first: it stores the application context, installs the crash handler, fills the
 * ServiceLocator slots that the other methods read (preferences, configuration, syncInfo,
 * trackingService and more), resets and defaults the configuration keys, then calls
 * applyRemoteSettings to push those values into GPS, beacon scanning, push-to-talk and the
 * tracking service. runFullSync pulls server data in a fixed order of stages, each run only while
 * the shared ok flag is still true, so the first failing stage skips every later one and leaves
 * LAST_SYNC_DATE at 0. Smaller helpers load the guardroom session, upload pending rows, manage the
 * trace logger and restore sessions from a Bundle.
 */
package app.sync;

import app.model2.AttachmentRef;
import app.model2.ChecklistEntry;
import app.model2.ContactModel;
import app.model2.LocationFix;
import app.model2.Point3;
import app.model2.SectionEntry;
import app.model2.Snapshot;
import app.model2.TitledItem;

import app.model4.Affiliation;
import app.model4.AssignableUser;
import app.model4.CompanyUser;
import app.model4.Course;
import app.model4.Event;
import app.model4.GdprPolicy;
import app.model4.Guardroom;
import app.model4.InstructionAuthorizationRecord;
import app.model4.InstructionRecord;
import app.model4.Language;
import app.model4.NonComplianceTopic;
import app.model4.Role;
import app.model4.RoundIncident;
import app.model4.ShiftInfo;
import app.model4.StripRecord;
import app.model4.TripJob;
import app.model4.UserRightCache;

import app.alarm.Settings2;
import app.audio.PlaybackWorker;
import app.audio.PushToTalkManager;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.guard.GuardManager;
import app.ids.PatrolEventHandler;
import app.ids.SoftwareVersionManager;
import app.ids.StringIds;
import app.launch.StartupActivity;
import location.gps.GpsManager;
import app.location.LocationProvider;
import app.location.LocationTracker;
import app.util.NfcPayloadParser;
import app.storage.NoOpHandler;
import app.storage.NoOpStore;
import app.storage.NullSyncCallback;
import app.storage.NullSyncService;
import app.storage.RecentMessages;
import app.sync2.AuditDataSync;
import app.sync2.BatchRecordSaver;
import app.sync2.BreakSync;
import app.sync2.CampaignSyncService;
import app.sync2.ChapterSyncer;
import app.sync2.CourseSync;
import app.sync2.CustomListSync;
import app.sync2.DeliveredMessageSync;
import app.sync2.EventSync;
import app.sync2.FieldCheckListSync;
import app.sync2.FileSyncer;
import app.sync2.InstructionSyncer;
import app.sync2.ItemSyncer;
import app.sync2.ListItemSync;
import app.sync2.LocationSync;
import app.sync2.MissingIdSync;
import app.sync2.MissionSync;
import app.sync2.ObjectSyncer;
import app.sync2.PairUtil;
import app.sync2.ParkingSync;
import app.sync2.RecordSync;
import app.sync2.SessionCheck;
import app.sync2.StripCleaner;
import app.sync2.StripSynchronizer;
import app.sync2.TranslationSync;
import app.sync2.UserSync;
import app.sync2.VisitDataSync;
import app.sync3.SyncProcessor;
import app.util.ConfigStore;
import app.util.ContextStringResolver;
import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.Pair;
import app.util.PreferenceStore;
import app.util.PrefStore;
import app.util.SecurePrefs;
import app.util.ServiceLocator;
import app.util.SessionStore;
import app.util.StringCallback;
import app.util.StringResources;
import app.util.StringUtils;
import app.util.SyncManager;
import app.util.TagIndexer;
import app.util.TrackPoint;
import app.util.TrackingService;

import androidx.core.content.ContextCompat;
import app.view.ViewInflater;

import ble.scan.BeaconStore;
import ble.scan.BleScanSettings;

import app.intent.IntentFilterEntry;

import androidx.sqlite.db.SupportSQLiteDatabase;

import valviro.ValviRoManager;

import net.valnelor.api.JsonHttpClient;

import com.nortedor.mpost.business.LocalKeyManager;
import com.nortedor.mpost.queued.action.SetTripJobStatusQAE;
import com.nortedor.mpost.queued.action.TraceQAE;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every member is static, so the fields below are process-wide and shared by all callers; none of
 * them is guarded by a lock here.
 */
public final class AppBootstrap {

    /**
     * Stored by init. Several methods guard against null here, returning false, returning an empty
     * string or doing nothing; the others pass it on unchecked, so init should run before them.
     */
    public static Context appContext;
    /**
     * Cache for getAppVersion: null means not looked up yet; once set, even to an empty string
     * after a failed lookup, it is returned without asking the package manager again.
     */
    public static String versionName;
    /**
     * Current guardroom, set by loadGuardroomSession or restoreSession; getGuardroomId returns its
     * record key, or null while it is unset.
     */
    public static TitledItem guardroomSession;
    /**
     * Current user; saveGuardrooms passes its record key to fetchTags as the site id, and
     * restoreSession fills it only while it is still null.
     */
    public static ContactModel userSession;
    /**
     * Created lazily by getLogger, which also resets its level from the TraceActivated flag on
     * every call.
     */
    public static Logger logger;
    /**
     * True from logger creation until getLogger writes the version line while tracing is on; if
     * tracing is off at creation, it stays true until a later call made with tracing on.
     */
    public static boolean loggerInitialized;
    /**
     * The default handler that was in place before init installed crashHandler; it is recorded
     * only when that previous default was not crashHandler itself, so a second init does not
     * overwrite it with crashHandler.
     */
    public static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * A single instance, compared by identity in init to tell whether it is already the default
     * handler.
     */
    public static final CrashReporter crashHandler = new CrashReporter();

    /**
     * Rebuilds the guardroom session from the coupon returned by syncInfo.getPrefs. The Guardroom
     * table and guardroomSession are cleared before the coupon is fetched, so a null coupon
     * returns false and leaves both empty. Otherwise the device name, site, guardroom and user ids
     * are written to the secure preferences as given, blank or not, and a guardroom row plus
     * session are created only when the guardroom id is not blank; true is returned even when no
     * guardroom was created.
     */
    public static boolean loadGuardroomSession() {
        Context ctx = appContext;
        DatabaseManager.deleteAll(ctx, "Guardroom");
        guardroomSession = null;

        DataStore.Coupon coupon = ServiceLocator.syncInfo.getPrefs();
        if (coupon == null) {
            return false;
        }

        PreferenceStore prefs = ServiceLocator.preferences;
        prefs.putStringValue(ctx, "DEVICE_NAME", coupon.deviceName);
        prefs.putStringValue(ctx, "SITE_ID", coupon.siteId);
        prefs.putStringValue(ctx, "GUARDROOM_ID", coupon.guardroomId);
        prefs.putStringValue(ctx, "USER_ID", coupon.userId);

        if (!StringUtils.isBlank(coupon.guardroomId)) {
            Guardroom guardroom = new Guardroom();
            guardroom.key = coupon.guardroomId;
            guardroom.name = coupon.guardroomName;
            // Saved with the flag true, as in saveGuardrooms; the session wraps the same Guardroom
            // object that was just stored.
            DatabaseManager.save(ctx, guardroom, true);
            guardroomSession = new TitledItem(guardroom);
        }

        return true;
    }

    /**
     * Replaces the local Guardroom table with the tags that syncInfo returns for the current
     * user's site. Returns false, touching nothing, when the context is null or fetchTags returns
     * null; an empty list clears the table and still returns true. With no userSession the site id
     * passed is null.
     */
    public static boolean saveGuardrooms() {
        Context ctx = appContext;
        if (ctx != null) {
            DataStore guardStore = ServiceLocator.syncInfo;

            SyncedEntity session = userSession;
            String siteId = session != null ? session.getRecordKey() : null;

            List<DataStore.Tag2> list = guardStore.fetchTags(siteId);
            if (list != null) {
                // Rows are deleted only after a non-null list has arrived, so a failed fetch keeps
                // the previous guardrooms in place.
                DatabaseManager.deleteAll(ctx, "Guardroom");

                for (DataStore.Tag2 source : list) {
                    Guardroom guardroom = new Guardroom(source.id);
                    guardroom.name = source.name;

                    DatabaseManager.save(ctx, guardroom, true);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * When LOGO_URL is set, the bitmap cached under a file name derived from that URL is loaded
     * from the site data directory; with no URL or no cached bitmap, the resource id stored under
     * LOGORESOURCEID is shown instead. Nothing is downloaded here; runFullSync is what requests
     * the LOGO_URL file through ensureSiteFile.
     */
    public static void setLogo(Context ctx, ImageView target) {
        String remote = ServiceLocator.persistentConfig.readString(ctx, "LOGO_URL");
        Bitmap cached = null;

        if (!StringUtils.isBlank(remote)) {
            File orgDir = FileCache.getOrCreateDirectory(ctx, "mPost/SiteData");
            cached = FileCache.loadCachedBitmap(StringUtils.toFileName(remote), orgDir);
        }

        if (cached != null) {
            target.setImageBitmap(cached);
        } else {
            PreferenceStore prefs = ServiceLocator.preferences;
            target.setImageResource(prefs.readIntOrZero(ctx, "LOGORESOURCEID"));
        }
    }

    /**
     * Pushes the current configuration into the running components: GPS interval and accuracy,
     * beacon scan parameters, push-to-talk gain, button intents, input mode and talker delay, and
     * the tracking service settings, then starts GPS tracking. Several settings are applied only
     * when the value differs from the one already held, so repeated calls with unchanged
     * configuration do not re-register receivers or restart threads. init calls it once all
     * defaults are in place.
     */
    public static void applyRemoteSettings(Context ctx) {
        PrefStore prefs = ServiceLocator.persistentConfig;
        LocationTracker gps = ServiceLocator.eventBus;
        BeaconStore beacons = ServiceLocator.config;
        TrackingService lwTracking = ServiceLocator.trackingService;

        // GPS_FREQUENCY is in seconds and becomes milliseconds here, then is raised to at least
        // 1000: the default 30 gives 30000, while 0 or a negative value gives 1000.
        long interval = prefs.readIntValue(1, ctx, "GPS_FREQUENCY") * 1000L;
        interval = Math.max(interval, 1000L);
        // The provider is touched only when the interval changes. Without a provider, the value
        // waits in intervalMillis.
        if (interval != gps.intervalMillis) {
            gps.intervalMillis = interval;
            LocationProvider provider = gps.provider;
            if (provider != null) {
                provider.setInterval(ctx, interval);
            }
        }

        // Negative values are clamped to 0 before the comparison, and the provider is only updated
        // when the clamped value differs from the last one applied.
        float accuracy = Math.max(prefs.readIntOrZero(ctx, "GPS_ACCURACY_MAX"), 0.0F);
        if (accuracy != gps.minAccuracy) {
            gps.minAccuracy = accuracy;
            LocationProvider provider = gps.provider;
            if (provider != null) {
                provider.setMinAccuracy(accuracy);
            }
        }

        // The raw setting is compared and stored on beacons before the lock is taken; the scanner
        // conversion below reads it back from there.
        int duration = prefs.readIntOrZero(ctx, "BLE_SCAN_DURATION");
        if (duration != beacons.scanDuration) {
            beacons.scanDuration = duration;

            // The scanner's duration and its stop time are changed together under the beacons
            // monitor, so code synchronizing on the same object sees both updated at once.
            synchronized(beacons) {
                BleScanSettings target = beacons.scanner;

                // Apply the new duration immediately if the settings are initialized
                if (target != null) {
                    // Values below 200 are raised to 200 and then multiplied by 1,000,000: the
                    // default 5000 becomes 5,000,000,000 and a setting of 100 becomes 200,000,000.
                    long min = beacons.scanDuration;
                    if (min < 200L) {
                        min = 200L;
                    }
                    target.scanDuration = min * 1000000L;
                    // A scan not started yet keeps nextScanStop at 0. Otherwise the running scan
                    // stops one new duration after its start.
                    if (target.lastScanStart == 0L) {
                        target.nextScanStop = 0L;
                    } else {
                        target.nextScanStop = target.lastScanStart + target.scanDuration;
                    }
                }
            }
        }

        // These beacon settings are forwarded on every call, changed or not;
        // BLE_USE_ADDRESS_FOR_ID is read as a flag through hasKey.
        beacons.setScanPause(prefs.readIntOrZero(ctx, "BLE_INTERLEAVE"));
        beacons.setMaxAge(prefs.readIntOrZero(ctx, "BLE_RETENTION"));
        beacons.setMinRssi(prefs.readIntOrZero(ctx, "BLE_RSSI_MIN"));
        beacons.setScanMode(prefs.readIntOrZero(ctx, "BLE_SCAN_MODE"));
        beacons.setUseAddressKey(prefs.hasKey(ctx, "BLE_USE_ADDRESS_FOR_ID"));

        // The gain reaches only an existing transmit worker; when txThread is null the value is
        // not kept here, so it takes effect only on a later call made after the worker exists.
        double gain = prefs.getFloat(ctx, "PushToTalkDecoderGain");
        PlaybackWorker decoder = PushToTalkManager.getInstance().txThread;
        if (decoder != null) {
            decoder.gainDb = gain;
        }

        // parseEntries may return null, which the loop below treats as no entries, leaving both
        // key sets empty.
        List<IntentFilterEntry> targets = IntentFilterEntry.parseEntries(
                prefs.readString(ctx, "PTT_BUTTON_INTENTS"));

        PushToTalkManager ptt = PushToTalkManager.getInstance();
        HashSet<String> pressKeys = new HashSet<>();
        HashSet<String> releaseKeys = new HashSet<>();
        if (targets != null) {
            for (IntentFilterEntry entry : targets) {
                // Entries whose down and up values are equal are skipped and appear in neither
                // set; otherwise the release key is the action followed by the up value, so action
                // "A" with up value "0" yields "A0".
                if (!entry.downValue.equals(entry.upValue)) {
                    pressKeys.add(entry.downKey());
                    releaseKeys.add(entry.action + entry.upValue);
                }
            }
        }

        // Re-register the receivers when the button intents changed
        HashSet<String> pressActions = ptt.startActions;
        // Receivers are re-registered only when the action set changed and push-to-talk has
        // started. Otherwise only the set is updated.
        if (!pressActions.equals(pressKeys)) {
            // The set object held by the manager is updated in place, so code holding a reference
            // to ptt.startActions sees the new actions.
            pressActions.clear();
            pressActions.addAll(pressKeys);
            PushToTalkManager.TalkStartReceiver pressReceiver = ptt.talkStartReceiver;
            if (ptt.started) {
                Context pttContext = ptt.context;
                if (pttContext != null && pressReceiver != null) {
                    // The old receiver is unregistered and the field cleared before
                    // registerStartReceiver runs, so the old and the new press receivers are not
                    // both registered.
                    pttContext.unregisterReceiver(pressReceiver);
                }
                ptt.talkStartReceiver = null;
                ptt.registerStartReceiver();
            }
        }

        HashSet<String> releaseActions = ptt.stopActions;
        // Same in-place update and re-registration as for the press actions, applied to the
        // release set and its receiver.
        if (!releaseActions.equals(releaseKeys)) {
            releaseActions.clear();
            releaseActions.addAll(releaseKeys);
            PushToTalkManager.TalkStopReceiver releaseReceiver = ptt.talkStopReceiver;
            if (ptt.started) {
                Context pttContext = ptt.context;
                if (pttContext != null && releaseReceiver != null) {
                    pttContext.unregisterReceiver(releaseReceiver);
                }
                ptt.talkStopReceiver = null;
                ptt.registerStopReceiver();
            }
        }

        int init = prefs.readIntOrZero(ctx, "PushToTalkInputMode");
        PushToTalkManager inputPtt = PushToTalkManager.getInstance();
        // A changed input mode re-routes audio and restarts both the receive and transmit threads;
        // an unchanged one leaves them running untouched.
        if (init != inputPtt.audioRouteMode) {
            inputPtt.audioRouteMode = init;
            inputPtt.updateAudioRoute();
            inputPtt.startRxThread();
            inputPtt.startTxThread();
        }

        init = prefs.readIntOrZero(ctx, "PushToTalkLastTalkerDelay");
        // Negative delays become 0 and seconds become milliseconds: the default 5*60 from init
        // gives 300000.
        PushToTalkManager.getInstance().lastTalkerDelayMillis = (init < 0 ? 0 : init) * 1000L;

        // The tracking service gets its active flag, renew interval, screen-on flag and panic
        // button intents on every call, without a change check.
        lwTracking.setActive(prefs.hasKey(ctx, "ENABLE_VALVIRO_TIMER_ON_SHIFT"));
        lwTracking.setInterval(prefs.readIntOrZero(ctx, "LWP_AUTO_TIMER_RENEW_DELAY"));
        lwTracking.setPaused(prefs.hasKey(ctx, "LWP_CAN_KEEP_SCREEN_ON"));
        lwTracking.addAll(IntentFilterEntry.parseEntries(prefs.readString(ctx, "LWP_PANIC_BUTTON_INTENTS")));

        // A missing or unparsable calibration makes parse return null, which is passed on as a
        // null configuration.
        Point3 offsets = Point3.parse(prefs.readString(ctx, "ACCELEROMETER_CALIBRATION"));
        lwTracking.setConfig(offsets != null ? offsets.toPoint3() : null);

        // Runs on every settings application, after all the values above have been pushed.
        PasswordPolicy.clearPasswordPolicy();

        // Started last, after the interval and accuracy above are already on the tracker.
        GpsManager.startTracking(ctx, true);
    }

    /**
     * Returns false, after showing a short toast, only when breaks are enforced, the break feature
     * is enabled and the current shift is known to be in a break. No current shift, or a shift
     * whose break status is unknown, counts as not in break, so the action is allowed.
     */
    public static boolean isActionAllowed(Context ctx) {
        PrefStore prefs = ServiceLocator.persistentConfig;
        if (!prefs.hasKey(ctx, "ENFORCE_BREAKS") || !SubscriptionFeatures.isBreakEnabled(ctx)) {
            return true;
        }

        ShiftInfo shift = ShiftManager.getCurrentShift(ctx);
        boolean onBreak = false;

        if (shift != null && shift.breakStatusKnown) {
            onBreak = shift.inBreak;
        }

        if (onBreak) {
            Toast.makeText(ctx, TranslationManager.getTranslation(StringIds.mpost_menu_cannot_dothat_in_break),
                    Toast.LENGTH_SHORT).show();
        }

        return !onBreak;
    }

    /**
     * Cancels three patrol notifications; each id is computed by TagIndexer from its tag string,
     * and a cancel only removes a notification posted under that same id. Nothing happens before
     * init sets the context or when the notification service is unavailable.
     */
    public static void cancelPatrolNotifications() {
        Context ctx = appContext;
        if (ctx != null) {
            NotificationManager notifier = (NotificationManager) ctx.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            if (notifier != null) {
                notifier.cancel(TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.NEW_FIELDCHECK"));
                notifier.cancel(TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.ASSIGNEDOPENEVENT"));
                notifier.cancel(TagIndexer.indexTag(0, "com.nortedor.mpost.PatrolManager.ALARMTRIPJOB"));
            }
        }
    }

    /**
     * Uploads pending rows and optionally wipes local data. The for loop runs its body at most
     * once: with at least one SynchronizedObject row it uploads through SyncProcessor and returns
     * that result, clearing the database and post files only when the upload succeeded and clean
     * is true; an exception returns false with nothing cleared. With no pending rows, clean wipes
     * right away and true is returned.
     */
    public static boolean syncDatabase(boolean clean) {
        Context ctx = appContext;

        for (int ok = DatabaseManager.queryIntWith(ctx,
                "SELECT Count(*) FROM SynchronizedObject", null); ok > 0; ok = 0) {
            boolean ok2 = false;
            try {
                ok2 = SyncProcessor.uploadPending(null);
                if (ok2 && clean) {
                    DatabaseManager.clearDatabase(ctx);
                    FileCache.deletePostFiles(ctx);
                }
            } catch (Exception ve) {
                ok2 = false;
            }

            return ok2;
        }

        if (clean) {
            DatabaseManager.clearDatabase(ctx);
            FileCache.deletePostFiles(ctx);
        }

        return true;
    }

    /**
     * Record key of the current guardroom session, or null when none is loaded.
     */
    public static String getGuardroomId() {
        SyncedEntity session = guardroomSession;
        return session != null ? session.getRecordKey() : null;
    }

    /**
     * Returns the shared logger with its level set on every call: ALL when TraceActivated is on,
     * OFF otherwise. While tracing is on, external storage is mounted and the logger has no
     * handler, a FileHandler on a log file at the storage root is attached, provided that
     * directory is writable; any failure leaves the logger without a handler and is ignored.
     */
    public static Logger getLogger() {
        Context ctx = appContext;
        PrefStore prefs = ServiceLocator.persistentConfig;
        boolean debug = prefs.hasKey(ctx, "TraceActivated");

        if (logger == null) {
            logger = Logger.getLogger("com.nortedor.mPost");
            loggerInitialized = true;
        }

        logger.setLevel(debug ? Level.ALL : Level.OFF);
        if (debug && logger.getHandlers().length == 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File root = Environment.getExternalStorageDirectory();
                if (root.canWrite()) {
                    File target = new File(root, "mPost.log");
                    String filePath = Uri.fromFile(target).getPath();

                    // The second argument true opens the file in append mode, so entries from
                    // earlier runs are kept.
                    FileHandler handler =
                            new FileHandler(filePath, true);

                    logger.addHandler(handler);
                }
            } catch (Exception e) {
            }
        }

        if (debug && loggerInitialized) {
            try {
                logger.fine("Application version : " + getAppVersion());
                loggerInitialized = false;
            } catch (Exception e) {
            }
        }

        return logger;
    }

    /**
     * Returns the cached version name, looking it up from the package manager on first use. A null
     * context returns an empty string without caching it, so a call after init retries; a failed
     * lookup caches the empty string and is not retried.
     */
    public static String getAppVersion() {
        String info = versionName;
        if (info != null) {
            return info;
        }

        Context ctx = appContext;
        if (ctx != null) {
            try {
                info = ctx.getPackageManager().getPackageInfo(appContext.getPackageName(),
                        PackageManager.GET_META_DATA).versionName;
            }
            catch (Exception ignored) { info = ""; }
        } else {
            return "";
        }

        versionName = info;

        return info;
    }

    /**
     * Sets up the process: context and crash handler, ServiceLocator slots, configuration reset
     * and defaults, the singletons behind the locator, then settings application, installer
     * recording, locale loading and one-time migrations keyed on stored database and software
     * versions. The order matters: the stores must exist before keys are reset, defaults must be
     * written before applyRemoteSettings reads them, and trackingService must be assigned before
     * it is started. Calling it again creates new stores and writes the defaults again.
     */
    public static void init(Context ctx) {
        // Keeps the application context, which lives as long as the process, rather than the
        // context passed by the caller.
        appContext = ctx.getApplicationContext();

        Thread.UncaughtExceptionHandler prior = Thread.getDefaultUncaughtExceptionHandler();
        if (prior != crashHandler) {
            defaultExceptionHandler = prior;
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }

        // Both stores are created anew on each call; every later read in this class goes through
        // these ServiceLocator fields.
        ServiceLocator.preferences = new SecurePrefs("secure.mpost");
        ServiceLocator.persistentConfig = new ConfigStore("mPost_preferences");

        SessionStore external = SoftwareVersionManager.getInstance();
        // When no SoftwareVersionManager instance exists, the slot gets a NullSyncCallback, so
        // sessionStore is not left null.
        ServiceLocator.sessionStore = external != null ? external : new NullSyncCallback();
        // The server link's identify, parameters and device commands reach the same manager.
        com.nortedor.shared.Repository.setApplicationManager(SoftwareVersionManager.instance);

        // Created only if absent, so repeated init calls keep the existing instance.
        PatrolEventHandler handler = PatrolEventHandler.instance;

        if (handler == null) {
            PatrolEventHandler.instance = new PatrolEventHandler();
        }

        PreferenceStore prefs = ServiceLocator.preferences;
        // Each secure-store key listed here, including GUARDROOM_ID, LAST_SYNC_DATE and the
        // LAST_*_SYNC_DATE counters that runFullSync uses, passes through one of removeKey,
        // markDirty, markClean or clearKey on every init, before any value is written below.
        prefs.removeKey("DEVICE_INITIALIZED");
        prefs.markDirty("LAST_ASSIGNMENT_DATE");
        prefs.markClean("DEVICE_NAME");
        prefs.removeKey("DEVICE_CANUNASSIGN");
        prefs.markClean("SITE_ID");
        prefs.markClean("GUARDROOM_ID");
        prefs.markClean("GUARDROOM_NAME");
        prefs.markClean("USER_ID");
        prefs.markDirty("LAST_SYNC_DATE");
        prefs.markClean("LAST_SYNC_GUARDROOMID");
        prefs.markClean("AUTHENTICATED_LOGIN");
        prefs.markClean("AUTHENTICATED_PASSWORDHASH");
        prefs.markClean("AUTHENTICATION_TOKEN");
        prefs.clearKey("ICONRESOURCEID");
        prefs.clearKey("LOGORESOURCEID");
        prefs.markClean("LAST_USED_LOCALE");
        prefs.removeKey("PTT_BUTTON_SHOWN");
        prefs.markClean("DEVICE_ID");
        prefs.clearKey("LAST_PARKING_VEHICLE_SYNC_DATE");
        prefs.clearKey("LAST_PARKING_VIOLATION_SYNC_DATE");
        prefs.clearKey("LAST_PERSON_SYNC_DATE");
        prefs.clearKey("LAST_COMPANYUSER_SYNC_DATE");
        prefs.clearKey("LAST_VISITORTAG_SYNC_DATE");
        prefs.clearKey("LAST_VISITPERMISSION_SYNC_DATE");
        prefs.clearKey("LAST_CAMPAIGNELEMENT_SYNC_DATE");
        prefs.markClean("PACKAGE_INSTALLER");
        prefs.markClean("MARKET_INSTALLER");
        prefs.removeKey("IGNORE_BATTERY_OPTIMIZATIONS_REQUESTED");
        prefs.markClean("INSTANCE_KEY");
        prefs.markClean("SADLID_BIGKEY");
        prefs.markClean("SADLID_SMALLKEY");
        prefs.markClean("ON_HOLD_TOUR_ID");
        prefs.markClean("NATIXIS_BADGE_KEY_5");
        prefs.markClean("LOUVRE_BADGE_KEY_A");
        prefs.markClean("CAMPAIGN_HIERARCHYTYPE_ID");

        // The configuration keys go through the same calls; many of them, such as GPS_FREQUENCY
        // and BLE_SCAN_DURATION, pass through clearKey here and receive their default value
        // further down.
        ConfigStore config = ServiceLocator.persistentConfig;
        config.clearKey("ACCEPTABLE_INCIDENT_GPS_TIME_DELAY");
        config.clearKey("ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY");
        config.clearKey("GPS_ACCURACY_MAX");
        config.clearKey("GPS_FIX_TIME_ADJUST");
        config.clearKey("GPS_ACCEPTANCE_DELAY");
        config.clearKey("GPS_FREQUENCE_MAX");
        config.clearKey("GPS_FREQUENCE_MIN");
        config.addFloatKey("GPS_DISTANCE_MAX");
        config.addFloatKey("GPS_DISTANCE_MIN");
        config.clearKey("GPS_FREQUENCY");
        config.removeKey("GPS_ENABLED");
        config.clearKey("BLE_SCAN_DURATION");
        config.clearKey("BLE_INTERLEAVE");
        config.clearKey("BLE_RETENTION");
        config.clearKey("BLE_RSSI_MIN");
        config.clearKey("BLE_SCAN_MODE");
        config.removeKey("BLE_USE_ADDRESS_FOR_ID");
        config.removeKey("PTT_ENABLED");
        config.removeKey("CLEAR_PICTURE_AFTER_CAPTURE");
        config.removeKey("DISPLAY_BLUETOOTH_WARNING");
        config.removeKey("DISPLAY_PERMISSIONS_WARNING");
        config.removeKey("TraceActivated");
        config.removeKey("AcceptReversedTagID");
        config.removeKey("AwsVideoEnabled");
        config.removeKey("CanUploadDatabase");
        config.removeKey("MobileStartEndShiftWithTagOnly");
        config.removeKey("START_SHIFT_WITH_PICTURE");
        config.markClean("START_SHIFT_GPS_CONSTRAINT");
        config.removeKey("ENFORCE_SHIFT_GPS_CONSTRAINT");
        config.removeKey("ShowDashboardButtons");
        config.clearKey("MobileGuardPlatform");
        config.clearKey("MobileGuardServerPort");
        config.markClean("AppName");
        config.markClean("WebSiteAppName");
        config.markClean("ServerHost");
        config.markClean("ServerBase");
        config.markClean("MobileGuardServerHost");
        config.markClean("PushToTalkServerHost");
        config.clearKey("PushToTalkServerPort");
        config.addFloatKey("PushToTalkDecoderGain");
        config.clearKey("PushToTalkRecorderSource");
        config.clearKey("PushToTalkAutoReleaseDelay");
        config.clearKey("PushToTalkInputMode");
        config.clearKey("PushToTalkLastTalkerDelay");
        config.clearKey("PushToTalkChannelSwitchDelay");
        config.markClean("AWSVideoBucket");
        config.markClean("AwsInstructionsBucket");
        config.markClean("AwsRegion");
        config.markClean("AwsS3Endpoint");
        config.markClean("ACCELEROMETER_CALIBRATION");
        config.clearKey("ACCEPTABLE_SYNC_DELAY");
        config.removeKey("ENABLE_SOS_APP_LAUNCHER");
        config.clearKey("TAG_NOTIF_SHOW_DELAY");
        config.removeKey("NOTIFY_ASSIGNED_OPEN_EVENTS");
        config.clearKey("POLLING_DELAY");
        config.markClean("LOGO_URL");
        config.markClean("INSTALLER");
        config.removeKey("FAKE_ANDROID_BAR");
        config.removeKey("ENABLE_VALVIRO_TIMER_ON_SHIFT");
        config.clearKey("IDLE_CLOSE_DELAY");
        config.removeKey("QRCODE_ENABLED");
        config.removeKey("SHIFT_ENABLED");
        config.removeKey("BREAK_ENABLED");
        config.removeKey("TOUR_ENABLED");
        config.removeKey("REPORT_ENABLED");
        config.removeKey("LOGBOOK_ENABLED");
        config.removeKey("DAR_ENABLED");
        config.removeKey("POSTORDER_ENABLED");
        config.removeKey("MESSAGE_ENABLED");
        config.removeKey("VISITOR_ENABLED");
        config.removeKey("BUNCH_ENABLED");
        config.removeKey("MATERIAL_ENABLED");
        config.removeKey("USERSCHEDULE_ENABLED");
        config.removeKey("BADGECHECK_ENABLED");
        config.removeKey("LOCK_ENABLED");
        config.removeKey("MATERIAL_BORROWER_ENABLED");
        config.removeKey("MUST_COMPLY_TO_GDPR");
        config.removeKey("CAN_PUT_TOUR_ON_HOLD");
        config.removeKey("CAN_DISABLE_GPS_TRACKING");
        config.removeKey("ENFORCE_BREAKS");
        config.removeKey("ALLOW_UNSCHEDULED_FIELDCHECKS");
        config.removeKey("USE_SERVER_TIME_FOR_GPS_FIX_TIME");
        config.removeKey("USE_AUDIT_AS_MAIN_MENU");
        config.removeKey("USE_CASHI_AS_MAIN_MENU");
        config.removeKey("ALLOW_TAG_IN_PARKING_VIOLATION");
        config.removeKey("CAN_CALIBRATE_ACCELEROMETER");
        config.removeKey("LWP_CAN_KEEP_SCREEN_ON");
        config.removeKey("HIDE_PTT_BUTTON");
        config.clearKey("MAX_PICTURE_WIDTH");
        config.clearKey("MAX_PICTURE_HEIGHT");
        config.removeKey("ENABLE_VISITOR_ACCESS_RESTRICTION");
        config.addFloatKey("SCREENING_RATE_PERCENT");
        config.markClean("PASSWORD_POLICY");
        config.removeKey("PTT_REVERSE_NAME");
        config.removeKey("ALLOW_INVALID_EMAIL");
        config.removeKey("ALLOW_INVALID_NUMBER");
        config.removeKey("ALLOW_ALL_BARCODE_IN_TOUR");
        config.removeKey("USE_LEGACY_NFC");
        config.removeKey("SCAN_NATIXIS_BADGES");
        config.removeKey("SCAN_LOUVRE_BADGES");
        config.clearKey("SOUND_VOLUME");
        config.markClean("LWP_PANIC_BUTTON_INTENTS");
        config.markClean("PTT_BUTTON_INTENTS");
        config.removeKey("ALLOW_PICTURE_FROM_GALLERY");
        config.markClean("SIGNON_SSO_STRATEGY");
        config.removeKey("ALLOW_PRINTING");
        config.removeKey("SHOULD_SIGN_IN_WITH_TAGS");
        config.clearKey("END_SHIFT_REPORT_DELAY");
        config.removeKey("CHANGE_SITE_AUTOMATICALLY");
        config.removeKey("GROUP_BUNCHES_ENABLED");
        config.markClean("DISPATCH_LWP_NUMBER");
        config.removeKey("START_SHIFT_NEED_LWPTEST");
        config.clearKey("START_SHIFT_LWPTEST_DELAY");
        config.removeKey("EQUIPMENTCHECK_DISABLED");
        config.removeKey("SHIFT_ONLY_GPS_TRACKING");
        config.removeKey("NEED_SHIFT_FOR_ACTION");
        config.clearKey("SHIFT_DEFAULT_DURATION");
        config.clearKey("BREAK_WARNING_DELAY");
        config.removeKey("DISABLE_FILE_CHECK");
        config.removeKey("HW_REQUIRE_STORAGE_PERMISSION");
        config.removeKey("HW_BARCODE_SCANNER");
        config.removeKey("AVOID_HW_BARCODE_SCANNER");
        config.removeKey("ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK");
        config.clearKey("NEARBY_LWP_ALERT_DELAY");
        config.markClean("SUBSCRIPTION_LEVEL");
        config.removeKey("SCAN_UNSIGNED_QRCODE_AS_IDENTIFIER");
        config.clearKey("LWP_AUTO_TIMER_RENEW_DELAY");
        config.clearKey("MIN_CUSTOM_TIMER_DURATION");
        config.clearKey("TOUR_TIMER_GRACE_PERIOD_DELAY");
        config.clearKey("TOUR_REPORT_AUTO_OPEN_DELAY");
        config.clearKey("TOUR_TIMER_GPS_RADIUS_MARGIN");
        config.clearKey("TOUR_TWO_SCAN_ROW_DELAY");

        // Default configuration
        config.setInt(60,"ACCEPTABLE_INCIDENT_GPS_TIME_DELAY");
        config.setInt(180,"ACCEPTABLE_STRIPCHECKED_GPS_TIME_DELAY");

        // This default is read from a string resource, unlike the literal integer defaults around
        // it.
        config.setStringResource(StringIds.gps_accuracy, ctx,"GPS_ACCURACY_MAX");
        // A null fingerprint becomes empty, so every device check below is false and the device
        // gets the generic defaults.
        String fingerPrint = DeviceUtils.getDeviceFingerprint();
        if (fingerPrint == null) fingerPrint = "";
        // Device flags come from the build fingerprint, by prefix for families and by exact match
        // for single builds; they only choose the defaults for picture clearing, keeping the
        // screen on and hardware barcode scanning.
        boolean isAlps_s15 = fingerPrint.startsWith("alps-S15-");
        boolean isAlps_s18 = fingerPrint.startsWith("alps-S18-") || fingerPrint.startsWith("S18-S18-S18-");
        boolean isAlps_s15Old = fingerPrint.equals("alps-S15-f050_gps_kk-KOT49H-4.4.2");
        boolean isCat_S40 = fingerPrint.startsWith("BullittGroupLimited-S40-CatS40-");
        boolean isCat_S41 = fingerPrint.startsWith("BullittGroupLimited-S41-CatS41-");
        boolean isBv5900 = fingerPrint.equals("Blackview-BV5900-");
        boolean isBv6000s = fingerPrint.equals("Blackview-BV6000S-");
        boolean isHwBarcode = fingerPrint.startsWith("wtk-C71-c71-") // ChainWay C71
                || fingerPrint.startsWith("CHAINWAY-C71-C71-") // ChainWay C71
                || fingerPrint.startsWith("Chainway-C71-c71-"); // ChainWay C71

        config.setInt(0,"GPS_FIX_TIME_ADJUST"); // can be negative too
        config.setStringResource(StringIds.gps_acceptance_delay, ctx,"GPS_ACCEPTANCE_DELAY");
        config.setStringResource(StringIds.gps_max_delay, ctx,"GPS_FREQUENCE_MAX");
        config.setStringResource(StringIds.gps_min_delay, ctx, "GPS_FREQUENCE_MIN");
        config.setStringResource(StringIds.gps_max_distance, ctx, "GPS_DISTANCE_MAX");
        config.setStringResource(StringIds.gps_min_distance, ctx,"GPS_DISTANCE_MIN");
        config.setStringResource(StringIds.acceptable_sync_delay, ctx, "ACCEPTABLE_SYNC_DELAY");

        // In seconds; applyRemoteSettings turns the default 30 into a 30000 ms GPS interval.
        config.setInt(30,"GPS_FREQUENCY");
        config.setBoolean("GPS_ENABLED", true); // Enable GPS by default

        // Through the conversion in applyRemoteSettings, the 5000 duration default gives the
        // scanner 5,000,000,000; the other three values are forwarded to the beacon store
        // unchanged.
        config.setInt(5000,"BLE_SCAN_DURATION");
        config.setInt(5000,"BLE_INTERLEAVE");
        config.setInt(15000,"BLE_RETENTION");
        config.setInt(-99,"BLE_RSSI_MIN");

        // SCAN_MODE_OPPORTUNISTIC = -1; SCAN_MODE_LOW_POWER = 0; SCAN_MODE_BALANCED = 1; SCAN_MODE_LOW_LATENCY = 2;
        config.setInt(1, "BLE_SCAN_MODE"); // Default SCAN_MODE_BALANCED

        config.setBoolean("MobileStartEndShiftWithTagOnly", false);
        config.setBoolean("START_SHIFT_WITH_PICTURE", false);
        config.setBoolean("ENFORCE_SHIFT_GPS_CONSTRAINT", false);
        config.setBoolean("ENABLE_SOS_APP_LAUNCHER", false);

        config.setInt(5,"TAG_NOTIF_SHOW_DELAY");

        // The prefix flag isAlps_s15 is not part of this condition; only its exact-build flag
        // isAlps_s15Old is.
        config.setBoolean("CLEAR_PICTURE_AFTER_CAPTURE", isAlps_s15Old || isAlps_s18 || isCat_S40 || isCat_S41 || isBv5900 || isBv6000s);

        config.setBoolean("DISPLAY_BLUETOOTH_WARNING", true);
        config.setBoolean("DISPLAY_PERMISSIONS_WARNING", true);
        config.setBoolean("NOTIFY_ASSIGNED_OPEN_EVENTS", false);
        config.setInt(300, "POLLING_DELAY");
        config.setInt(60,"IDLE_CLOSE_DELAY");

        config.setBoolean("QRCODE_ENABLED", false);
        config.setBoolean("SHIFT_ENABLED", true);
        config.setBoolean("BREAK_ENABLED", true);
        config.setBoolean("TOUR_ENABLED", true);
        config.setBoolean("REPORT_ENABLED", true);
        config.setBoolean("LOGBOOK_ENABLED", true);
        config.setBoolean("DAR_ENABLED", true);
        config.setBoolean("POSTORDER_ENABLED", true);
        config.setBoolean("MESSAGE_ENABLED", true);
        config.setBoolean("VISITOR_ENABLED", true);
        config.setBoolean("BUNCH_ENABLED", true);
        config.setBoolean("MATERIAL_ENABLED", true);
        config.setBoolean("USERSCHEDULE_ENABLED", true);
        config.setBoolean("BADGECHECK_ENABLED", false);
        config.setBoolean("LOCK_ENABLED", true);
        config.setBoolean("MATERIAL_BORROWER_ENABLED", true);
        config.setBoolean("CAN_PUT_TOUR_ON_HOLD", false);
        config.setBoolean("CAN_DISABLE_GPS_TRACKING", false);
        config.setBoolean("ENFORCE_BREAKS", true);
        config.setBoolean("ALLOW_UNSCHEDULED_FIELDCHECKS", false);
        config.setBoolean("USE_SERVER_TIME_FOR_GPS_FIX_TIME", true);

        synchronized (ConfigStore.cache) {
            // The float default is stored directly in its string form "3.0", under the cache's
            // monitor.
            ConfigStore.cache.put("PushToTalkDecoderGain", String.valueOf(3.f));
        }
        config.setInt(5, "PushToTalkRecorderSource");
        config.setInt(60, "PushToTalkAutoReleaseDelay");
        config.setInt(0, "PushToTalkInputMode");
        // 300 seconds, which applyRemoteSettings turns into a 300000 ms last-talker delay.
        config.setInt(5*60,"PushToTalkLastTalkerDelay");
        config.setInt(1000,"PushToTalkChannelSwitchDelay");

        config.setBoolean("ALLOW_TAG_IN_PARKING_VIOLATION", true);
        config.setBoolean("CAN_CALIBRATE_ACCELEROMETER", true);
        config.setInt(800,"MAX_PICTURE_WIDTH");
        config.setInt(600,"MAX_PICTURE_HEIGHT");
        // applyRemoteSettings forwards this flag to the tracking service through setPaused.
        config.setBoolean("LWP_CAN_KEEP_SCREEN_ON", isAlps_s15 || isAlps_s18);

        config.setInt(100,"SOUND_VOLUME"); // 0% to 100%
        config.setInt(5*60, "END_SHIFT_REPORT_DELAY");
        config.setBoolean("GROUP_BUNCHES_ENABLED", true);
        config.setInt(15*60,"START_SHIFT_LWPTEST_DELAY");
        config.setInt(12*60,"SHIFT_DEFAULT_DURATION");
        config.setInt(5*60,"BREAK_WARNING_DELAY");
        // Storage permission is required only on hardware-scanner devices whose SDK level is below
        // Build.VERSION_CODES.R.
        config.setBoolean("HW_REQUIRE_STORAGE_PERMISSION", isHwBarcode && Build.VERSION.SDK_INT < Build.VERSION_CODES.R);
        config.setBoolean("HW_BARCODE_SCANNER", isHwBarcode);
        config.setBoolean("ALLOW_CAMERA_BARCODE_SCANNER_FALLBACK", true);
        config.setInt(60*60,"NEARBY_LWP_ALERT_DELAY");
        config.setInt(60,"LWP_AUTO_TIMER_RENEW_DELAY");
        config.setInt(1,"MIN_CUSTOM_TIMER_DURATION");
        config.setInt(60,"TOUR_TIMER_GRACE_PERIOD_DELAY");
        config.setInt(60,"TOUR_REPORT_AUTO_OPEN_DELAY");
        config.setInt(10,"TOUR_TIMER_GPS_RADIUS_MARGIN");
        config.setInt(30,"TOUR_TWO_SCAN_ROW_DELAY");

        // Same fallback pattern as sessionStore: the locator slot gets a NoOpHandler when the
        // singleton is missing.
        SyncManager manager = PatrolEventHandler.instance;
        ServiceLocator.syncManager = manager != null ? manager : new NoOpHandler();
        // The server's pushes (the command handlers' IPatrolManager) reach the same handler.
        com.nortedor.shared.Repository.setPatrolManager(PatrolEventHandler.instance);

        // GuardManager must exist before syncInfo is assigned below, since syncInfo is taken from
        // its instance.
        GuardManager instance = GuardManager.instance;
        if (instance == null) {
            GuardManager.instance = new GuardManager();
        }

        // These three server keys are handled again after GuardManager is created; the port and
        // platform were already cleared in the block above.
        ServiceLocator.persistentConfig.markClean("MobileGuardServerHost");
        ServiceLocator.persistentConfig.clearKey("MobileGuardServerPort");
        ServiceLocator.persistentConfig.clearKey("MobileGuardPlatform");

        ServiceLocator.preferences.markDirty("SERVER_TIME_DELTA");

        instance = GuardManager.instance;
        // syncInfo is what loadGuardroomSession, saveGuardrooms, syncLocalData and every
        // runFullSync stage fetch server data from; NoOpStore fills it when GuardManager has no
        // instance.
        ServiceLocator.syncInfo = instance != null ? instance : new NoOpStore();

        // The manager is created only if absent, while the key registrations below are static
        // calls that run on every init. Keys are registered by value type, boolean, integer or
        // string; UserId is the only registered key given no default afterwards, and the first two
        // defaults set afterwards are not registered here.
        ValviRoManager manager2 = ValviRoManager.instance;
        if (manager2 == null) {
            ValviRoManager.instance = new ValviRoManager();
        }

        //
        // Lone Worker Protection Keys
        //

        ValviRoManager.registerBoolKey("MandownCheckFall");
        ValviRoManager.registerBoolKey("MandownCheckIdle");
        ValviRoManager.registerBoolKey("MandownCheckTilt");
        ValviRoManager.registerBoolKey("MandownCheckImpact");
        ValviRoManager.registerBoolKey("ManualAlarm");
        ValviRoManager.registerBoolKey("MandownCheckTimer");
        ValviRoManager.registerBoolKey("SafetyTimer");
        ValviRoManager.registerBoolKey("CustomTimer");

        ValviRoManager.registerIntKey("MandownFallTimeout");
        ValviRoManager.registerIntKey("MandownIdleTimeout");
        ValviRoManager.registerIntKey("MandownTiltThreshold");
        ValviRoManager.registerIntKey("MandownTiltTimeout");
        ValviRoManager.registerIntKey("ManualAlarmTimeout");

        ValviRoManager.registerIntKey("MandownTimerTimeout");
        ValviRoManager.registerIntKey("SafetyTimerTimeout");

        ValviRoManager.registerStringKey("ERCNumbers");

        ValviRoManager.registerBoolKey("ManualAlarmDoubleClick");
        ValviRoManager.registerBoolKey("DisableMandownWhenCharging");
        ValviRoManager.registerBoolKey("DisableMandownAfterAlarm");
        ValviRoManager.registerBoolKey("IsVirtualCloseProtectionEnabled");

        ValviRoManager.registerStringKey("DirectDispatchingPhoneNumber");
        ValviRoManager.registerStringKey("SmsHost");
        ValviRoManager.registerStringKey("UserId");

        ServiceLocator.persistentConfig.removeKey("FORCE_LWP_DEVICE_AWAKE");

        // Lone worker protection defaults
        Settings2.setDefault("ValviRoProtection", "false");
        // Every default is given as a string whatever the registered type, for example "false" for
        // the boolean keys and "300" for the integer ones.
        Settings2.setDefault("LWPTestTimeout", "300");

        Settings2.setDefault("MandownCheckFall", "false");
        Settings2.setDefault("MandownCheckIdle", "false");
        Settings2.setDefault("MandownCheckTilt", "false");
        Settings2.setDefault("MandownCheckImpact", "false");

        Settings2.setDefault("ManualAlarm", "false");
        Settings2.setDefault("MandownCheckTimer", "false");
        Settings2.setDefault("SafetyTimer", "false");
        Settings2.setDefault("CustomTimer", "false");

        Settings2.setDefault("MandownFallTimeout", "125");
        Settings2.setDefault("MandownIdleTimeout", "10");
        Settings2.setDefault("MandownTiltThreshold", "20");
        Settings2.setDefault("MandownTiltTimeout", "10");
        Settings2.setDefault("ManualAlarmTimeout", "2000");

        Settings2.setDefault("MandownTimerTimeout", "600");
        Settings2.setDefault("SafetyTimerTimeout", "300");

        Settings2.setDefault("ERCNumbers", "");

        Settings2.setDefault("ManualAlarmDoubleClick", "false");
        Settings2.setDefault("DisableMandownWhenCharging", "true");
        Settings2.setDefault("DisableMandownAfterAlarm", "true");
        Settings2.setDefault("IsVirtualCloseProtectionEnabled", "false");
        Settings2.setDefault("DirectDispatchingPhoneNumber", "");
        Settings2.setDefault("SmsHost", "");

        ServiceLocator.preferences.markClean("PENDING_LWP_ALARM");
        ServiceLocator.preferences.markClean("PENDING_LWP_TEST");
        ServiceLocator.preferences.markClean("PENDING_LWP_TIMERS");

        ValviRoManager valviRo = ValviRoManager.instance;
        // The manager becomes trackingService, which applyRemoteSettings configures and which is
        // started right after it; a NullSyncService fills the slot when no instance exists.
        TrackingService service = valviRo != null ? valviRo : new NullSyncService();
        ServiceLocator.trackingService = service;

        TranslationManager translator = TranslationManager.instance;
        if (translator == null) {
            // Created before resources is assigned, so the locator gets the translation manager;
            // ContextStringResolver is used only if the instance is still null at that point.
            TranslationManager.instance = new TranslationManager();
        }

        StringResources lookup = TranslationManager.instance;
        ServiceLocator.resources = lookup != null ? lookup : new ContextStringResolver();

        // contextText and sink receive two distinct MPostHelper instances.
        ServiceLocator.contextText = new MPostHelper();

        ServiceLocator.requests = new JsonHttpClient();
        // The cipher is registered under the key SADLIDCipher in the shared registry map; a repeat
        // init puts a new instance over the old one.
        ServiceLocator.registry.put("SADLIDCipher", new SadlidCipher());
        ServiceLocator.sink = new MPostHelper();

        // Runs after the locator slots above are filled; it drains messages buffered by an earlier
        // RecentMessages callback and installs the new callback.
        flushQueuedTraces();

        // Runs after all defaults are written, so each component starts from the default wherever
        // nothing else is stored.
        applyRemoteSettings(appContext);

        ServiceLocator.trackingService.start();

        // Applies the ENABLE_SOS_APP_LAUNCHER value to the launcher component; the default written
        // above is false.
        updateSosLauncherState();

        int token = 0;
        PackageManager manager1 = ctx.getPackageManager();

        String packageName = ctx.getPackageName();
        if (packageName == null) {
            packageName = "";
        }

        // A null installer becomes empty, and empty or whitespace-only becomes "NONE", so
        // INSTALLER always receives a non-blank value.
        String installer = manager1.getInstallerPackageName(packageName);
        if (installer == null) {
            installer = "";
        }

        installer = installer.trim();
        if (StringUtils.isBlank(installer)) {
           installer = "NONE";
        }

        PrefStore newConfig = ServiceLocator.persistentConfig;
        newConfig.putStringValue(ctx,"INSTALLER", installer);

        // Load last used locale
        TranslationManager.loadLastUsedLocale(appContext);

        prefs = ServiceLocator.preferences;
        int dbVersion = prefs.readIntOrZero(ctx,"DATABASE_VERSION_LAST");
        // Any stored value other than 105, including 0 on first run, resets the last sync date and
        // blanks the last synced guardroom; the blank guardroom makes the next runFullSync zero
        // every LAST_*_SYNC_DATE counter.
        if (dbVersion != 105) {
            prefs.putLongValue(0,ctx,"LAST_SYNC_DATE"); // Reset SyncDate
            prefs.putStringValue(ctx,"LAST_SYNC_GUARDROOMID","");
            prefs.putIntValue(105,ctx,"DATABASE_VERSION_LAST");
        }

        token = DeviceUtils.getAppVersionCode(ctx);
        int preferenceValue = prefs.readIntOrZero(ctx,"SOFTWARE_VERSION");
        // The migrations below run once per version change and compare against the previously
        // stored code; on first run that is 0, so both the below-122 and below-162 steps run.
        if (preferenceValue != token) {
            prefs.putIntValue(token,ctx,"SOFTWARE_VERSION");

            if (preferenceValue < 122) {
                // Files are copied from the external directory into the internal one only with
                // read permission, and the external copy is cleared only with write permission,
                // ignoring any failure while clearing; with read but not write permission the
                // files end up in both places.
                File source = FileCache.getExternalPostDirectory();
                if (source != null) {
                   if (ContextCompat.checkSelfPermission(ctx,Manifest.permission.READ_EXTERNAL_STORAGE) ==
                           PackageManager.PERMISSION_GRANTED) {
                       File dest = FileCache.getOrCreateDirectory(ctx, "mPost");
                       StringUtils.copyDirectory(source, dest);
                   }
                }

                source = FileCache.getExternalPostDirectory();
                if (source != null) {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {

                        try {
                            StringUtils.clearDirectory(source);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            if (preferenceValue < 162) {
                // Sets StateDate to NULL on every Course row.
                DatabaseManager.execute(ctx, "UPDATE Course SET StateDate = NULL");
            }
        }

        // getLogger may have just attached a file handler; every handler is removed and closed, so
        // init leaves the logger with none, and the next getLogger call made while tracing is on
        // opens the file again.
        Logger log = getLogger();
        int index = log.getHandlers().length;
        // Walks from the last index down, fetching the handler array again on each pass because
        // every removal shrinks it.
        while (--index >= 0) {
            Handler handler2 = log.getHandlers()[index];
            log.removeHandler(handler2);
            handler2.close();
        }
    }

    /**
     * Moves any messages buffered by a RecentMessages callback into the upload queue as trace
     * actions, then installs a FormSyncHelper as the callback in every case. The buffer is copied
     * and cleared while holding its lock and the uploads are queued after releasing it, so writers
     * blocked on the list wait only for the copy.
     */
    public static void flushQueuedTraces() {
        StringCallback previous = ServiceLocator.callback;
        if (previous instanceof RecentMessages) {
            RecentMessages log = (RecentMessages) previous;
            ArrayList<String> snapshot;

            synchronized (log.recent) {
                snapshot = new ArrayList<>(log.recent);
                log.recent.clear();
            }

            for (String message : snapshot) {
                TraceQAE trace = new TraceQAE(message);
                MPostHelper.requestUpload(trace);
            }
        }

        ServiceLocator.callback = new FormSyncHelper(0x16);
    }

    /**
     * Refreshes the usage counts of events, incidents and courses from the server schedule. Every
     * count is first reset to 0 in one transaction; errors from those statements are swallowed and
     * the transaction still commits. Then each (id, count) row from the schedule updates the
     * matching local entity. Returns true only when the schedule was fetched and applied without
     * an exception; on failure the counts stay at 0 and a warning is logged.
     */
    public static boolean syncLocalData() {
        Context ctx = appContext;

        boolean quickOk = false;
        SupportSQLiteDatabase db = DatabaseManager.getDatabase(ctx);
        db.beginTransaction();
        try {
            try {
                DatabaseManager.execute(ctx,"update Event set LastUsageCount = 0");
                DatabaseManager.execute(ctx,"update RoundIncident set LastUsageCount = 0");
                DatabaseManager.execute(ctx, "update Course set LastUsageCount = 0");
            } catch (Exception ignored) { }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        try {
            // A null schedule returns false without an error, leaving every count at the 0 set
            // above.
            DataStore.Bundle2 data = ServiceLocator.syncInfo.getSchedule();
            if (data != null) {
                ArrayList<Pair<String, Integer>> rows;

                rows = data.eventUsages;
                if (rows != null) {
                    Pair<String, Integer> row;
                    SectionEntry candidate;
                    Iterator<Pair<String, Integer>> it2 = rows.iterator();

                    while (it2.hasNext()) {
                        row = it2.next();
                        candidate = MPostHelper.loadEntity(SectionEntry.class,
                                Event.class, row.first);

                        // Rows whose id is not stored locally or whose count is null are skipped,
                        // leaving that entity at 0.
                        if (candidate != null && row.second != null) {
                            Event inner = candidate.entity;
                            inner.lastUsageCount = row.second;
                            candidate.sync();
                        }
                    }
                }

                rows = data.incidentUsages;
                if (rows != null) {
                    Pair<String, Integer> row;
                    AttachmentRef candidate;
                    Iterator<Pair<String, Integer>> it2 = rows.iterator();

                    while (it2.hasNext()) {
                        row = it2.next();
                        candidate = MPostHelper.loadEntity(AttachmentRef.class,
                                RoundIncident.class, row.first);

                        if (candidate != null && row.second != null) {
                            RoundIncident inner = candidate.entity;
                            inner.lastUsageCount = row.second;
                            candidate.sync();
                        }
                    }
                }

                rows = data.courseUsages;
                if (rows != null) {
                    Pair<String, Integer> row;
                    ChecklistEntry candidate;
                    Iterator<Pair<String, Integer>> it2 = rows.iterator();

                    while (it2.hasNext()) {
                        row = it2.next();
                        candidate = MPostHelper.loadEntity(ChecklistEntry.class,
                                Course.class, row.first);

                        if (candidate != null && row.second != null) {
                            Course inner = candidate.entity;
                            inner.lastUsageCount = row.second;
                            candidate.sync();
                        }
                    }
                }

                quickOk = true;
            }
        }
        catch (Exception e) {
            getLogger().warning(e.toString());
        }

        return quickOk;
    }

    /**
     * Rebuilds the user and guardroom sessions from strings saved in a Bundle. Each field is
     * filled only while it is null and only from a non-blank string, so sessions already loaded in
     * this process are kept; a null bundle does nothing.
     */
    public static void restoreSession(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        String userData = bundle.getString("ApplicationServer.KEY_USERID");
        if (userSession == null && !StringUtils.isBlank(userData)) {
            userSession = (ContactModel) MPostHelper.instantiateWithString(ContactModel.class, userData);
        }

        String guardData = bundle.getString("ApplicationServer.KEY_GUARDROOMID");
        if (guardroomSession == null && !StringUtils.isBlank(guardData)) {
            guardroomSession = (TitledItem) MPostHelper.instantiateWithString(TitledItem.class, guardData);
        }
    }

    // Enable or disable the launcher component according to the ENABLE_SOS_APP_LAUNCHER setting
    public static void updateSosLauncherState() {
        Context ctx = appContext;
        if (ctx != null) {
            try {
                PackageManager pm  = ctx.getPackageManager();

                int state;
                if (ServiceLocator.persistentConfig.hasKey(ctx, "ENABLE_SOS_APP_LAUNCHER")) {
                    state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                } else {
                    state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                }

                ComponentName lab = new ComponentName(ctx, StartupActivity.class);
                // DONT_KILL_APP keeps the running process alive while the component state changes;
                // any exception leaves the state as it was.
                pm.setComponentEnabledSetting(lab, state, PackageManager.DONT_KILL_APP);
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Sets every other trip job in status 1, 2 or 3 to status 4, saves it and queues a status
     * upload for it, then broadcasts a trip change. The job with eventId is excluded by the Id <>
     * ? clause, and the statuses are passed as strings because the query arguments are bound as
     * strings. With no matching job nothing is queued or broadcast.
     */
    public static void broadcastTripJobStatus(long eventId) {
        Context ctx = appContext;

        final String ID_PARAM = String.valueOf(eventId);
        final String PENDING =  String.valueOf(1);
        final String OPEN =  String.valueOf(2);
        final String INPROGRESS =  String.valueOf(3);
        String selection = "(Id <> ?) AND Status IN (?, ?, ?)";
        ArrayList<TripJob> list = DatabaseManager.queryAllWith(ctx, TripJob.class, selection,
                new String[] { ID_PARAM, PENDING, OPEN, INPROGRESS }, null);

        if (!list.isEmpty()) {

            // Server time and the location are taken once, so every update queued in this call
            // carries the same date and the same fix, or a null location when no fresh fix is
            // available.
            Date date = StringUtils.getServerTime(appContext);

            LocationFix geoLocation;
            TrackPoint location = GpsManager.getFreshFix(null);

            if (location != null) {
                geoLocation = new LocationFix();
                geoLocation.latitude = location.latitude;
                geoLocation.longitude = location.longitude;
                geoLocation.time = location.endTime;
            } else {
                geoLocation = null;
            }

            for (TripJob job : list) {
                // The status is changed and saved in the local row before the upload action is
                // built from its fields.
                job.status = 4;
                job.updateFromContext(appContext);

                SetTripJobStatusQAE request = new SetTripJobStatusQAE(job.id, job.doneOccurrenceCount, job.status,
                        date, geoLocation, null);

                MPostHelper.requestUpload(request);
            }

            // The broadcast is sent once, after all jobs have been queued.
            StringUtils.sendBroadcast(appContext, "Broadcast.TRIP_CHANGE", null);
        }
    }

    /**
     * Runs a full download from the server and returns true only when every stage succeeds. Stages
     * run in a fixed order, each guarded by the shared ok flag, so the first that sets ok to false
     * skips all the rest. Most per-entity stages compare the server's (id, date) list with local
     * StateDate values: outdated rows are deleted, in some stages only when not still referenced,
     * and ids missing or stale locally are fetched in batches. Only a fully successful run records
     * LAST_SYNC_DATE and LAST_SYNC_GUARDROOMID.
     */
    public static boolean runFullSync() {
        Context ctx = appContext;
        boolean ok;
        boolean quickOk;
        PreferenceStore prefs = ServiceLocator.preferences;
        // Read once at the start; this same value is recorded at the end even if the preference
        // changes during the run.
        String currentId = prefs.readString(ctx,"GUARDROOM_ID");
        // Taken before any download, so the stored LAST_SYNC_DATE marks when this sync began, not
        // when it ended.
        Date syncDate = StringUtils.getServerTime(ctx);
        long dbTime = syncDate.getTime();

        String entitySQL;
        String[] entityArgs;
        List<Pair<String, Date>> list;

        // Without a context every stage is skipped and false is returned.
        if (ctx != null) {
            ok = true;
        } else {
            ok = false;
        }

        if (ok) {
            String partialIds = prefs.readString(ctx, "LAST_SYNC_GUARDROOMID");
            // A blank or different last synced guardroom zeroes every partial sync counter; for
            // company users a zero counter selects the full-list branch below instead of the
            // incremental window.
            if (StringUtils.isBlank(partialIds) || !partialIds.equals(currentId)) {
                prefs.putIntValue(0,ctx,"LAST_PARKING_VEHICLE_SYNC_DATE");
                prefs.putIntValue(0,ctx,"LAST_PARKING_VIOLATION_SYNC_DATE");
                prefs.putIntValue(0,ctx,"LAST_PERSON_SYNC_DATE");
                prefs.putIntValue(0,ctx,"LAST_COMPANYUSER_SYNC_DATE");
                prefs.putIntValue(0,ctx,"LAST_VISITORTAG_SYNC_DATE");
                prefs.putIntValue(0,ctx,"LAST_VISITPERMISSION_SYNC_DATE");
                prefs.putIntValue(0,ctx,"LAST_CAMPAIGNELEMENT_SYNC_DATE");
            }

            // Zeroed before any download and written again only at the very end on success, so an
            // interrupted or failed run leaves 0.
            prefs.putLongValue(0,ctx,"LAST_SYNC_DATE");

            // A null affiliation list fails this stage and, through ok, the whole sync.
            list = ServiceLocator.syncInfo.getAffiliationDates();
            if (list != null) {
                // Purge affiliations from local database that do not exist anymore on server.
                HashMap<String, Date> mapData = new HashMap<>();
                for (Pair<String,Date> pair : list) {
                    mapData.put(pair.first,pair.second);
                }

                // Ids referenced by company users or application users; outdated affiliations in
                // this set are kept rather than deleted.
                HashSet<String> selection = new HashSet<>();

                String[] filters = new String[] {
                        "SELECT DISTINCT FK_Affiliation FROM CompanyUser WHERE FK_Affiliation IS NOT NULL",
                        "SELECT DISTINCT FK_Affiliation FROM ApplicationUser WHERE FK_Affiliation IS NOT NULL"
                };

                for (String sql : filters) {
                    ArrayList<String> entries = DatabaseManager.queryStrings(ctx, sql, null);

                    for (String entry : entries) {
                        if (!StringUtils.isBlank(entry)) {
                            selection.add(entry);
                        }
                    }
                }

                Date mapDate;
                String key;
                ArrayList<Affiliation> localList = DatabaseManager.queryAllWith(ctx, Affiliation.class,
                        null, null, null);

                for (Affiliation item : localList) {

                    // Delete "old" dates, affiliations that are "new" will be synched soon.
                    key = item.affiliationId;
                    mapDate = mapData.get(key);

                    // When isUpToDate rejects the pair, the row is deleted unless referenced, and
                    // its id, if the server listed it, stays in mapData so it is fetched again;
                    // accepted rows are removed from mapData and not fetched.
                    if (!StringUtils.isUpToDate(mapDate, item.stateDate)) {
                        if (!selection.contains(key)) {
                            item.deleteFromContext(ctx);
                        }

                        continue;
                    }

                    // Remove processed affiliations from the "to sync" list.
                    mapData.remove(key);
                }

                // What remains in mapData is listed on the server but missing or stale locally.
                ArrayList<String> unprocessed = new ArrayList<>(mapData.keySet());
                int position = unprocessed.size() - 1;

                while (!unprocessed.isEmpty() && ok) {

                    int size1 = unprocessed.size();
                    // The batch size is the smaller of 100 and what remains, so 250 ids go out as
                    // 100, 100 and 50.
                    int wanted = size1 >= 100 ? 100 : size1;

                    // Move up to 100 ids from the end of the list into the batch
                    ArrayList<String> selection1 = new ArrayList<>(wanted);
                    for (int i = 0;i < wanted;i++) {
                        // position starts at the last index and is replaced by fillBatch's return
                        // value after every id.
                        size1 = position;

                        String idStr = unprocessed.get(size1);
                        size1 = -1;

                        position = ViewInflater.fillBatch(selection1, idStr,
                                unprocessed, position, position, size1);
                    }

                    // A false result from syncChunk ends the loop with ids left over and fails the
                    // sync.
                    ok = MissingIdSync.syncChunk(ctx, selection1);
                }

            } else {
                ok = false;
            }
        }

        if (ok) {
            // Same reconciliation as for affiliations, with referenced ids taken only from
            // CompanyUser.FK_Role and batches saved through BatchRecordSaver.
            if ((list = ServiceLocator.syncInfo.getRoleDates()) != null) {
                // Purge roles from local database that do not exist anymore on server.
                HashMap<String, Date> mapData = new HashMap<>();
                for (Pair<String,Date> pair : list) {
                    mapData.put(pair.first,pair.second);
                }

                HashSet<String> selection = new HashSet<>();

                String[] filters = new String[] {
                        "SELECT DISTINCT FK_Role FROM CompanyUser WHERE FK_Role IS NOT NULL"
                };

                for (String sql : filters) {
                    ArrayList<String> entries = DatabaseManager.queryStrings(ctx, sql, null);

                    for (String entry : entries) {
                        if (!StringUtils.isBlank(entry)) {
                            selection.add(entry);
                        }
                    }
                }

                Date mapDate;
                String mapKey;
                ArrayList<Role> localList = DatabaseManager.queryAllWith(ctx, Role.class,
                        null, null, null);

                for (Role item : localList) {
                    mapKey = item.id;
                    mapDate = mapData.get(mapKey);

                    // Delete "old" dates, roles that are "new" will be synched soon.
                    if (!StringUtils.isUpToDate(mapDate, item.stateDate)) {
                        if (!selection.contains(mapKey)) {
                            item.deleteFromContext(ctx);
                        }

                        continue;
                    }

                    // Remove processed roles from the "to sync" list.
                    mapData.remove(mapKey);
                }

                ArrayList<String> unprocessed = new ArrayList<>(mapData.keySet());
                int position = unprocessed.size() - 1;

                while (!unprocessed.isEmpty() && ok) {

                    int size1 = unprocessed.size();
                    int wanted = size1 >= 100 ? 100 : size1;

                    ArrayList<String> selection1 = new ArrayList<>(wanted);
                    for (int i = 0;i < wanted;i++) {
                        size1 = position;

                        String idStr = unprocessed.get(size1);
                        size1 = -1;

                        position = ViewInflater.fillBatch(selection1, idStr,
                                unprocessed, position, position, size1);
                    }

                    ok = BatchRecordSaver.saveBatch(ctx, selection1);
                }

            } else {
                ok = false;
            }
        }

        if (ok) {

            // Synchronize company users
            PreferenceStore prefs2 = ServiceLocator.preferences;
            // Taken before fetching, so on success the next run's window starts no later than this
            // fetch, and changes made during it fall inside that window.
            Date now = StringUtils.getServerTime(ctx);
            long minusMinute;

            // Zero means no partial sync yet, either first run or the guardroom reset above, and
            // selects the full-list branch.
            int count = prefs2.readIntOrZero(ctx,"LAST_COMPANYUSER_SYNC_DATE");
            if (count != 0) {
                // With a stored time T the window starts at T minus 60000 ms, overlapping the
                // previous run by a minute; a failed conversion passes null as the window start.
                Date dataDate = StringUtils.fromTimestamp(count);

                if (dataDate != null) {
                    // Request the records from one minute before the last sync date
                    minusMinute = new Date(dataDate.getTime() - 60000).getTime();
                    dataDate = new Date(minusMinute);
                } else {
                    dataDate = null;
                }

                ArrayList<String> unprocessed;

                // A null group fails the stage; otherwise it carries the ids deleted on the server
                // and the (id, date) pairs changed within the window.
                DataStore.Group3 group = ServiceLocator.syncInfo.nextWindow(dataDate);
                if (group != null) {

                    // Ids still referenced locally; a deleted user in this set is only made
                    // inactive instead of removed.
                    HashSet<String> selection = UserSync.collectUserIds(ctx);

                    // Purge Users from local database that no longer exist on server.
                    if (!group.deletedIds.isEmpty()) {
                        String id;
                        // One CompanyUser object is reused and refilled by each loadByStringId
                        // call; deleted ids not stored locally are skipped.
                        CompanyUser item = new CompanyUser();

                        for (int i = 0, n = group.deletedIds.size();i < n;i++) {
                            id = group.deletedIds.get(i);

                            if (item.loadByStringId(ctx,id)) {
                                if (!selection.contains(id)) {
                                    item.deleteFromContext(ctx);
                                } else if (item.active) {
                                    // Retained user: mark it as inactive.
                                    item.active = false;
                                    item.updateFromContext(ctx);
                                }
                            }
                        }
                    }

                    // Detect outdated or missing company users.
                    unprocessed = new ArrayList<>();

                    if (!group.datedEntries.isEmpty()) {
                        Pair<String, Date> pair;
                        CompanyUser item = new CompanyUser();

                        for (int i = 0, n = group.datedEntries.size();i < n;i++) {
                            pair = group.datedEntries.get(i);

                            // Synchronize users missing from the database or whose StateDate differs.
                            if (!item.loadByStringId(ctx, pair.first) || !StringUtils.isUpToDate(pair.second, item.stateDate)) {
                                unprocessed.add(pair.first);
                            }
                        }
                    }

                    // syncUserBatches downloads the queued ids; an empty list is passed to it as
                    // well.
                    ok = UserSync.syncUserBatches(ctx, unprocessed);
                } else {
                    ok = false;
                }

            } else {
                list = null;
                // Full branch: the whole (id, date) list is requested, and a null group or one
                // without datedEntries fails the stage.
                DataStore.Group3 group = ServiceLocator.syncInfo.nextWindow(null);

                if (group != null && group.datedEntries != null) {
                    list = group.datedEntries;
                }

                if (list != null) {
                    HashMap<String, Date> mapData = new HashMap<>();

                    // Check for company users who need to be deleted.
                    for (Pair<String,Date> pair : list) {
                        mapData.put(pair.first,pair.second);
                    }

                    HashSet<String> selection = UserSync.collectUserIds(ctx);

                    Date collectDate;
                    String newKey;
                    ArrayList<CompanyUser> localList = DatabaseManager.queryAllWith(ctx, CompanyUser.class,
                            null, null, null);

                    for (CompanyUser item : localList) {

                        // Delete "old" dates, users that are "new" will be synched soon.
                        newKey = item.id;
                        collectDate = mapData.get(newKey);

                        // Rows rejected by isUpToDate stay in mapData when the server lists them,
                        // so they are downloaded again even when kept as inactive.
                        if (!StringUtils.isUpToDate(collectDate, item.stateDate)) {
                            if (!selection.contains(newKey)) {
                                item.deleteFromContext(ctx);
                            } else if (item.active) {
                                // Retained user: mark it as inactive.
                                item.active = false;
                                item.updateFromContext(ctx);
                            }

                            continue;
                        }

                        // Remove processed users from the "to sync" list.
                        mapData.remove(newKey);
                    }

                    ok = UserSync.syncUserBatches(ctx, new ArrayList<>(mapData.keySet()));
                } else {
                    ok = false;
                }
            }

            if (ok) {
                // Stored only on success, so a failed company-user stage repeats the same window
                // on the next run.
                prefs2.putIntValue(StringUtils.toTimestamp(now), ctx,"LAST_COMPANYUSER_SYNC_DATE");
            }
        }

        if (ok) {

            // Assignable users: a null date list fails the stage.
            list = ServiceLocator.syncInfo.getUserDates();

            if (list != null) {
                HashMap<String, Date> mapData = new HashMap<>();
                for (Pair<String,Date> pair : list) {
                    mapData.put(pair.first,pair.second);
                }

                ArrayList<String> unprocessed;
                ArrayList<AssignableUser> localList = DatabaseManager.queryAllWith(ctx, AssignableUser.class,
                        null, null, null);

                Date newDate;
                String entryKey;
                SupportSQLiteDatabase transaction;

                transaction = DatabaseManager.getDatabase(ctx);
                // Outdated users' strip records are deleted inside one transaction committed after
                // the loop; an exception skips setTransactionSuccessful, rolls the deletes back
                // and propagates out of runFullSync.
                transaction.beginTransaction();

                try {
                    for (AssignableUser item : localList) {

                        // Delete "old" dates, users that are "new" will be synched soon.
                        entryKey = item.userId;
                        newDate = mapData.get(entryKey);

                        if (!StringUtils.isUpToDate(newDate, item.stateDate)) {
                            // Stale users are removed through StripCleaner, and their ids stay in
                            // mapData when the server lists them, so they are downloaded again.
                            StripCleaner.deleteStripRecord(ctx, item);

                            continue;
                        }

                        // Remove processed users from the "to sync" list.
                        mapData.remove(entryKey);
                    }

                    transaction.setTransactionSuccessful();

                } finally {
                    transaction.endTransaction();
                }

                unprocessed = new ArrayList<>(mapData.keySet());
                int position = unprocessed.size() - 1;

                while (!unprocessed.isEmpty() && ok) {

                    int size1 = unprocessed.size();
                    int wanted = size1 >= 100 ? 100 : size1;

                    ArrayList<String> selection1 = new ArrayList<>(wanted);
                    for (int i = 0;i < wanted;i++) {
                        size1 = position;

                        String idStr = unprocessed.get(size1);
                        size1 = -1;

                        position = ViewInflater.fillBatch(selection1, idStr,
                                unprocessed, position, position, size1);
                    }

                    // An empty batch ends the loop with ok unchanged.
                    if (selection1.isEmpty()) {
                        break;
                    }

                    // A null profile list sets quickOk false, the batch keeps all its ids, and the
                    // check at the end of the loop fails the stage.
                    List<DataStore.Profile> processed = ServiceLocator.syncInfo.fetchProfiles(selection1);

                    if (processed != null) {
                        HashSet<String> selection = new HashSet<>();

                        for (DataStore.Profile item : processed) {
                            if (!StringUtils.isBlank(item.userId)) {
                                selection.add(item.userId);
                            }
                        }

                        // The user ids of the received profiles are synced first; only when that
                        // succeeds are the profiles written below.
                        quickOk = UserSync.syncUserIds(ctx, selection);
                    } else {
                        quickOk = false;
                    }

                    if (quickOk) {
                        List<DataStore.Token> tags;
                        List<DataStore.Profile> profiles = processed;
                        Snapshot bag;

                        DataStore.Token token;
                        DataStore.SnapshotData entryBag;
                        StripRecord stripItem;
                        AssignableUser userItem;

                        String defualt;
                        SupportSQLiteDatabase transaction2;

                        transaction2 = DatabaseManager.getDatabase(ctx);
                        transaction2.beginTransaction();

                        try {
                            for (DataStore.Profile profile : profiles) {

                                // Replace an existing user.
                                userItem = new AssignableUser();

                                // An existing user is cleared through StripCleaner and a fresh
                                // object is used, so the insert below writes a full replacement.
                                if (userItem.findByStringId(transaction2, profile.userId)) {
                                    StripCleaner.deleteStripRecord(ctx, userItem);
                                    userItem = new AssignableUser();
                                }

                                entryKey = profile.userId;

                                userItem.userId = entryKey;

                                defualt = profile.login;
                                if (defualt == null) {
                                    defualt = "";
                                }

                                // A null login is stored as an empty string, and logins are
                                // lower-cased with the US locale so the result does not depend on
                                // the device language; under a Turkish locale "I" would otherwise
                                // become a dotless i.
                                userItem.login = defualt.toLowerCase(Locale.US);

                                // The password bag is copied field by field into a Snapshot; a
                                // missing bag leaves passwordBag null.
                                entryBag = profile.passwordBag;
                                if (entryBag != null) {
                                    bag = new Snapshot();
                                    bag.id = entryBag.id;
                                    bag.data = entryBag.data;
                                    bag.flagged = entryBag.flagged;
                                    bag.createdDate = entryBag.createdDate;
                                    bag.hash = entryBag.hash;
                                    bag.revision = entryBag.revision;
                                } else {
                                    bag = null;
                                }

                                userItem.passwordBag = bag;
                                userItem.stateDate = profile.stateDate;

                                userItem.insert(transaction2);

                                tags = profile.tokens;
                                if (tags != null) {
                                    Iterator<DataStore.Token> it3 = tags.iterator();

                                    while (it3.hasNext()) {
                                        token = it3.next();
                                        stripItem = new StripRecord();

                                        // Tokens already stored as strips are left alone; new ones
                                        // become UserTag strips owned by this user, with the
                                        // reference converted by toUserTagCode.
                                        if (!stripItem.loadByStringId(ctx, token.id)) {

                                            stripItem.stripId = token.id;
                                            stripItem.reference = StringUtils.toUserTagCode(token.reference);
                                            stripItem.objectId = profile.userId;
                                            stripItem.stripType = "UserTag";

                                            stripItem.insertFromContext(ctx);
                                        }
                                    }
                                }

                                // Each received profile is removed from the batch, so the check
                                // below fails the stage if the server left any requested id out.
                                selection1.remove(profile.userId);
                            }

                            transaction2.setTransactionSuccessful();

                        } finally {
                            transaction2.endTransaction();
                        }
                    }

                    // The batch is complete when every requested user was received.
                    ok = selection1.isEmpty();
                }
            } else {
                ok = false;
            }

            // Runs only after every user batch succeeded, deleting UserRightCache rows whose Id
            // matches no AssignableUser.
            if (ok) {

                // Purge entries that no longer have an assignable user
                DatabaseManager.deleteWhere(ctx, UserRightCache.class,
                        "Id NOT IN (SELECT Id FROM AssignableUser)", null);
            }
        }

        if (ok) {

            // Synchronize the languages that we are referencing in CompanyUser
            HashSet<String> selection = new HashSet<>();
            // Only languages referenced by company users and not yet stored are requested; when
            // none are missing the stage succeeds without a request.
            entitySQL = "SELECT DISTINCT FK_Language FROM CompanyUser WHERE FK_Language NOT IN (SELECT Id FROM Language)";

            ArrayList<String> entries = DatabaseManager.queryStrings(ctx, entitySQL, null);
            for (String entry : entries) {
                if (!StringUtils.isBlank(entry)) {
                    selection.add(entry);
                }
            }

            ArrayList<String> unprocessed = new ArrayList<>(selection);
            if (!unprocessed.isEmpty()) {

                List<DataStore.Contact> processed = ServiceLocator.syncInfo.fetchLanguages(unprocessed);

                if (processed == null) {
                    ok = false;
                } else {
                    // One Language object is reused; codes already stored are skipped rather than
                    // overwritten.
                    Language item = new Language();

                    for (DataStore.Contact source : processed) {
                        if (!item.loadByStringId(ctx, source.code)) {

                            item.recordId = source.code;
                            item.languageName = source.name;
                            item.regionName = source.region;

                            item.insertFromContext(ctx);
                        }
                    }

                    ok = true;
                }
            } else {
                ok = true;
            }
        }

        if (ok) {
            // The last used locale is reloaded only after translations synced successfully.
            ok = TranslationSync.syncTranslations(ctx);

            if (ok) {
                TranslationManager.loadLastUsedLocale(ctx);
            }
        }

        if (ok) {
            // GDPR policies: unlike the other stages, a null record list does not fail the sync;
            // the stage is skipped with ok set to true.
            List<DataStore.Record> allRecords = ServiceLocator.syncInfo.getLocalizedRecords();

            if (allRecords != null) {
                ArrayList<PairUtil.KeyPair> languages = new ArrayList<>();
                // The candidate language pairs always start with English and an empty region, then
                // the current locale, then every stored Language.
                languages.add(new PairUtil.KeyPair("en", ""));

                String temp = prefs.readString(ctx, "LAST_USED_LOCALE");
                if (!StringUtils.isBlank(temp)) {
                    // Format is like "en-US" or "da-DK"
                    String[] number = temp.split("-");
                    // The first part is the language and the last the region: "da-DK" gives da and
                    // DK, "sr-Latn-RS" gives sr and RS, and a value without a dash gives an empty
                    // region.
                    PairUtil.addPair(number.length > 0 ? number[0] : "", number.length > 1 ? number[number.length - 1] : "", languages);
                } else {
                    Locale location = Locale.getDefault();
                    PairUtil.addPair(location.getLanguage(), location.getCountry(), languages);
                }

                for (Language lang : DatabaseManager.queryAllWith(ctx, Language.class, null, null, null)) {
                    PairUtil.addPair(lang.languageName, lang.regionName, languages);
                }

                HashMap<PairUtil.KeyPair, Date> mapData = new HashMap<>();

                PairUtil.KeyPair pair;
                for (DataStore.Record rec : allRecords) {
                    pair = new PairUtil.KeyPair(rec.language, rec.region);

                    // Server records are kept only for candidate pairs, each mapped to its stamp.
                    if (languages.contains(pair)) {
                        mapData.put(pair, rec.stamp);
                    }
                }

                for (GdprPolicy policy : DatabaseManager.queryAllWith(ctx, GdprPolicy.class, null, null, null)) {
                    pair = new PairUtil.KeyPair(policy.language, policy.region);
                    // A local policy whose pair is no longer among the candidates looks up as null
                    // here.
                    Date newDate = mapData.get(pair);

                    // Delete "old" dates, records that are "new" will be synched soon.
                    if (!StringUtils.isUpToDate(newDate, policy.stateDate)) {
                        policy.deleteFromContext(ctx);
                        continue;
                    }

                    // Remove processed languages from the "to sync" list.
                    mapData.remove(pair);
                }

                ArrayList<PairUtil.KeyPair> unprocessed = new ArrayList<>(mapData.keySet());
                while (!unprocessed.isEmpty() && ok) {
                    // Policies are fetched one pair at a time from the end of the list; a null
                    // record fails the stage and stops the loop.
                    PairUtil.KeyPair entry = unprocessed.remove(unprocessed.size() - 1);
                    DataStore.Record processed = ServiceLocator.syncInfo.getAddressRecord(entry.first, entry.second);

                    if (processed != null) {
                        // A policy already present for the pair is not replaced; only new ones are
                        // inserted with their stamp and compressed HTML.
                        if (MPostHelper.findGdprPolicy(entry.first, entry.second) == null) {
                            GdprPolicy policy = new GdprPolicy();
                            policy.language = entry.first;
                            policy.region = entry.second;
                            policy.stateDate = processed.stamp;
                            policy.compressedHtml = processed.html;

                            policy.insertFromContext(ctx);
                        }
                    } else {
                        ok = false;
                    }
                }
            } else {
                ok = true;
            }
        }

        if (ok) {

            // Sync incidents
            List<Pair<String, Date>> allPairs = ServiceLocator.syncInfo.getAllPairs();
            // Incidents: a null pair list fails the stage.
            if (allPairs != null) {
                HashMap<String, Date> mapData = new HashMap<>();
                for (Pair<String,Date> pair : allPairs) {
                    mapData.put(pair.first,pair.second);
                }

                ArrayList<String> unprocessed;

                String itemKey;
                ArrayList<RoundIncident> localList = DatabaseManager.queryList(ctx, RoundIncident.class,
                        "SELECT * FROM RoundIncident");

                Date mapDate;
                for (RoundIncident item : localList) {
                    itemKey = item.key;
                    mapDate = mapData.get(itemKey);

                    // Delete "old" dates, incidents that are "new" will be synched soon.
                    if (!StringUtils.isUpToDate(mapDate, item.stateDate)) {
                        // The incident's strips are deleted with it; quotes in the key are doubled
                        // so the key stays one SQL string literal, so O'Brien becomes 'O''Brien'.
                        DatabaseManager.execute(ctx, "DELETE FROM Strip WHERE ObjectID='"
                                + String.valueOf(itemKey).replace("'", "''") + "'");

                        DatabaseManager.deleteRecord(ctx, item);

                        continue;
                    }

                    // Remove processed incidents from the "to sync" list.
                    mapData.remove(itemKey);
                }

                unprocessed = new ArrayList<>(mapData.keySet());
                int position = unprocessed.size() - 1;

                // The continue and break make this loop run while ids remain and ok is true.
                while (!unprocessed.isEmpty()) {

                    if (ok) {

                        int size1 = unprocessed.size();
                        // Batches of up to 100, taken from the end of the list as in the
                        // affiliation stage.
                        int selection1 = size1 >= 100 ? 100 : size1;

                        ArrayList<String> selection = new ArrayList<>(selection1);
                        for (int i = 0;i < selection1;i++) {

                            size1 = position;
                            String value = unprocessed.get(size1);

                            size1 = -1;

                            position = ViewInflater.fillBatch(selection, value,
                                    unprocessed, position, position, size1);
                        }

                        if (selection.isEmpty()) {
                            break;
                        }

                        // A null result leaves every id in the batch, so the check after the
                        // transaction fails the stage.
                        List<DataStore.Ticket2> processed = ServiceLocator.syncInfo.fetchTickets(selection);
                        if (processed != null) {

                            RoundIncident item;
                            ArrayList<DataStore.Badge> badges;
                            SupportSQLiteDatabase transaction2;

                            transaction2 = DatabaseManager.getDatabase(ctx);
                            transaction2.beginTransaction();

                            try {
                                for (Iterator<DataStore.Ticket2> it3 = processed.iterator();it3.hasNext();) {

                                    DataStore.Ticket2 t = it3.next();
                                    // Incidents already stored are not overwritten; only new ones
                                    // are inserted, with their strips.
                                    if (DatabaseManager.findById(ctx, RoundIncident.class, t.id) == null) {

                                        item = new RoundIncident(t.id);
                                        item.name = t.name;
                                        // The boolean is stored as 1 or 0, and the date goes
                                        // through the same timestamp conversion used for the
                                        // stored sync dates.
                                        item.reportRequested = t.reportRequested ? 1 : 0;
                                        item.priority = t.priority;
                                        item.stateDate = StringUtils.fromTimestamp(StringUtils.toTimestamp(t.date));

                                        DatabaseManager.save(ctx, item, true);

                                        badges = t.strips;
                                        if (badges != null) {

                                            for (DataStore.Badge badge : badges) {
                                                StripRecord stripItem = new StripRecord();

                                                if (!stripItem.loadByStringId(ctx, badge.stripId)) {

                                                    stripItem.stripId = badge.stripId;
                                                    stripItem.reference = badge.reference;
                                                    stripItem.objectId = t.id;
                                                    // Strips are owned by the incident and typed
                                                    // IncidentStrip; strip ids already present are
                                                    // skipped.
                                                    stripItem.stripType = "IncidentStrip";

                                                    stripItem.insertFromContext(ctx);
                                                }
                                            }
                                        }
                                    }

                                    // Removed whether or not the incident was new, so every id the
                                    // server returned counts as received.
                                    selection.remove(t.id);
                                }

                                transaction2.setTransactionSuccessful();

                            } finally {
                                transaction2.endTransaction();
                            }
                        }

                        // The batch is complete when every requested incident was received.
                        ok = selection.isEmpty();

                        continue;
                    }

                    break;
                }
            } else {
                ok = false;
            }
        }

        if (ok) {

            // Instructions: a null date list fails the stage.
            List<Pair<String, Date>> instructionDates = ServiceLocator.syncInfo.getInstructionDates();
            if (instructionDates != null) {
                HashMap<String, Date> mapData = new HashMap<>();
                for (Pair<String,Date> pair : instructionDates) {
                    mapData.put(pair.first,pair.second);
                }

                String newKey;
                ArrayList<InstructionRecord> localList = DatabaseManager.queryList(ctx, InstructionRecord.class,
                        "SELECT * FROM Instruction");

                for (InstructionRecord item : localList) {

                    // Delete "old" dates, instructions that are "new" will be synched soon.
                    newKey = item.key;
                    Date newDate = mapData.get(newKey);

                    if (!StringUtils.isUpToDate(newDate, item.stateDate)) {
                        entityArgs = new String[]{newKey};

                        // Stale instructions lose their authorization rows before the instruction
                        // itself is deleted, and they stay in mapData when the server lists them.
                        DatabaseManager.deleteWhere(ctx, InstructionAuthorizationRecord.class,
                                "FK_Instruction=?",
                                entityArgs);

                        DatabaseManager.deleteRecord(ctx, item);

                        continue;
                    }

                    // Remove processed instructions from the "to sync" list.
                    mapData.remove(newKey);
                }

                ArrayList<String> unprocessed = new ArrayList<>(mapData.keySet());
                while (!unprocessed.isEmpty() && ok) {

                    int total = unprocessed.size();
                    // Batches of at most 20 here, so 45 ids go as 20, 20 and 5.
                    int wanted = total >= 20 ? 20 : unprocessed.size();

                    ArrayList<String> selection = new ArrayList<>(wanted);
                    // Unlike the 100-id stages, position is recomputed from the list size for
                    // every batch.
                    int position = unprocessed.size() - 1;

                    for (int i = 0;i < wanted;i++) {

                        total = position;
                        String idStr = unprocessed.get(total);

                        total = -1;
                        position = ViewInflater.fillBatch(selection, idStr,
                                unprocessed, position, position, total);
                    }

                    // The flag true is passed for every batch; a false result ends the loop and
                    // the sync.
                    ok = InstructionSyncer.saveInstructionBatch(ctx, selection, true);
                }
            } else {
                ok = false;
            }
        }

        if (ok) {
            // Non-compliance topics: a null date list fails the stage.
            List<Pair<String, Date>> pairList = ServiceLocator.syncInfo.getNonComplianceDates();

            if (pairList != null) {
                HashMap<String, Date> mapData = new HashMap<>();
                for (Pair<String,Date> pair : pairList) {
                    mapData.put(pair.first,pair.second);
                }

                String newKey;
                ArrayList<NonComplianceTopic> localList = DatabaseManager.queryList(ctx, NonComplianceTopic.class,
                        "SELECT * FROM NonComplianceTopic");

                for (NonComplianceTopic topic : localList) {

                    // Delete "old" dates, topics that are "new" will be synched soon.
                    newKey = topic.key;
                    Date mapDate = mapData.get(newKey);

                    if (!StringUtils.isUpToDate(mapDate, topic.stateDate)) {
                        // The topic's items are deleted before the topic, with quotes in the key
                        // doubled for the SQL literal.
                        DatabaseManager.execute(ctx, "DELETE FROM NonComplianceItem WHERE FK_NonComplianceTopic='"
                                + String.valueOf(newKey).replace("'", "''") + "'");

                        DatabaseManager.deleteRecord(ctx, topic);
                        continue;
                    }

                    // Remove processed topics from the "to sync" list.
                    mapData.remove(newKey);
                }

                ArrayList<String> unprocessed = new ArrayList<>(mapData.keySet());
                while (!unprocessed.isEmpty() && ok) {

                    int total = unprocessed.size();
                    int wanted = total >= 20 ? 20 : unprocessed.size();

                    ArrayList<String> selection = new ArrayList<>(wanted);
                    int position = unprocessed.size() - 1;

                    for (int i = 0;i < wanted;i++) {

                        total = position;
                        String idStr = unprocessed.get(total);

                        total = -1;
                        position = ViewInflater.fillBatch(selection, idStr,
                                unprocessed, position, position, total);
                    }

                    // Missing or stale topics are downloaded 20 at a time through LocationSync.
                    ok = LocationSync.syncLocations(ctx, selection);
                }
            } else {
                ok = false;
            }

            if (ok) {
                // Delete the topics left without items.
                try {
                    // A failure of this cleanup is only logged and does not change ok.
                    DatabaseManager.execute(ctx, "delete from NonComplianceTopic where Id not in" +
                            " (select FK_NonComplianceTopic from NonComplianceItem)");
                } catch (Exception e) {
                    getLogger().warning(e.toString());
                }
            }
        }

        // The remaining stages each return their own success flag and run in this fixed order; the
        // first false result skips every later one.
        if (ok) {
            ok = CustomListSync.purgeStaleCustomLists(ctx);
        }

        if (ok) {
            ok = EventSync.syncEvents(ctx);
        }

        if (ok) {

            ok = CourseSync.purgeStaleCourses(ctx);
        }

        if (ok) {
            ok = VisitDataSync.refreshVisitTypes(ctx);
        }

        if (ok) {
            ok = BunchSyncer.syncBunches(ctx);
        }

        if (ok) {
            ok = ChapterSyncer.syncChapters(ctx);
        }

        if (ok) {
            ok = PersonSync.syncPersons(ctx, true);
        }

        if (ok) {
            ok = VisitorTagSync.syncVisitorTags(ctx);
        }

        if (ok) {
            ok = VisitPermissionSync.syncVisitPermissions(ctx);
        }

        if (ok) {
            ok = ParkingSync.sync(ctx);
        }

        if (ok) {
            // acquire returns the lock object for the key; the audit sync holds its monitor, and
            // release runs in finally even when the sync throws, so other code using the same key
            // is not left blocked.
            Object key = KeyedMutex.acquire("AuditFeatureSync", "");

            try {
                synchronized (key) {
                    ok = AuditDataSync.syncAuditData(ctx);
                }
            } finally {
                KeyedMutex.release("AuditFeatureSync", "");
            }
        }

        if (ok) {
            ok = ItemSyncer.syncItems(ctx);
        }

        if (ok) {
            ok = BreakSync.syncBreaks(ctx);
        }

        if (ok) {
            ok = RecordSync.syncStaleRecords(ctx);
        }

        if (ok) {
            ok = StripSynchronizer.synchronize(ctx);
        }

        if (ok) {
            ok = FieldCheckListSync.syncFieldCheckLists(ctx);
        }

        if (ok) {
            ok = ObjectSyncer.syncAll(ctx);
        }
        if (ok) {
            ok = CampaignSyncService.syncAll(ctx);
        }
        if (ok) {
            ok = MissionSync.syncTemplates(ctx);
        }

        if (ok) {
            ok = NfcPayloadParser.syncBadgeRecords(ctx);
        }

        if (ok) {
            ok = ListItemSync.syncListItems(ctx);
        }

        if (ok) {
            ok = FileSyncer.syncFiles(ctx);
        }

        if (ok) {

            // Apply the changed configuration parameters.
            List<Pair<String, String>> pairList = ServiceLocator.syncInfo.getBadges();

            // A null parameter list fails the stage; otherwise the changed parameters are handed
            // to the SoftwareVersionManager instance.
            if (pairList != null) {
                SoftwareVersionManager.getInstance().applyChangedParameters(ctx, pairList);
                ok = true;
            } else {
                ok = false;
            }
        }

        if (ok) {
            // The sync fails when hasActiveSession returns false.
            ok = SessionCheck.hasActiveSession(ctx);
        }

        if (ok) {
            ok = DeliveredMessageSync.syncDeliveredMessages(ctx);
        }

        if (ok) {
            // syncLocalData resets and refreshes the usage counts; its result gates the remaining
            // stages.
            ok = syncLocalData();
        }

        if (ok) {
            // ok takes the mandatory-file result, but the logo file is still requested right
            // after, whatever that result was, whenever LOGO_URL is set; setLogo later looks for a
            // cached copy of this URL.
            ok = FileCache.ensureMandatorySiteFiles(ctx);

            PrefStore config = ServiceLocator.persistentConfig;
            String url = config.readString(ctx, "LOGO_URL");
            if (!StringUtils.isBlank(url)) {
                FileCache.ensureSiteFile(ctx, url);
            }
        }

        if (ok) {
            // Badge keys must be ready for the sync to succeed.
            ok = LocalKeyManager.areBadgeKeysReady(ctx);
        }

        if (ok) {
            // With a blank guardroom id the stored sync date stays 0 even on success; otherwise
            // the start time taken at the top is saved with the guardroom id, and deleteMfwFiles
            // runs only on this fully successful path.
            long neverSynced = StringUtils.isBlank(currentId) ? 0 : dbTime;
            prefs.putLongValue(neverSynced, ctx, "LAST_SYNC_DATE");
            prefs.putStringValue(ctx, "LAST_SYNC_GUARDROOMID", currentId);
            FileCache.deleteMfwFiles(ctx);
        }

        return ok;
    }

}
