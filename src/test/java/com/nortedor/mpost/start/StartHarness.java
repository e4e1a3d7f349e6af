package com.nortedor.mpost.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.PrefStore;
import app.util.ServiceLocator;

import com.nortedor.mpost.R;
import com.nortedor.mpost.service.SynchronizationService;

import standin.MobileGuardStandIn;

/**
 * Drives the app as Android would under Robolectric: the stand-in server on this machine, the
 * synchronization service for the screens that bind it, and each screen the previous one starts.
 */
public final class StartHarness {

    /** A login and password of stubs/server/seed.json. */
    public static final String SEED_LOGIN = "guard";
    public static final String SEED_PASSWORD = "patrol-1";
    /** The device of stubs/server/seed.json, assigned to the guardroom gr-gate. */
    public static final String SEED_DEVICE = "device-gate";

    public static MobileGuardStandIn server;
    public static int port;
    /** The port of the stand-in's HTTP face, which serves the site's files. */
    public static int filesPort;
    private static com.google.gson.JsonObject seedState;

    private StartHarness() {
    }

    /**
     * Starts the stand-in server once per JVM, on a free port of 127.0.0.1; each later call puts
     * its state back to the seed's, so no test sees what an earlier one changed (a password, a
     * device's guardroom).
     */
    public static synchronized int startServer() throws Exception {
        if (server == null) {
            server = MobileGuardStandIn.fromFolder(Paths.get("stubs/server"));
            seedState = server.getState().snapshot();
            port = server.start(0);
            filesPort = server.startFiles(0);
        } else {
            server.getState().restore(seedState);
        }
        return port;
    }

    /**
     * A fresh install: the app's static caches and its open database go, as they would with a new
     * process (Robolectric gives each test new preferences and files, not new classes).
     */
    public static void freshProcess() {
        // the handset's key store outlives the process: the app's SecurePrefs reads back what it wrote
        standin.AndroidKeyStoreProvider.install();
        screens.clear();
        // The app's sounds are raw resources a handset plays (lone-worker alarm, push-to-talk beeps); here each lasts a second.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        DatabaseManager.closeAll();
        clear(ServiceLocator.persistentConfig);
        if (ServiceLocator.preferences instanceof PrefStore) {
            clear((PrefStore) ServiceLocator.preferences);
        }
        SessionManager.currentSession = null;
        SessionManager.initialized = false;
        AppBootstrap.appContext = null;
        AppBootstrap.userSession = null;
        AppBootstrap.guardroomSession = null;
        // push-to-talk is a singleton: a new process starts without the last one's channel, access key and members
        app.audio.PushToTalkManager.instance = null;
        // so is the LocalBroadcastManager: the JVM's first one would hand each receiver the first test's context, and its database
        try {
            java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The end of the process: the server link stops while this test's context is still the
     * app's, so the next test's app starts its own link, as a new process would.
     */
    public static void endProcess() {
        // the screens this test started end, so none answers the next test's broadcasts (a tag scan)
        for (org.robolectric.android.controller.ActivityController<?> shown : screens) {
            shown.pause().stop().destroy();
        }
        screens.clear();
        // push-to-talk (a singleton) leaves with this test's context, as its link was opened in it
        app.audio.PushToTalkManager.getInstance().setContext(null);
        ServiceLocator.syncInfo.stop();
        // The push-to-talk link and the lone-worker engine let go of this test's context too: the
        // next test's app is another Application, on which their receivers are not registered.
        app.audio.PushToTalkManager.getInstance().shutdown();
        if (valviro.ValviRoManager.instance != null) {
            valviro.ValviRoManager.instance.stopAll();
        }
        // The services provided end too (their upload workers and pollers, and their receivers on the
        // process's local broadcasts), so no later test's queue has two nor its config change reaches them.
        for (SynchronizationService service : services) {
            service.onDestroy();
        }
        services.clear();
        // the databases close while this test's files are still there, as at a process's end
        DatabaseManager.closeAll();
        com.nortedor.mpost.dataaccess.DataContext.closeAll();
    }

    /** The synchronization services this test's screens bind (provideService). */
    private static final List<SynchronizationService> services = new ArrayList<>();

    private static void clear(PrefStore store) {
        store.booleanCache.clear();
        store.floatCache.clear();
        store.intCache.clear();
        store.longCache.clear();
        store.stringCache.clear();
    }

    public static standin.PushToTalkStandIn pushToTalk;
    public static int pushToTalkPort;

    /** Starts the push-to-talk stand-in once per JVM; the app's push-to-talk link goes there from the next start. */
    public static synchronized standin.PushToTalkStandIn startPushToTalkServer() throws Exception {
        if (pushToTalk == null) {
            pushToTalk = standin.PushToTalkStandIn.fromFolders(Paths.get("stubs/ptt"), Paths.get("stubs/server/seed.json"));
            pushToTalkPort = pushToTalk.start(0);
        }
        // each test reads only the commands its own app sent
        pushToTalk.log.clear();
        return pushToTalk;
    }

    public static standin.S3StandIn s3;
    public static int s3Port;

    /**
     * Starts the S3 stand-in once per JVM with the seed's objects, on the stand-in server's state,
     * whose storage token's key it serves; the app's S3 clients go there (its AwsS3Endpoint setting)
     * from the next start.
     */
    public static synchronized standin.S3StandIn startS3Server() throws Exception {
        if (s3 == null) {
            if (server == null) startServer();
            s3 = new standin.S3StandIn(0, server.getState());
            s3.seed(Paths.get("stubs/server/files/s3"));
            s3Port = s3.port();
        }
        return s3;
    }

    /** Points the server link at the stand-in, as a site administrator would set it. */
    public static void pointAtStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        if (pushToTalkPort != 0) {
            ServiceLocator.persistentConfig.putIntValue(pushToTalkPort, app, "PushToTalkServerPort");
        }
        ServiceLocator.persistentConfig.putStringValue(app, "MobileGuardServerHost", "127.0.0.1");
        ServiceLocator.persistentConfig.putIntValue(port, app, "MobileGuardServerPort");
        // the site's files come from the stand-in's HTTP face
        ServiceLocator.persistentConfig.putStringValue(app, "ServerHost", "http://127.0.0.1:" + filesPort);
        ServiceLocator.persistentConfig.putStringValue(app, "ServerBase", standin.SiteFiles.BASE);
        if (s3Port != 0) {
            ServiceLocator.persistentConfig.putStringValue(app, "AwsS3Endpoint", "http://127.0.0.1:" + s3Port);
        }
        // This handset is the seed's device-gate, which the server has assigned to a guardroom.
        android.provider.Settings.Secure.putString(app.getContentResolver(), "android_id", SEED_DEVICE);
    }

    /** Binding activities get the service Android would create for them. */
    public static SynchronizationService provideService() {
        Application app = RuntimeEnvironment.getApplication();
        SynchronizationService service = Robolectric.setupService(SynchronizationService.class);
        IBinder binder = service.onBind(new Intent(app, SynchronizationService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SynchronizationService.class), binder);
        services.add(service);
        return service;
    }

    public static Activity launch(Class<? extends Activity> screen) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As Android does once the next screen shows, screens that finished are stopped and
            // destroyed, so their receivers no longer answer.
            for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> it = screens.iterator(); it.hasNext(); ) {
                org.robolectric.android.controller.ActivityController<?> shown = it.next();
                if (shown.get().isFinishing()) {
                    shown.pause().stop().destroy();
                    it.remove();
                }
            }
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            screens.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> screens = new ArrayList<>();

    /** Runs the UI thread until some screen asks for the next one, within timeoutMillis; null if none did. */
    public static Intent nextStarted(long timeoutMillis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            sleep(20);
        }
    }

    /** Runs the UI thread until the condition holds, within timeoutMillis. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
    }

    /** Starts the screen the previous one asked for; null if none was asked for in time. */
    public static Activity followNext(long timeoutMillis) {
        Intent intent = nextStarted(timeoutMillis);
        return intent != null ? launch(intent) : null;
    }

    /** How long a step may take before a test gives up on it. */
    public static final long WAIT = Long.getLong("start.wait", 60000);

    /** Launcher to sign-on, as on a fresh install: mPost, then frm_initialize syncs, then frm_signon. */
    public static Activity reachSignOn() {
        launch(com.nortedor.mpost.app.mPost.class);
        Intent next = nextStarted(WAIT);
        org.junit.Assert.assertNotNull("the splash starts nothing", next);
        pointAtStandIn();
        provideService();
        Activity screen = launch(next);
        while (screen != null && !(screen instanceof com.nortedor.mpost.ui2.frm_signon)) {
            screen = followNext(WAIT);
        }
        org.junit.Assert.assertNotNull("sign-on not reached", screen);
        return screen;
    }

    /** Launcher, sign-on with this login and password, then the main menu (frm_menu). */
    public static Activity signOnAs(String login, String password) {
        Activity signon = reachSignOn();
        typeAndSignOn(signon, login, password);
        Activity menu = followNext(WAIT);
        org.junit.Assert.assertTrue("not on the main menu: " + menu, menu instanceof com.nortedor.mpost.ui2.frm_menu);
        return menu;
    }

    /**
     * Signs on as the seed guard, waits until the sign-on's session loads have reached the server
     * (the queue of SynchronizedObject is empty), then refreshes the menu as on its resume. The
     * upload worker misses a wake that comes while it is in a pass and then sleeps two minutes, so
     * the wait asks for an upload each second, as each queued action does.
     */
    public static com.nortedor.mpost.ui2.frm_menu signOnAndSettle() {
        com.nortedor.mpost.ui2.frm_menu menu = (com.nortedor.mpost.ui2.frm_menu) signOnAs(SEED_LOGIN, SEED_PASSWORD);
        org.junit.Assert.assertTrue("the session loads stay queued", uploadUntil(() ->
                DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(), "SELECT Count(*) FROM SynchronizedObject", null) == 0));
        menu.refreshMainMenu();
        return menu;
    }

    /** Runs the app until done holds, asking for an upload each second (see signOnAndSettle); false after WAIT. */
    public static boolean uploadUntil(java.util.function.BooleanSupplier done) {
        long[] asked = {0};
        return runUntil(() -> {
            if (System.currentTimeMillis() - asked[0] > 1000) {
                asked[0] = System.currentTimeMillis();
                app.util.StringUtils.sendBroadcast(RuntimeEnvironment.getApplication(), "Broadcast.FORCE_UPLOAD", null);
            }
            return done.getAsBoolean();
        }, WAIT);
    }

    /**
     * Clicks the first shown view with this text (the menu is refreshed first, as on its resume):
     * a button, a dashboard card's or a drawer entry's row.
     */
    public static void click(Activity screen, int label) {
        if (screen instanceof com.nortedor.mpost.ui2.frm_menu) ((com.nortedor.mpost.ui2.frm_menu) screen).refreshMainMenu();
        click(screen, RuntimeEnvironment.getApplication().getString(label));
    }

    /**
     * Clicks the shown view whose text starts with this one, or the nearest of its parents that
     * takes clicks; in a list without such a parent, taps the list's entry as a finger does.
     */
    public static void click(Activity screen, String text) {
        hitList = null;
        View found = find(screen.getWindow().getDecorView(), text);
        org.junit.Assert.assertNotNull("no " + text + " in " + describe(screen), found);
        if (hitList != null) {
            // an entry below the fold: scrolled into view, as a finger does, then found among the laid-out rows
            hitList.setSelection(hitPosition);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            hitList = null;
            found = find(screen.getWindow().getDecorView(), text);
        }
        View target = found;
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            View parent = (View) target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                tap(list, list.getPositionForView(target));
                return;
            }
            target = parent;
        }
        if (!target.hasOnClickListeners() && target.getParent() == null && hitList != null) {
            tap(hitList, hitPosition);
            return;
        }
        press(target);
    }

    /**
     * After a layout pass, clicks a shown view as a finger does; a view with no width or no height
     * cannot be pressed, and neither may any other shown, enabled, clickable view on its screen lack one
     * (rows inside a list aside).
     */
    public static void press(View target) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertSized(target.getRootView());
        org.junit.Assert.assertTrue(target + " has no size to press: " + target.getWidth() + " x " + target.getHeight(),
                target.getWidth() > 0 && target.getHeight() > 0);
        target.performClick();
    }

    /** Fails on a shown, enabled, clickable view under this one with no width or no height; list rows aside. */
    private static void assertSized(View view) {
        if (!view.isShown()) return;
        if (view.isEnabled() && view.isClickable()) {
            org.junit.Assert.assertTrue(view + " (" + (view instanceof TextView ? shown((TextView) view) : "") + ") has no size: "
                    + view.getWidth() + " x " + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) assertSized(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The list and entry where find last took a hit from the adapter (an entry not laid out). */
    private static AdapterView<?> hitList;
    private static int hitPosition;

    /**
     * Taps a list entry as a finger does: after a layout pass (the entry scrolled into view first
     * when it is below the fold), a touch down and up at the entry's centre; the list clicks it
     * only when the row holds no view that takes focus by itself.
     */
    public static void tap(AdapterView<?> list, int position) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        View row = shownRow(list, position);
        org.junit.Assert.assertNotNull("entry " + position + " of " + list + " is not laid out", row);
        org.junit.Assert.assertTrue(list + " has no size to tap in: " + list.getWidth() + " x " + list.getHeight(),
                list.getWidth() > 0 && list.getHeight() > 0);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        org.junit.Assert.assertTrue("entry " + position + " of " + list + " lies outside its shown part",
                row.getHeight() > 0 && y >= 0 && y < list.getHeight());
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        looper.idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration() + 50));
    }

    /**
     * The list's entry at this position as the list lays it out after a layout pass; an entry below
     * the fold, or whose centre lies outside the list's shown part, is scrolled to first, as a finger does.
     */
    public static View shownRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()
                || row.getTop() + row.getHeight() / 2 < 0 || row.getTop() + row.getHeight() / 2 >= list.getHeight()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            row = list.getChildAt(position - list.getFirstVisiblePosition());
        }
        return row;
    }

    /** The word a text view shows: its text, or its hint while it has none. */
    private static String shown(TextView view) {
        CharSequence hint = view.getHint();
        return view.getText().length() == 0 && hint != null ? hint.toString() : view.getText().toString();
    }

    /**
     * The first shown text view under this one whose text (or hint) is this text, else the first whose
     * text starts with it; list entries not laid out included.
     */
    public static View find(View view, String text) {
        View whole = find(view, text, true);
        return whole != null ? whole : find(view, text, false);
    }

    private static View find(View view, String text, boolean whole) {
        // a closed drawer is invisible; its entries are still the user's to open
        if (view.getVisibility() != View.VISIBLE && !(view instanceof AdapterView)) return null;
        if (view instanceof TextView && (whole ? shown((TextView) view).equals(text) : shown((TextView) view).startsWith(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text, whole);
                if (hit != null) return hit;
            }
        }
        if (view instanceof AdapterView) {
            // Entries not laid out (a closed drawer, rows below the fold) come from the adapter.
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                View hit = find(row, text, whole);
                if (hit != null) {
                    hitList = list;
                    hitPosition = i;
                    return hit;
                }
            }
        }
        return null;
    }

    /**
     * Starts the screen of this class once some screen asks for it; the screens asked for before
     * it (the certified message that any screen shows while one waits) are left unopened.
     */
    public static Activity followTo(Class<? extends Activity> screen) {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            Intent next = nextStarted(end - System.currentTimeMillis());
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) return launch(next);
        }
        throw new AssertionError(screen.getName() + " not started");
    }

    /** A tag held to the reader: the broadcast the NFC reader sends with the tag's id. */
    public static void scanTag(String tagId) {
        android.os.Bundle scan = new android.os.Bundle();
        scan.putString("NFCManager.ExtraTagId", tagId);
        app.util.StringUtils.sendBroadcast(RuntimeEnvironment.getApplication(), "Broadcast.TAG_DISCOVERED", scan);
    }

    /** The commands with this code that the stand-in has received, oldest first (see SiteState.log). */
    public static List<com.google.gson.JsonObject> received(int code) {
        List<com.google.gson.JsonObject> found = new ArrayList<>();
        for (com.google.gson.JsonElement e : server.getState().snapshot().getAsJsonArray("log")) {
            if (e.getAsJsonObject().get("Code").getAsInt() == code) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    /** Types the login and password on frm_signon and presses its sign-on button. */
    public static void typeAndSignOn(Activity signon, String login, String password) {
        ((EditText) signon.findViewById(R.id.frm_signon_login)).setText(login);
        ((EditText) signon.findViewById(R.id.frm_signon_password)).setText(password);
        press(signon.findViewById(R.id.frm_signon_ready_signon));
    }

    /** The screen's class and the texts a user sees on it; list entries (drawer, dashboard) included. */
    public static String describe(Activity screen) {
        StringBuilder out = new StringBuilder(screen.getClass().getName());
        for (String text : visibleTexts(screen)) {
            out.append("\n  ").append(text);
        }
        return out.toString();
    }

    public static List<String> visibleTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts, true);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean attached) {
        if (attached ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            if (!(view instanceof AdapterView)) {
                return;
            }
        }
        if (view instanceof AdapterView) {
            // Entries come from the adapter, also for a closed drawer.
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    collect(adapter.getView(i, null, list), texts, false);
                }
            }
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, attached);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
