/*
 * Tests the app's start path end to end under Robolectric, from the launcher through the initial
 * synchronization, sign-on and the main menu to the screens opened from there. Before each test
 * the harness gives a fresh process and a server the app talks to, and after each test it ends
 * that process. A test that needs different server data takes a JSON snapshot of the server state,
 * edits it and restores it before the app reads it. Tests then launch activities, press views by
 * their visible text and follow the intents those activities start. The assertions read what the
 * screens show, the server's state afterwards, SessionManager's static session, the persistent
 * config and the SynchronizedObject table.
 */
package com.nortedor.mpost.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import app.db.DatabaseManager;
import app.sync.SessionManager;
import app.util.ServiceLocator;

import com.nortedor.mpost.R;
import com.nortedor.mpost.app.mPost;
import com.nortedor.mpost.service.SynchronizationService;
import com.nortedor.mpost.ui.frm_support;
import com.nortedor.mpost.ui2.frm_gdpr_policy;
import com.nortedor.mpost.ui2.frm_initialize;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_preferences;
import com.nortedor.mpost.ui2.frm_register_pending;
import com.nortedor.mpost.ui2.frm_register_pending_add;
import com.nortedor.mpost.ui2.frm_restore_foreground;
import com.nortedor.mpost.ui2.frm_signon;
import com.nortedor.mpost.ui2.frm_synchronize;
import com.nortedor.mpost.ui2.frm_terminate_application;
import com.nortedor.mpost.ui2.frm_update;

/** The start path as a user meets it: launcher, initial sync, sign-on, main menu, and what they open. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * Upper bound handed to the harness's waits, in the same unit as the 1000 passed to
     * nextStarted for "nothing else starts". Long.getLong reads the start.wait system property and
     * falls back to 60000 when it is absent or not a number, so slow machines can raise it without
     * a code change.
     */
    static final long WAIT = Long.getLong("start.wait", 60000);

    /**
     * JUnit runs this before every test, so no test depends on another's order. The process is
     * reset before the server starts, so a test never meets the data of the previous one.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * JUnit runs this after every test, including one that failed, so a failing test does not
     * leave its process behind for the next.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Package-visible so other tests in this package can reach the sign-on screen the same way.
     */
    static Activity reachSignOn() {
        return StartHarness.reachSignOn();
    }

    private Activity signOnAsSeededUser() {
        return signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
    }

    static Activity signOnAs(String login, String password) {
        return StartHarness.signOnAs(login, password);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Counts every row of SynchronizedObject, which these tests treat as the queue of actions
     * waiting to be sent. It is read before and after an action to measure the difference.
     */
    private static int queuedActions() {
        return DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM SynchronizedObject", null);
    }

    @Test
    public void splashWritesServerDefaultsAndStartsInitialization() {
        // The launcher activity is started alone: the test checks only the next intent it starts
        // and does not follow it.
        StartHarness.launch(mPost.class);
        Intent next = StartHarness.nextStarted(WAIT);
        assertEquals(frm_initialize.class.getName(), next.getComponent().getClassName());
        // The server defaults must already be in the persistent config by the time the splash has
        // handed over.
        assertFalse(ServiceLocator.persistentConfig.readString(app(), "ServerHost").isEmpty());
    }

    @Test
    public void launcherReachesSignOnOnAFreshInstall() {
        Activity signon = reachSignOn();
        assertEquals(View.VISIBLE, signon.findViewById(R.id.frm_signon_login).getVisibility());
    }

    @Test
    public void signOnWithASeededUserReachesTheMenuWithThatUsersEntries() {
        Activity menu = signOnAsSeededUser();
        assertNotNull(SessionManager.getSession());
        // All the menu's visible texts are joined into one string, which also serves as the
        // failure message when an entry is missing.
        String texts = String.join("\n", StartHarness.visibleTexts(menu));
        // the drawer's entries of every user, and the signed-on user's name in the status bar
        assertTrue(texts, texts.contains(app().getString(R.string.mpost_menu_leftdrawer_settings)));
        assertTrue(texts, texts.contains("Gail"));
    }

    @Test
    public void aWrongPasswordShowsTheSignOnErrorAndStays() {
        Activity signon = reachSignOn();
        // The login is right and the password is not, so the failure comes from the password
        // check.
        StartHarness.typeAndSignOn(signon, StartHarness.SEED_LOGIN, "not-the-password");
        // while it signs on, Sign on is not offered again
        assertFalse(StartHarness.describe(signon), StartHarness.visibleTexts(signon).contains("Sign on"));
        // The error container is polled until it is visible. If it never appears within WAIT, the
        // test fails here rather than at a later assertion.
        assertTrue(StartHarness.runUntil(
                () -> signon.findViewById(R.id.frm_signon_error_container).getVisibility() == View.VISIBLE, WAIT));
        // Once the error is shown, Sign on must be offered again. The retry below depends on it.
        assertTrue(StartHarness.describe(signon), StartHarness.visibleTexts(signon).contains("Sign on"));
        // A one-unit wait with nothing started shows the screen stays put. The session also stays
        // null, so a wrong password signs no one on.
        assertNull(StartHarness.nextStarted(1000));
        assertNull(SessionManager.getSession());
        // with the error shown, the right password and Sign on again reach the menu
        ((EditText) signon.findViewById(R.id.frm_signon_password)).setText(StartHarness.SEED_PASSWORD);
        // Only the password field changes. The login typed before is kept, and the same screen
        // must still accept a second attempt.
        StartHarness.click(signon, "Sign on");
        assertTrue(StartHarness.followNext(WAIT) instanceof frm_menu);
    }

    @Test
    public void aSignOnRunningWhenTheHandsetTurnsReachesTheMenuFromTheTurnedScreen() {
        reachSignOn();
        // A second frm_signon is built and taken through setup, which creates, starts and resumes
        // it. That gives the test a controller it can recreate the way a turned handset would.
        org.robolectric.android.controller.ActivityController<frm_signon> turned = Robolectric.buildActivity(frm_signon.class).setup();
        try {
            StartHarness.typeAndSignOn(turned.get(), StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
            // recreate destroys the activity and builds it anew while the sign-on started just
            // before is still running. The menu must still be started afterwards.
            turned.recreate();
            Intent next = StartHarness.nextStarted(WAIT);
            // A null intent is turned into a null class name, so a timeout fails this assertion
            // with a clear message instead of throwing.
            assertEquals(frm_menu.class.getName(), next == null ? null : next.getComponent().getClassName());
        } finally {
            // The built activity is run through pause, stop and destroy even when an assertion
            // fails, so it does not outlive the test.
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void aStoredSessionGoesStraightToTheMenu() {
        signOnAsSeededUser();
        // the app starts again with its data kept
        SessionManager.currentSession = null;
        SessionManager.initialized = false;
        StartHarness.launch(frm_initialize.class);
        Intent next = StartHarness.nextStarted(WAIT);
        assertEquals(frm_menu.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUnknownUserTagShowsTheTagError() {
        // the site signs on with tags: sign-on shows no login field
        JsonObject state = StartHarness.server.getState().snapshot();
        // The flag is written as the string "1", the form the site settings use here. It makes
        // sign-on expect a tag instead of a login.
        state.getAsJsonObject("site").getAsJsonObject("Settings").addProperty("SHOULD_SIGN_IN_WITH_TAGS", "1");
        StartHarness.server.getState().restore(state);
        Activity signon = reachSignOn();
        assertFalse(signon.findViewById(R.id.frm_signon_login).isShown());
        // The tag value is one the seed does not know.
        StartHarness.scanTag("0BADC0DE");
        String tagError = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_signon_error_tag);
        assertTrue(StartHarness.describe(signon), StartHarness.runUntil(() -> StartHarness.visibleTexts(signon).contains(tagError), WAIT));
        // The harness must have recorded exactly one entry under 204. A repeat or missing call
        // fails here.
        assertEquals(1, StartHarness.received(204).size());
        assertNull(SessionManager.getSession());
    }

    @Test
    public void aUserWhoMayNotAddTheDeviceAsksForItsPendingRegistration() {
        // a handset the server doesn't know yet, and the chief, who may only ask for its registration (seed)
        StartHarness.launch(mPost.class);
        // The intent the launcher starts is kept but not run yet. The steps below must happen
        // before frm_initialize runs.
        Intent next = StartHarness.nextStarted(WAIT);
        StartHarness.pointAtStandIn();
        // A device id the server has not seen is set before the service and frm_initialize start,
        // so the app identifies the handset by this new id.
        android.provider.Settings.Secure.putString(app().getContentResolver(), "android_id", "device-probe-6");
        StartHarness.provideService();
        StartHarness.launch(next);
        // The password below is the seed's password for this login.
        Activity signon = StartHarness.followTo(frm_signon.class);
        StartHarness.typeAndSignOn(signon, "chief", "watch-2");
        // no request yet: the pending registration's screen hands over to the request's form
        StartHarness.followTo(frm_register_pending.class);
        Activity add = StartHarness.followTo(frm_register_pending_add.class);
        ((android.widget.EditText) add.findViewById(R.id.txt_serie)).setText("Pier handset 6");
        StartHarness.click(add, "Dock office");
        StartHarness.click(add, "Ask for the registration");
        // After the request is sent, the flow returns to the pending registration screen. That
        // screen must now show the guardroom picked on the form.
        Activity pending = StartHarness.followTo(frm_register_pending.class);
        assertTrue(StartHarness.describe(pending), StartHarness.visibleTexts(pending).contains("Dock office"));
        JsonObject request = null;
        // Every device in the server state is checked. A match whose PendingRegistration is absent
        // leaves request null, and the next assertion fails.
        for (JsonElement device : StartHarness.server.getState().snapshot().getAsJsonArray("devices")) {
            if (device.getAsJsonObject().get("Id").getAsString().equals("device-probe-6")) request = device.getAsJsonObject().getAsJsonObject("PendingRegistration");
        }
        assertNotNull(request);
        assertEquals("Pier handset 6", request.get("Name").getAsString());
        // The guardroom is chosen by its displayed name ("Dock office"), but the server must
        // record its id.
        assertEquals("gr-dock", request.get("GuardroomID").getAsString());
    }

    @Test
    public void theGdprLinkOpensThePolicy() {
        Activity signon = reachSignOn();
        // The link is found by its translated text, so this test follows the translation in use
        // rather than a fixed string.
        StartHarness.click(signon, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_signon_gdpr_mention));
        assertEquals(frm_gdpr_policy.class.getName(), StartHarness.nextStarted(WAIT).getComponent().getClassName());
    }

    @Test
    public void supportFromTheInitializationDrawerStopsTheServiceAndOpensSupport() {
        // The service is provided before the screen starts, because this screen's Support entry is
        // expected to stop it.
        StartHarness.provideService();
        frm_initialize screen = (frm_initialize) StartHarness.launch(frm_initialize.class);
        StartHarness.click(screen, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_support));
        assertEquals(frm_support.class.getName(), StartHarness.nextStarted(WAIT).getComponent().getClassName());
        // Besides opening Support, the initialization screen must finish itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualSynchronizationFromTheMenuEndsWithAResult() {
        Activity menu = signOnAsSeededUser();
        // An explicit intent opens the synchronization screen directly from the menu, without
        // going through the drawer.
        Intent intent = new Intent(menu, frm_synchronize.class);
        Activity sync = StartHarness.launch(intent);
        // while it synchronizes, no Retry
        assertFalse(StartHarness.describe(sync), StartHarness.visibleTexts(sync).contains("Retry"));
        // A successful run ends with the screen finishing and RESULT_OK set. No button needs to be
        // pressed.
        assertTrue(StartHarness.runUntil(sync::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
    }

    @Test
    public void aSynchronizationWithoutNetworkOffersRetryWhichSynchronizesOnceItIsBack() {
        Activity menu = signOnAsSeededUser();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) menu.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is removed, so the same object can be put back
        // later.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the synchronization must report no internet and offer Retry,
        // rather than finish.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity sync = StartHarness.launch(new Intent(menu, frm_synchronize.class));
        String noInternet = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_no_internet);
        assertTrue(StartHarness.describe(sync), StartHarness.runUntil(
                () -> StartHarness.visibleTexts(sync).containsAll(java.util.Arrays.asList(noInternet, "Retry")), WAIT));
        // The network is restored before Retry is pressed, so the retried synchronization can
        // reach the server and end with RESULT_OK.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        StartHarness.click(sync, "Retry");
        // Right after the press, Retry must be gone while the new attempt runs.
        assertFalse(StartHarness.describe(sync), StartHarness.visibleTexts(sync).contains("Retry"));
        assertTrue(StartHarness.runUntil(sync::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
    }

    @Test
    public void backOnSignOnQuitsTheApplication() {
        Activity signon = reachSignOn();
        // Back is called directly on the activity. It must start frm_terminate_application rather
        // than just close sign-on.
        signon.onBackPressed();
        assertEquals(frm_terminate_application.class.getName(), StartHarness.nextStarted(WAIT).getComponent().getClassName());
    }

    @Test
    public void theForegroundNotificationReturnsToInitialization() {
        // The screen the foreground notification opens must hand straight over to initialization.
        StartHarness.launch(frm_restore_foreground.class);
        assertEquals(frm_initialize.class.getName(), StartHarness.nextStarted(WAIT).getComponent().getClassName());
    }

    @Test
    public void aNewerVersionFromTheStoreLeadsToTheUpdateScreen() {
        // The installer is set to the Android store's package name, because the update screen is
        // expected only for installs from that store.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        // the server's last software version is above the installed one (the manifest's versionCode 1)
        com.google.gson.JsonObject state = StartHarness.server.getState().snapshot();
        // Version 2 is one above the manifest's versionCode 1, so the installed app counts as
        // outdated.
        state.getAsJsonObject("settings").addProperty("lastSoftwareVersion", 2);
        StartHarness.server.getState().restore(state);
        StartHarness.launch(mPost.class);
        Intent next = StartHarness.nextStarted(WAIT);
        StartHarness.pointAtStandIn();
        StartHarness.provideService();
        StartHarness.launch(next);
        Intent shown;
        // Started intents are taken one at a time until either update or sign-on appears. Each
        // wait must produce one, and reaching sign-on first fails the assertion after the loop.
        do {
            shown = StartHarness.nextStarted(WAIT);
            assertNotNull(shown);
        } while (!shown.getComponent().getClassName().equals(frm_update.class.getName())
                && !shown.getComponent().getClassName().equals(frm_signon.class.getName()));
        assertEquals(frm_update.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void settingsPressedByTheirWordsFollowTheirCheckMarksAndAreReportedOnceOnClose() {
        Activity menu = signOnAsSeededUser();
        // The settings entry is pressed by its string resource, so the menu item's text must match
        // that resource.
        StartHarness.click(menu, R.string.mpost_menu_leftdrawer_settings);
        frm_preferences settings = (frm_preferences) StartHarness.followTo(frm_preferences.class);
        boolean dashboard = settings.showDashboardButtonsBox.isChecked();
        boolean qrCodes = settings.qrCodeEnabledBox.isChecked();
        // Each option is pressed by its words, not by its check box, so the text must toggle the
        // box too.
        StartHarness.click(settings, R.string.word_settings_show_dashboard_buttons);
        StartHarness.click(settings, R.string.word_settings_qr_code_enabled);
        assertEquals(!dashboard, settings.showDashboardButtonsBox.isChecked());
        // Each press also stores or removes a key. Here the key is present exactly when the box
        // ends up checked. For example, a box unchecked at start becomes checked, and its key
        // exists.
        assertEquals(!dashboard, ServiceLocator.persistentConfig.hasKey(app(), "ShowDashboardButtons"));
        assertEquals(!qrCodes, settings.qrCodeEnabledBox.isChecked());
        assertEquals(!qrCodes, ServiceLocator.persistentConfig.hasKey(app(), "QRCODE_ENABLED"));
        // the box's check mark shows its state
        int[] mark = settings.qrCodeEnabledBox.getCheckMarkDrawable().getState();
        // The state of the drawable must include state_checked exactly when the box is checked, so
        // the mark drawn follows the box.
        assertEquals(!qrCodes, java.util.Arrays.stream(mark).anyMatch(state -> state == android.R.attr.state_checked));
        int before = queuedActions();
        settings.onBackPressed();
        // Closing the screen must add exactly one row to the queue, whether one setting changed or
        // two.
        assertEquals(before + 1, queuedActions());
    }

    @Test
    public void theSyncServiceRunsInTheForegroundOnTheMainChannel() {
        StartHarness.launch(mPost.class);
        StartHarness.nextStarted(WAIT);
        // The service the harness provides is used as returned. Its last foreground notification
        // is read from its shadow.
        SynchronizationService service = StartHarness.provideService();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("MAIN_FOREGROUND_SERVICE", notification.getChannelId());
    }

    @Test
    public void theUploadWorkerSendsQueuedActions() {
        Activity menu = signOnAsSeededUser();
        // sign-on queues the session's load actions; the worker started by the menu sends them
        assertTrue(StartHarness.runUntil(() -> queuedActions() == 0, WAIT));
        // The menu is kept only to show that sign-on reached it. The check that counts is the
        // queue reaching zero.
        assertNotNull(menu);
    }

    @Test
    public void registeringTheDeviceToAGuardroomSignsOnToTheMenu() {
        // the seed's handset in no guardroom: signing on leads to its registration
        JsonObject state = StartHarness.server.getState().snapshot();
        // The first device in the seed is the one this sign-on uses. Removing its GuardroomID
        // sends sign-on to registration.
        state.getAsJsonArray("devices").get(0).getAsJsonObject().remove("GuardroomID");
        StartHarness.server.getState().restore(state);
        StartHarness.typeAndSignOn(reachSignOn(), StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Activity register = StartHarness.followTo(com.nortedor.mpost.ui2.frm_register_device.class);
        StartHarness.click(register, "Main gate");
        // the assign button checks the name first
        ((android.widget.EditText) register.findViewById(R.id.text_device_name)).setText("");
        StartHarness.click(register, "Assign the device");
        assertEquals(app().getString(R.string.mpost_assign_device_must_name), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // With the name missing, a toast gives the reason and nothing starts within the short
        // wait.
        assertNull(StartHarness.nextStarted(1000));
        ((android.widget.EditText) register.findViewById(R.id.text_device_name)).setText("Gate handset");
        StartHarness.click(register, "Assign the device");
        // sign-on signs the user on again with the stored login and password hash
        StartHarness.followTo(frm_signon.class);
        StartHarness.followTo(frm_menu.class);
    }

    @Test
    public void anExpiredPasswordIsChangedWithinThePolicy() {
        // the chief's password was last changed long ago; the site's policy has four rules besides the length
        JsonObject state = StartHarness.server.getState().snapshot();
        JsonObject chief = user(state, "chief");
        // The timestamp is far enough in the past that the password counts as expired, so the
        // change form comes first rather than the early-change warning.
        chief.getAsJsonObject("PasswordInfo").addProperty("LastChanged", "2019-03-01T08:00:00Z");
        // The policy string replaces the site's default policy for this test only, through the
        // snapshot and restore.
        state.getAsJsonObject("site").getAsJsonObject("Settings").addProperty("PASSWORD_POLICY", "MIC:8,LCR:1,UCR:1,NR:1,SCR:1");
        StartHarness.server.getState().restore(state);
        Activity signon = reachSignOn();
        StartHarness.typeAndSignOn(signon, "chief", "watch-2");
        Activity change = StartHarness.followTo(com.nortedor.mpost.ui2.frm_change_password.class);
        // the form: its fields and Change password, no Change it now
        assertTrue(change.findViewById(R.id.edit_new).isShown() && change.findViewById(R.id.edit_repeat).isShown());
        assertTrue(StartHarness.describe(change), StartHarness.visibleTexts(change).contains("Change password"));
        assertFalse(StartHarness.describe(change), StartHarness.visibleTexts(change).contains("Change it now"));
        ((android.widget.EditText) change.findViewById(R.id.edit_new)).setText("short1");
        ((android.widget.EditText) change.findViewById(R.id.edit_repeat)).setText("short1");
        StartHarness.click(change, "Change password");
        android.view.View submit = change.findViewById(R.id.btn_submit);
        // The button's height is read after the first press, while the form is still short. It is
        // compared with the height at the second press.
        int whole = submit.getHeight();
        String tooShort = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_change_password_error_policy_min);
        assertTrue(StartHarness.describe(change), StartHarness.runUntil(() -> StartHarness.visibleTexts(change).contains(tooShort), WAIT));
        // The server keeps the old password after the refusal, so nothing was sent.
        assertEquals("watch-2", user(StartHarness.server.getState().snapshot(), "chief").get("Password").getAsString());
        // Besides the length error, each of the policy's four other rules is listed by its text.
        assertTrue(StartHarness.visibleTexts(change).containsAll(java.util.Arrays.asList("At least one lowercase letter",
                "At least one uppercase letter", "At least one number", "At least one special character")));
        ((android.widget.EditText) change.findViewById(R.id.edit_new)).setText("Lighthouse-42");
        ((android.widget.EditText) change.findViewById(R.id.edit_repeat)).setText("Lighthouse-42");
        // "Lighthouse-42" has lowercase and uppercase letters, digits and a special character, so
        // every listed rule is met.
        StartHarness.click(change, "Change password");
        // the second try is pressed on the whole button: the refused form, with its rules, scrolls
        assertEquals(whole, submit.getHeight());
        StartHarness.followTo(frm_menu.class);
        // After the menu opens, the server holds the new password, so the change reached the
        // server.
        assertEquals("Lighthouse-42", user(StartHarness.server.getState().snapshot(), "chief").get("Password").getAsString());
    }

    @Test
    public void aPasswordNearItsExpiryIsWarnedOfAndChangeItNowOpensTheForm() {
        // the chief's password expires in ten days (1800 days, warned of in the last 15: PasswordPolicy's defaults)
        JsonObject state = StartHarness.server.getState().snapshot();
        // 1790 days before now, truncated to whole seconds and written as ISO-8601. With a
        // 1800-day life, 1800 − 1790 = 10 days remain, which falls inside the 15-day warning.
        String changed = java.time.Instant.now().minus(java.time.Duration.ofDays(1790)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
        user(state, "chief").getAsJsonObject("PasswordInfo").addProperty("LastChanged", changed);
        StartHarness.server.getState().restore(state);
        StartHarness.typeAndSignOn(reachSignOn(), "chief", "watch-2");
        Activity change = StartHarness.followTo(com.nortedor.mpost.ui2.frm_change_password.class);
        // The warning text is built with 10, the days left from the date set above. It must match
        // the shown text exactly.
        String warning = app.sync.TranslationManager.getFormattedTranslation(app.ids.StringIds.mpost_change_password_warning_multiple_days, 10);
        // the warning and Change it now, without the form
        java.util.List<String> texts = StartHarness.visibleTexts(change);
        assertTrue(StartHarness.describe(change), texts.containsAll(java.util.Arrays.asList(warning, "Change it now", "Back")));
        assertFalse(StartHarness.describe(change), texts.contains("Change password"));
        assertFalse(change.findViewById(R.id.edit_new).isShown());
        // Pressing Change it now must swap the warning and its buttons for the form on the same
        // screen, with no new activity.
        StartHarness.click(change, "Change it now");
        texts = StartHarness.visibleTexts(change);
        assertTrue(StartHarness.describe(change), texts.contains("Change password") && !texts.contains("Change it now") && !texts.contains(warning));
        assertTrue(change.findViewById(R.id.edit_new).isShown() && change.findViewById(R.id.edit_repeat).isShown());
    }

    /**
     * Linear search by exact Login. It returns the first match, or null when none matches. Callers
     * dereference the result at once, so a missing login throws there.
     */
    private static JsonObject user(JsonObject state, String login) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("Login").getAsString().equals(login)) return user.getAsJsonObject();
        }
        return null;
    }
}
