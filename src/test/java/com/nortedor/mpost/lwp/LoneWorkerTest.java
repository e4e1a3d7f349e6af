/*
 * Exercises lone-worker protection from end to end under Robolectric. Before each test, the setup
 * starts a fresh process and the app server, and registers a shadow accelerometer with the sensor
 * manager before any guard signs on. Tests raise alarms through an accelerometer sample, an SOS
 * broadcast, a launcher activity, a running-out timer or a server push. They then check the calls
 * the server received, by numeric code, through received, reached and lastReceived. Several tests
 * edit and restore the server's snapshot before sign-on, so the changed settings are in place when
 * the app reads them. Status-bar touches open the timer menu as an AlertDialog, whose options are
 * found by their translated text.
 */
package com.nortedor.mpost.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import com.google.gson.JsonObject;
import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_lwp_start_timer;
import com.nortedor.mpost.ui2.frm_lwp_test;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.valviro.ui.LWPAlarmConfirmActivity;

/**
 * Lone-worker protection as the seed guard meets it: the site's lone-worker settings (227) turn
 * protection on at sign-on; alarms, timers and tests reach the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoneWorkerTest {

    /**
     * Reuses the harness's wait so every timeout in this class is the same.
     */
    static final long WAIT = StartHarness.WAIT;
    /**
     * A new instance is created in each setUp and added to the shadow sensor manager; impact and
     * the calibration test send their samples as this sensor.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
        // Added before any test signs on, so the accelerometer is already listed whenever the app
        // looks for it.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        StartHarness.endProcess();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    /** A hard knock on the handset: one accelerometer sample far above the impact threshold. */
    private void impact() {
        // Waits for a listener first, because the shadow sends samples only to listeners already
        // registered and an earlier sample would be lost.
        assertTrue("the lone-worker engine listens to the accelerometer",
                StartHarness.runUntil(() -> !shadowOf(sensors()).getListeners().isEmpty(), WAIT));
        // The values 40, 40 and 9.8 on x, y and z give a magnitude of sqrt(1600+1600+96.04), about
        // 57.4 m/s², or roughly 5.9 times gravity.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {40f, 40f, 9.8f}).setTimestamp(System.nanoTime()).build());
    }

    /**
     * Returns the most recent call with the code, or null if none has arrived. Callers first wait
     * with reached, so the result is normally non-null.
     */
    private static JsonObject lastReceived(int code) {
        java.util.List<JsonObject> found = StartHarness.received(code);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Presses the timer menu's option that shows this word. */
    private static void pressOption(AlertDialog menu, int word) {
        // Searches the dialog's view tree for the word's localized text. The assertion message
        // names the missing word.
        android.view.View option = StartHarness.find(shadowOf(menu).getView(), app().getString(word));
        assertNotNull("no " + app().getString(word) + " in the timer menu", option);
        option.performClick();
    }

    /**
     * Polls up to WAIT for at least one call with the code. It returns false on timeout instead of
     * failing, so callers wrap it in assertTrue with their own message.
     */
    private static boolean reached(int code) {
        return StartHarness.runUntil(() -> !StartHarness.received(code).isEmpty(), WAIT);
    }

    @Test
    public void manDownImpactOpensTheAlarmConfirmation() {
        StartHarness.signOnAs("guard", "patrol-1");
        // Locks the keyguard before the impact, the same setup the other impact tests use before
        // they expect the confirmation screen.
        shadowOf((android.app.KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        impact();
        // the alarm asks for confirmation
        StartHarness.followTo(LWPAlarmConfirmActivity.class);
    }

    @Test
    public void aConfirmedAlarmReachesTheServer() {
        StartHarness.signOnAs("guard", "patrol-1");
        // The handset lies locked; the confirmation shows over the lock screen.
        shadowOf((android.app.KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        impact();
        // The next activity the app starts is taken as the confirmation screen.
        Activity confirm = StartHarness.followNext(WAIT);
        StartHarness.click(confirm, "Send alarm");
        // Sending the alarm finishes the confirmation before the server call is checked.
        assertTrue(confirm.isFinishing());
        assertTrue("the alarm reaches the server", reached(75));
        // feature type 6 is the impact alarm
        assertEquals(6, lastReceived(75).getAsJsonArray("Arguments").get(0).getAsInt());
    }

    @Test
    public void anAlarmTheGuardSaysNoToIsDropped() {
        StartHarness.signOnAs("guard", "patrol-1");
        shadowOf((android.app.KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        impact();
        Activity confirm = StartHarness.followNext(WAIT);
        StartHarness.click(confirm, "Cancel alarm");
        // A null alarm shows only that the app dropped it locally. The following one-second wait
        // on a condition that is never true lets any late send arrive before the absence of call
        // 75 is checked.
        assertTrue("the alarm is dropped", StartHarness.runUntil(() -> app.util.ServiceLocator.trackingService.getAlarm() == null, WAIT));
        StartHarness.runUntil(() -> false, 1000);
        assertTrue("nothing reaches the server", StartHarness.received(75).isEmpty());
    }

    @Test
    public void anAlarmConfirmationStaysOpenWhenTheNightThemeSwitchesOn() {
        StartHarness.signOnAs("guard", "patrol-1");
        shadowOf((android.app.KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        impact();
        Intent asked = StartHarness.nextStarted(WAIT);
        assertEquals(LWPAlarmConfirmActivity.class.getName(), asked.getComponent().getClassName());
        // Built directly from the captured intent, so the test holds the controller and can drive
        // a configuration change on it.
        org.robolectric.android.controller.ActivityController<LWPAlarmConfirmActivity> shown =
                org.robolectric.Robolectric.buildActivity(LWPAlarmConfirmActivity.class, asked).setup();
        try {
            LWPAlarmConfirmActivity before = shown.get();
            android.content.res.Configuration night = new android.content.res.Configuration(app().getResources().getConfiguration());
            // Asks for night mode with the normal UI type, starting from a copy of the current
            // configuration.
            night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES | android.content.res.Configuration.UI_MODE_TYPE_NORMAL;
            // configurationChange may replace the activity, which is why before keeps the first
            // instance for the isFinishing check.
            shown.configurationChange(night);
            assertTrue("the confirmation is not closed by the theme change", !before.isFinishing());
            // the guard still says no on the new screen, once it shows
            shown.visible();
            // shown.get() may be a new instance after the change, so the cancel button is looked
            // up on it rather than on before.
            StartHarness.press(shown.get().findViewById(R.id.lwp_alarmconfirm_frm_b_no_cancel));
            assertTrue("the alarm is dropped", StartHarness.runUntil(() -> app.util.ServiceLocator.trackingService.getAlarm() == null, WAIT));
        } finally {
            // Tears the activity down whether or not the assertions passed.
            shown.pause().stop().destroy();
        }
    }

    @Test
    public void sosRaisesAnAlarmThatTheStatusBarCancels() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs("guard", "patrol-1");
        // The SOS action with SOSKey set to down raises the alarm. Argument 0 of call 75 is the
        // feature type, 8 for SOS.
        app().sendBroadcast(new Intent("android.intent.action.SOS").putExtra("SOSKey", "down"));
        assertTrue("the SOS alarm reaches the server", reached(75));
        assertEquals(8, lastReceived(75).getAsJsonArray("Arguments").get(0).getAsInt());
        // The status bar's lone-worker area asks to confirm the cancel; yes sends it.
        StartHarness.runUntil(() -> false, 300);
        StartHarness.press(menu.findViewById(R.id.teamtask_touch_area));
        // The touch on the lone-worker area opens a confirmation dialog. Its positive button
        // confirms the cancel, which is sent as call 74.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the cancel reaches the server", reached(74));
    }

    @Test
    public void anAlarmTheServerRefusesFallsBackToAnSms() throws Exception {
        // SMS permission and telephony support are granted before sign-on.
        shadowOf(app()).grantPermissions(android.Manifest.permission.SEND_SMS);
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY, true);
        StartHarness.signOnAs("guard", "patrol-1");
        // The row is added after sign-on, so it is in the server state when the SOS alarm is sent.
        StartHarness.server.getState().addRow("AlarmsRefused", new JsonObject());
        app().sendBroadcast(new Intent("android.intent.action.SOS").putExtra("SOSKey", "down"));
        assertTrue("the alarm is tried on the server", reached(75));
        // 75 has no answer for the app to read, so the server refuses by failing the call: the stand-in
        // closes the link. The app takes a closed link for one with nothing to read; its call fails when
        // the request's 60 s wait runs out (ServerRequest), and the SMS goes at once, before the retry.
        org.robolectric.shadows.ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
        // The wait is 65000 ms: the 60 s request wait plus a 5 s margin.
        assertTrue("the alarm goes by SMS", StartHarness.runUntil(() -> sms.getLastSentTextMessageParams() != null, 60000 + 5000));
        assertEquals("the SMS goes before the alarm is tried again", 1, StartHarness.received(75).size());
        // to the site's SMS host: the lone-worker user id (none set here), the device, the alarm's type
        // (8, SOS) and time, no location, the battery
        assertEquals("+15550101", sms.getLastSentTextMessageParams().getDestinationAddress());
        // [^#]* lets the user id be empty. After the type 8 and the digits of the time come four #
        // signs, which leave three empty fields before the battery digits.
        assertTrue(sms.getLastSentTextMessageParams().getText(),
                sms.getLastSentTextMessageParams().getText().matches("GUARDTEKLWP#RAISEALARM#[^#]*#device-gate#8#\\d+####\\d+"));
        // The system reports the SMS sent: the alarm counts as delivered, and is no longer retried.
        sms.getLastSentTextMessageParams().getSentIntent().send(app(), Activity.RESULT_OK, null);
        // getAlarm returns a TrackingService.SyncState, so it is cast to LoneWorkerAlarm to read
        // its valid flag.
        assertTrue("the SMS stands for the alarm", StartHarness.runUntil(() ->
                ((app.alarm.LoneWorkerAlarm) app.util.ServiceLocator.trackingService.getAlarm()).valid, WAIT));
    }

    /**
     * Counts the calls 73 whose argument 0 names the given timer type, such as Safety. The test
     * uses it to tell a first start (1) from a restart (2).
     */
    private static long timersStarted(String type) {
        return StartHarness.received(73).stream().filter(c -> type.equals(c.getAsJsonArray("Arguments").get(0).getAsString())).count();
    }

    @Test
    public void aSafetyTimerThatRunsOutRaisesItsAlarmAndRestartsOnceCancelled() {
        // The site's protection timers run without custom durations, the safety timer for 2 s.
        JsonObject seed = StartHarness.server.getState().snapshot();
        // ValviRoParams of the first lone-worker settings row; its values are written as strings.
        JsonObject params = seed.getAsJsonObject("tables").getAsJsonArray("LWPSettingsMGE").get(0).getAsJsonObject().getAsJsonObject("ValviRoParams");
        params.addProperty("CustomTimer", "false");
        params.addProperty("SafetyTimerTimeout", "2");
        StartHarness.server.getState().restore(seed);
        Activity menu = StartHarness.signOnAndSettle();
        // a timers reset starts the safety timer, on the server too
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("IValviRoManager.TIMERS_RESET"));
        // Waits for exactly one Safety start, so the restart check later can wait for exactly two.
        assertTrue("the safety timer reaches the server", StartHarness.runUntil(() -> timersStarted("Safety") == 1, WAIT));
        // It runs out: the timer alarm (18), which the guard cancels from the status bar.
        assertTrue("the timer alarm", StartHarness.runUntil(() -> {
            // getAlarm is null until the timer runs out, hence the null check before the cast.
            app.util.TrackingService.SyncState alarm = app.util.ServiceLocator.trackingService.getAlarm();
            return alarm != null && ((app.alarm.LoneWorkerAlarm) alarm).type == 18;
        }, WAIT));
        StartHarness.press(menu.findViewById(R.id.teamtask_touch_area));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the cancel reaches the server", reached(74));
        // Argument 1 of call 74 is an object whose FeatureType names the cancelled alarm.
        assertEquals(18, lastReceived(74).getAsJsonArray("Arguments").get(1).getAsJsonObject().get("FeatureType").getAsInt());
        // the alarm's end resets the timers: the safety timer starts again
        assertTrue("the safety timer restarts", StartHarness.runUntil(() -> timersStarted("Safety") == 2, WAIT));
    }

    @Test
    public void theSosLauncherTheSiteEnablesRaisesAnSos() {
        JsonObject seed = StartHarness.server.getState().snapshot();
        // Switches the SOS launcher on in the site settings, restored before sign-on so the app
        // reads it there.
        seed.getAsJsonObject("site").getAsJsonObject("Settings").addProperty("ENABLE_SOS_APP_LAUNCHER", "1");
        StartHarness.server.getState().restore(seed);
        StartHarness.signOnAs("guard", "patrol-1");
        // StartupActivity's component is the launcher whose enabled state the site setting
        // controls.
        android.content.ComponentName sos = new android.content.ComponentName(app(), app.launch.StartupActivity.class);
        assertEquals("the SOS launcher is shown", android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(sos));
        // Launching it raises the SOS and finishes at once.
        assertTrue(StartHarness.launch(app.launch.StartupActivity.class).isFinishing());
        assertTrue("the SOS alarm reaches the server", reached(75));
        assertEquals(8, lastReceived(75).getAsJsonArray("Arguments").get(0).getAsInt());
    }

    @Test
    public void aSafetyTimerStartedAndStoppedFromTheStatusBarReachesTheServer() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs("guard", "patrol-1");
        StartHarness.press(menu.findViewById(R.id.teamtask_touch_area));
        AlertDialog timers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("the timer menu opens", timers);
        // Start opens a duration dialog; its positive button accepts the duration it offers.
        pressOption(timers, R.string.word_timer_menu_start);
        AlertDialog duration = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity start = StartHarness.followNext(WAIT);
        assertTrue(start instanceof frm_lwp_start_timer);
        assertTrue("the timer reaches the server", reached(73));
        // With the seed settings, the started timer is sent with type RiskZone in argument 0.
        assertEquals("RiskZone", lastReceived(73).getAsJsonArray("Arguments").get(0).getAsString());
        // The same menu's Stop the timer stops it: the server is told (state 0).
        start.finish();
        StartHarness.press(menu.findViewById(R.id.teamtask_touch_area));
        pressOption((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.string.word_timer_menu_stop);
        // A size of 2 means the start and then the stop; argument 1 of the last call is its state.
        assertTrue("the stop reaches the server", StartHarness.runUntil(() -> StartHarness.received(73).size() == 2, WAIT));
        assertEquals("" + lastReceived(73), 0, lastReceived(73).getAsJsonArray("Arguments").get(1).getAsInt());
    }

    @Test
    public void inAShiftTheTimerMenuStopsATimerStartedBeforeTheShift() {
        // The site allows the lone-worker timer off shift only, with no custom duration and no safety
        // timer; the guard signs on with no shift running.
        JsonObject seed = StartHarness.server.getState().snapshot();
        seed.getAsJsonObject("site").getAsJsonObject("Settings").addProperty("ENABLE_VALVIRO_TIMER_ON_SHIFT", "1");
        // Removing Shift from the first GetShiftInfoResult row leaves no shift running at sign-on.
        seed.getAsJsonObject("tables").getAsJsonArray("GetShiftInfoResult").get(0).getAsJsonObject().remove("Shift");
        JsonObject params = seed.getAsJsonObject("tables").getAsJsonArray("LWPSettingsMGE").get(0).getAsJsonObject().getAsJsonObject("ValviRoParams");
        params.addProperty("CustomTimer", "false");
        params.addProperty("SafetyTimer", "false");
        StartHarness.server.getState().restore(seed);
        frm_menu menu = (frm_menu) StartHarness.signOnAs("guard", "patrol-1");
        StartHarness.press(menu.findViewById(R.id.teamtask_touch_area));
        pressOption((AlertDialog) ShadowAlertDialog.getLatestDialog(), R.string.word_timer_menu_start);
        // The start screen the menu opens is closed at once; only the call it causes matters here.
        StartHarness.followNext(WAIT).finish();
        assertTrue("the timer reaches the server", reached(73));
        // the start-shift tag starts a shift, which arms the timer on the server (state 2)
        StartHarness.scanTag("04B00001");
        assertTrue("the shift arms the timer", StartHarness.runUntil(() -> StartHarness.received(73).size() == 2, WAIT));
        assertEquals(2, lastReceived(73).getAsJsonArray("Arguments").get(1).getAsInt());
        // In the shift the menu offers to stop the timer, not to extend it; stop tells the server (state 0).
        StartHarness.press(menu.findViewById(R.id.teamtask_touch_area));
        AlertDialog timers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // find returns null when no view in the dialog shows the extend text.
        assertNull("no extend in a shift", StartHarness.find(shadowOf(timers).getView(), app().getString(R.string.word_timer_menu_extend)));
        pressOption(timers, R.string.word_timer_menu_stop);
        // Checks every call 73 for state 0 rather than only the last, so the check holds in
        // whatever order later timer calls arrive.
        assertTrue("the stop reaches the server", StartHarness.runUntil(() -> StartHarness.received(73).stream()
                .anyMatch(c -> c.getAsJsonArray("Arguments").get(1).getAsInt() == 0), WAIT));
    }

    @Test
    public void theLoneWorkerTestsStepsAreAcknowledgedAndReportedToTheServer() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs("guard", "patrol-1");
        // Opens the lone-worker test from its drawer entry; call 69 marks its start.
        StartHarness.click(menu, R.string.mpost_menu_leftdrawer_lwp_test);
        Activity test = StartHarness.followNext(WAIT);
        assertTrue(test instanceof frm_lwp_test);
        assertTrue("the test start reaches the server", reached(69));
        // The SOS is sent only after testState.active turns true, so the press counts as the
        // test's first step.
        assertTrue("the test runs", StartHarness.runUntil(() -> ((frm_lwp_test) test).testState.active, WAIT));
        // Its first step is the SOS alarm: pressed, it reaches the server, which acknowledges it (68).
        app().sendBroadcast(new Intent("android.intent.action.SOS").putExtra("SOSKey", "down"));
        assertTrue("the test's alarm reaches the server", reached(75));
        // The test's current worker state is read as an AlarmState; its completed flag marks the
        // SOS step passed.
        app.alarm.AlarmState step = (app.alarm.AlarmState) ((frm_lwp_test) test).testState.workerState;
        assertTrue("the SOS step passes", StartHarness.runUntil(() -> step.completed, WAIT));
        // Leaving a running test asks first; yes ends it.
        StartHarness.press(test.findViewById(R.id.statusbar_exitbutton));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Call 70 is the test's end, sent once the exit is confirmed.
        assertTrue("the test end reaches the server", reached(70));
        // the results: SOS passed, the steps not done failed
        assertEquals("[[8,true],[0,false],[6,false]]", lastReceived(70).getAsJsonArray("Arguments").get(0).toString());
    }

    @Test
    public void aCalibrationFailsWithoutSamplesThenReachesTheServer() {
        StartHarness.signOnAs("guard", "patrol-1");
        Activity support = StartHarness.launch(com.nortedor.mpost.ui.frm_support.class);
        android.view.View sync = support.findViewById(R.id.btnFrmSupportStartSync);
        // Five ACTION_DOWN touches on the sync button open the calibration screen.
        for (int i = 0; i < 5; i++) {
            sync.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        Activity calibrate = StartHarness.followNext(WAIT);
        assertTrue(calibrate instanceof com.nortedor.mpost.ui2.frm_calibrate_accelerometer);
        // A first try while the sensor gives nothing fails, and the screen stays for another.
        StartHarness.press(calibrate.findViewById(R.id.start));
        // The expected toast text comes from the app's translations, so the comparison does not
        // depend on the language.
        String failed = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_calibrate_accelerometer_failed);
        assertTrue("the calibration fails", StartHarness.runUntil(() -> failed.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(!calibrate.isFinishing());
        StartHarness.press(calibrate.findViewById(R.id.start));
        // The handset lies still, slightly tilted, while the screen samples it.
        assertTrue(StartHarness.runUntil(() -> {
            for (android.hardware.SensorEventListener l : shadowOf(sensors()).getListeners()) {
                // Skips the motion monitor's listener, so the samples reach only the calibration
                // screen and not the lone-worker engine.
                if (!(l instanceof app.alarm.MotionMonitor.SensorListener)) {
                    l.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                            .setValues(new float[] {0.5f, -0.25f, 9.5f}).setTimestamp(System.nanoTime()).build());
                }
            }
            return calibrate.isFinishing();
        }, WAIT));
        // The stored calibration is the negated x and y plus the gap to standard gravity: -0.5,
        // 0.25, and 9.80665 - 9.5 = 0.30665, which prints as 0.30665016 in float.
        assertEquals("-0.5,0.25,0.30665016", app.util.ServiceLocator.persistentConfig.readString(app(), "ACCELEROMETER_CALIBRATION"));
        assertTrue("the calibration reaches the server", reached(72));
    }

    @Test
    public void theScreenTurnedOffWhileProtectedShowsTheDimScreen() {
        StartHarness.signOnAs("guard", "patrol-1");
        // The shadow power manager reports the screen off while protection is on.
        shadowOf((android.os.PowerManager) app().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        // the dim screen opens
        StartHarness.followTo(com.nortedor.valviro.ui.LWPDimScreenIdleActivity.class);
    }

    /**
     * Gives an ISO-8601 UTC instant that many seconds from now; for example, in(600) is ten
     * minutes ahead.
     */
    private static String in(long seconds) {
        return java.time.Instant.ofEpochMilli(System.currentTimeMillis() + seconds * 1000).toString();
    }

    @Test
    public void anUrgentTimerFromTheServerShowsItsCountdownUntilEnded() {
        StartHarness.signOnAs("guard", "patrol-1");
        // Push 336 to user-guard carries a 600 s timer that starts now and whose alert time is 600
        // s from now.
        StartHarness.server.getState().push("user-guard", null, 336, com.google.gson.JsonParser.parseString(
                "{\"StartTime\": \"" + in(0) + "\", \"DurationSeconds\": 600, \"AlertTime\": \"" + in(600) + "\"}"));
        // the urgent timer screen opens; the guard ends the timer there, and the server is told (state 0)
        Activity urgent = StartHarness.followTo(com.nortedor.mpost.ui2.frm_lwp_urgent_timer.class);
        // Stopping the timer closes the screen and sends call 73.
        StartHarness.click(urgent, "Stop timer");
        assertTrue(urgent.isFinishing());
        assertTrue("the end reaches the server", reached(73));
        assertEquals("" + lastReceived(73), 0, lastReceived(73).getAsJsonArray("Arguments").get(1).getAsInt());
    }

    @Test
    public void aNearbyAlertFromTheServerIsNotifiedAndShownOnTheMenu() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs("guard", "patrol-1");
        // Push 333 carries an alert from user-chief of type 8 at latitude 43.3, longitude 5.37,
        // raised now.
        StartHarness.server.getState().push("user-guard", null, 333, com.google.gson.JsonParser.parseString(
                "{\"AlertUserID\": \"user-chief\", \"AlertType\": 8, \"AlertGpsLatitude\": 43.3, \"AlertGpsLongitude\": 5.37, \"AlertTime\": \""
                + in(0) + "\"}"));
        android.app.NotificationManager nm = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches notifications by their NEARBY_LWP_ALERT channel rather than by their text.
        assertTrue("the alert is notified", StartHarness.runUntil(() -> {
            for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
                if ("NEARBY_LWP_ALERT".equals(n.getChannelId())) return true;
            }
            return false;
        }, WAIT));
        // The card must show the alerting user's display name and the label of type 8 together.
        assertTrue("the menu shows the alert's card", StartHarness.runUntil(() ->
                StartHarness.visibleTexts(menu).stream().anyMatch(t -> t.contains("Carl Chief") && t.contains("Panic")), WAIT));
        // The card's Navigate button navigates to the alert's place; the alert is then done with.
        StartHarness.click(menu, R.string.word_menu_navigate);
        Intent navigation = StartHarness.nextStarted(WAIT);
        // The coordinates are formatted with six decimals, so 43.3 becomes 43.300000 and 5.37
        // becomes 5.370000.
        assertEquals("google.navigation:q=43.300000,5.370000", navigation.getDataString());
        // Navigating ends the alert, so its notification must disappear from the shadow manager.
        assertTrue("the alert's notification goes", StartHarness.runUntil(() -> shadowOf(nm).getAllNotifications().stream()
                .noneMatch(n -> "NEARBY_LWP_ALERT".equals(n.getChannelId())), WAIT));
    }
}
