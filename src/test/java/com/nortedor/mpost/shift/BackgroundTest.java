/*
 * Checks work the app does in the background once the guard is signed on: GPS fixes sent to the
 * server, GPS tracking restarted after a rights change, overdue-round and break notifications,
 * session fetches, settings and feature-use reports, push-to-talk toggled by config, the
 * status-bar link icon and the poller's heartbeat. Each test starts from a fresh process and
 * server, acts through StartHarness or a broadcast, then polls the server's recorded calls
 * (received by code), the app's database or the posted notifications. The helpers only read that
 * state; every check that waits goes through runUntil with a timeout.
 */
package com.nortedor.mpost.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;
import app.sync.ShiftManager;
import app.util.ServiceLocator;
import app.util.StringUtils;
import location.gps.GpsManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;

/** What runs in the background once the guard is signed on. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        // ShiftManager keeps its cache in static fields, reset so a shift loaded by an earlier
        // test is not reused.
        ShiftManager.cacheLoaded = false;
        ShiftManager.currentShift = null;
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first column of the query's result as an int, used here for Count(*) queries.
     */
    static int queried(String sql) {
        return DatabaseManager.queryIntWith(app(), sql, null);
    }

    /**
     * The channel must match; a null text matches any notification on it, while a notification
     * without text yields the string "null" and so matches only that.
     */
    static boolean notified(String channel, String text) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (channel.equals(n.getChannelId()) && (text == null || text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))) {
                return true;
            }
        }
        return false;
    }

    static void signOn() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
    }

    static Location fix(double latitude, double longitude, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(5);
        l.setTime(time);
        // Elapsed realtime is the same instant in nanoseconds: a time of 10000 ms gives
        // 10000000000 ns.
        l.setElapsedRealtimeNanos(time * 1000000L);
        return l;
    }

    @Test
    public void locationFixesOfTheSignedOnGuardReachTheServer() {
        // Location permission is granted before sign-on so tracking can start when the session
        // loads.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        signOn();
        assertTrue("GPS tracking did not start", StartHarness.runUntil(() -> ServiceLocator.eventBus.provider != null, StartHarness.WAIT));
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();

        shadowOf(lm).simulateLocation(fix(51.95, 4.05, now));
        // ten seconds later, a kilometre further
        shadowOf(lm).simulateLocation(fix(51.96, 4.06, now + 10000));

        // Exactly two calls with code 23 are expected, one per fix; the second carries the
        // latitude of the later fix as its first argument.
        assertTrue("two fixes did not reach the server", StartHarness.runUntil(() -> StartHarness.received(23).size() == 2, StartHarness.WAIT));
        assertEquals(51.96, StartHarness.received(23).get(1).getAsJsonArray("Arguments").get(0).getAsDouble(), 1e-9);
    }

    @Test
    public void aRightsChangeRestartsGpsTracking() {
        signOn();
        assertTrue(StartHarness.runUntil(() -> ServiceLocator.eventBus.listeners.contains(GpsManager.locationListener), StartHarness.WAIT));
        // Stopped by hand so the listener can only come back through the broadcast below.
        GpsManager.stopTracking();

        StringUtils.sendBroadcast(app(), "Broadcast.RIGHTS_CHANGE", null);

        assertTrue(StartHarness.runUntil(() -> ServiceLocator.eventBus.listeners.contains(GpsManager.locationListener), StartHarness.WAIT));
    }

    @Test
    public void anOverdueScheduledRoundAndADueBreakAreNotified() {
        // a round scheduled ten minutes ago, and breaks announced up to four hours before their last start
        JsonObject round = new JsonObject();
        round.addProperty("Id", "sched-late");
        round.addProperty("Name", "Late gate round");
        round.addProperty("Type", "Round");
        round.addProperty("ObjectId", "course-gate");
        // Ten minutes before now, in milliseconds, so the round is already overdue at sign-on.
        round.addProperty("ScheduledDateUtc", System.currentTimeMillis() - 10 * 60000);
        StartHarness.server.getState().addRow("ScheduledEventMGE", round);
        JsonObject seed = StartHarness.server.getState().snapshot();
        // 14400 seconds is the four hours named above.
        seed.getAsJsonObject("site").getAsJsonObject("Settings").addProperty("BREAK_WARNING_DELAY", "14400");
        StartHarness.server.getState().restore(seed);
        signOn();
        // the guard's shift starts now, so its lunch bucket opens now
        StartHarness.scanTag("04B00001");

        assertTrue("no overdue round notification", StartHarness.runUntil(() -> notified("SCHEDULED_TOUR_OVERDUE", "Late gate round"), StartHarness.WAIT));
        // A longer 45 s wait for the break notification than for the round.
        assertTrue("no break notification", StartHarness.runUntil(() -> notified("BREAK_TO_START", null), 45000));
    }

    @Test
    public void signOnLoadsTheSessionThroughItsFetches() {
        StartHarness.signOnAndSettle();

        // Each code must have been received at least once; their order is not checked.
        for (int code : new int[] {7, 51, 83, 147, 94, 102, 157, 319, 163, 215}) {
            assertTrue("the session load did not send " + code, !StartHarness.received(code).isEmpty());
        }
        // the tags that move the device to another guardroom (CAN_CHANGE_GUARDROOM)
        assertEquals(1, queried("SELECT Count(*) FROM Strip WHERE Type='SetControllerGuardroom' AND ObjectID='gr-dock'"));
    }

    @Test
    public void theServersSettingsAreReportedBackOnce() {
        signOn();

        assertTrue("no parameters report", StartHarness.runUntil(() -> !StartHarness.received(72).isEmpty(), StartHarness.WAIT));
        // The report's arguments must hold the setting as a name and value pair.
        assertTrue(StartHarness.received(72).get(0).getAsJsonArray("Arguments").toString().contains("[\"CAN_DISABLE_GPS_TRACKING\",\"1\"]"));
    }

    @Test
    public void readingTheGdprPolicyIsReportedAsFeatureUse() {
        Activity signon = StartHarness.reachSignOn();
        // The policy is opened on the sign-on screen before signing on, and the feature-use report
        // is expected afterwards.
        StartHarness.click(signon, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_signon_gdpr_mention));
        StartHarness.typeAndSignOn(signon, StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);

        assertTrue("no feature use report", StartHarness.runUntil(() -> StartHarness.received(228).stream()
                .anyMatch(c -> c.getAsJsonArray("Arguments").toString().contains("DisplayGDPRPolicy")), StartHarness.WAIT));
    }

    @Test
    public void aConfigChangeTurnsPushToTalkOffAndOn() {
        signOn();

        ServiceLocator.persistentConfig.registerConfig(app(), java.util.Collections.singletonList(new app.util.Pair<>("PTT_ENABLED", "0")));
        // Turning PTT_ENABLED off must leave the manager with no context; turning it on again must
        // give it one.
        assertTrue(StartHarness.runUntil(() -> app.audio.PushToTalkManager.getInstance().context == null, StartHarness.WAIT));

        ServiceLocator.persistentConfig.registerConfig(app(), java.util.Collections.singletonList(new app.util.Pair<>("PTT_ENABLED", "1")));
        assertTrue(StartHarness.runUntil(() -> app.audio.PushToTalkManager.getInstance().context != null, StartHarness.WAIT));
    }

    @Test
    public void theStatusBarShowsWhenTheServerLinkDrops() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        android.widget.ImageView link = menu.findViewById(R.id.statusbar_mobileguard_active);
        // The icon's drawable resource id is read through its shadow; the active one must show
        // before the link is stopped.
        assertTrue(StartHarness.runUntil(() -> shadowOf(link.getDrawable()).getCreatedFromResId() == R.drawable.status_mguard_active, StartHarness.WAIT));

        ServiceLocator.syncInfo.stop();

        assertTrue(StartHarness.runUntil(() -> shadowOf(link.getDrawable()).getCreatedFromResId() == R.drawable.status_mguard_inactive, StartHarness.WAIT));
    }

    @Test
    public void thePollerSendsItsHeartbeat() {
        // the link's own keep-alive only every ten minutes, so a keep-alive within one comes from the poller
        JsonObject seed = StartHarness.server.getState().snapshot();
        // keepAliveSeconds is raised to 600, so any keep-alive counted within 90 s comes from the
        // poller, as the comment above says.
        seed.getAsJsonObject("settings").addProperty("keepAliveSeconds", 600);
        StartHarness.server.getState().restore(seed);
        signOn();
        // The count before the wait, so only calls after sign-on count as a heartbeat.
        int before = StartHarness.received(1).size();

        assertTrue("no heartbeat", StartHarness.runUntil(() -> StartHarness.received(1).size() > before, 90000));
    }
}
