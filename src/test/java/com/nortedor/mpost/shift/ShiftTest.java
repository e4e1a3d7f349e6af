/*
 * Robolectric tests that sign the seed guard on against the local server, then start and end
 * shifts, posts and breaks, either by broadcasting an NFC tag id or by pressing menu and screen
 * buttons. Each test then checks three things: the commands the server logged under a numeric
 * code, the guard's row in the server's GetShiftInfoResult table, and the shift that ShiftManager
 * holds in the app. The work runs asynchronously, so almost every check polls through
 * StartHarness.runUntil up to StartHarness.WAIT instead of asserting at once. Every test begins as
 * a fresh process on the seed data, so no state carries from one test to the next. Server settings
 * and extra rows must be added before sign-on so that the app loads them.
 */
package com.nortedor.mpost.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model4.ShiftInfo;
import app.sync.ShiftManager;

import app.ids.StringIds;
import app.sync.TranslationManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_assign_to_guardroom;
import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.frm_break_menu;
import com.nortedor.mpost.ui2.frm_change_guardroom;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_notification;
import com.nortedor.mpost.ui2.frm_shift;
import com.nortedor.mpost.ui2.frm_shift_menu;
import com.nortedor.mpost.ui2.frm_shift_changesite_start;

/** The guard's shift, post and break, started and ended by the site's tags on the menu. */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {

    /**
     * Runs before every test. It clears the app's static state and puts the server back to its
     * seed data, so changes an earlier test made are gone.
     */
    @Before
    public void freshInstall() throws Exception {
        // freshProcess comes first. It closes the databases and clears the caches before the
        // server is touched.
        StartHarness.freshProcess();
        // Robolectric keeps classes loaded between tests, so ShiftManager's statics would
        // otherwise keep the previous test's shift. The inShift checks could then pass on a stale
        // value before any reload.
        ShiftManager.cacheLoaded = false;
        ShiftManager.currentShift = null;
        // On the first call this starts the server; on later calls it restores the seed state,
        // undoing rows and settings a test added.
        StartHarness.startServer();
    }

    /**
     * Stops this test's screens, services and databases so that none of them answers the next
     * test's broadcasts.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Looks up the Application on each call, because every test runs under a new one.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }


    /** The guard's shift as the stand-in answers it (51). */
    static JsonObject serverShift() {
        // Scans every row and keeps the last one whose UserID is user-guard. It returns null when
        // no row matches; rows without a UserID are skipped rather than throwing.
        JsonObject own = null;
        // Takes a new snapshot on each call, so a polling lambda sees rows the server changes
        // while the test waits.
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("GetShiftInfoResult")) {
            JsonObject row = e.getAsJsonObject();
            if (row.has("UserID") && row.get("UserID").getAsString().equals("user-guard")) own = row;
        }
        return own;
    }

    /**
     * Reads through ShiftManager on each call, so a poll sees the shift after each reload rather
     * than a copy taken earlier.
     */
    static ShiftInfo shift() {
        return ShiftManager.getCurrentShift(app());
    }

    /** Waits until the stand-in got more than count commands with this code. */
    static void awaitReceived(int code, int count) {
        // The comparison is strict: awaitReceived(50, 0) waits for at least one command, and
        // awaitReceived(51, 2) waits for a third.
        assertTrue("command " + code + " did not reach the server",
                StartHarness.runUntil(() -> StartHarness.received(code).size() > count, StartHarness.WAIT));
    }

    @Test
    public void theEndShiftTagEndsTheShiftAndTheReloadShowsNone() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        assertTrue(StartHarness.runUntil(() -> shift().shiftStatusKnown && shift().inShift, StartHarness.WAIT));
        int reloads = StartHarness.received(51).size();

        StartHarness.scanTag("04B00002");

        Intent popup = StartHarness.nextStarted(StartHarness.WAIT);
        // Only the class of the started intent is checked; the popup itself is never launched in
        // this test.
        assertEquals(frm_notification.class.getName(), popup.getComponent().getClassName());
        awaitReceived(50, 0);
        // The first argument of the first command 50 must be the guard's user id.
        assertEquals("user-guard", StartHarness.received(50).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        awaitReceived(51, reloads);
        // The shift is over on the server once the guard's row remains but has lost its Shift
        // object.
        assertTrue(StartHarness.runUntil(() -> serverShift() != null && !serverShift().has("Shift"), StartHarness.WAIT));
        assertTrue("the reload shows the shift running", StartHarness.runUntil(() -> shift().shiftStatusKnown && !shift().inShift, StartHarness.WAIT));
    }

    @Test
    public void theStartShiftTagStartsAShiftOnTheServer() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        long before = System.currentTimeMillis() - 1000;

        StartHarness.scanTag("04B00001");

        // Command 21 must reach the server before the Shift object is looked for.
        awaitReceived(21, 0);
        assertTrue(StartHarness.runUntil(() -> serverShift() != null && serverShift().has("Shift"), StartHarness.WAIT));
        JsonObject started = serverShift().getAsJsonObject("Shift");
        // The shift stands in gr-gate, the guardroom the seed assigns to this device.
        assertEquals("gr-gate", started.get("GuardroomID").getAsString());
        long realStart = started.get("RealStartDate").getAsLong();
        assertTrue(realStart >= before);
        // the app takes the server's shift (its real start, to the second)
        assertTrue(StartHarness.runUntil(() -> shift().inShift && shift().shiftRealStart != null
                && shift().shiftRealStart.getTime() / 1000 == realStart / 1000, StartHarness.WAIT));
    }

    /**
     * Scans one tag to start a post and a second to end it, checking the server's Post object each
     * time.
     */
    @Test
    public void postTagsStartAndEndThePostInTheTagsGuardroom() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        assertTrue(StartHarness.runUntil(() -> shift().shiftStatusKnown && shift().inShift, StartHarness.WAIT));

        StartHarness.scanTag("04B00003");
        // the confirmation popup shows the event and closes by itself
        Activity popup = StartHarness.launch(StartHarness.nextStarted(StartHarness.WAIT));
        // The expected popup text comes from the site's translations, so the check follows
        // whatever language the app loaded.
        String postStart = TranslationManager.getTranslation(StringIds.mview_log_entry_post_start);
        assertTrue(StartHarness.visibleTexts(popup).contains(postStart));
        assertTrue("the popup stays", StartHarness.runUntil(popup::isFinishing, StartHarness.WAIT));
        awaitReceived(45, 0);
        // The post command names gr-dock, although the device belongs to gr-gate. The guardroom
        // therefore comes from the tag scanned.
        assertEquals("gr-dock", StartHarness.received(45).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertTrue(StartHarness.runUntil(() -> serverShift() != null && serverShift().has("Post"), StartHarness.WAIT));
        // the post stands in the guardroom of the post's tag, which 51 hands back
        assertEquals("gr-dock", serverShift().getAsJsonObject("Post").get("GuardroomID").getAsString());

        StartHarness.scanTag("04B00004");
        awaitReceived(46, 0);
        assertTrue(StartHarness.runUntil(() -> !serverShift().has("Post"), StartHarness.WAIT));
    }

    @Test
    public void pauseTagsStartAndEndTheBreakOfTheTagsTemplate() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        assertTrue(StartHarness.runUntil(() -> shift().shiftStatusKnown && shift().inShift, StartHarness.WAIT));

        StartHarness.scanTag("04B00005");
        Intent popup = StartHarness.nextStarted(StartHarness.WAIT);
        assertEquals(frm_notification.class.getName(), popup.getComponent().getClassName());
        // The notification carries the break template's display name in its Text extra.
        assertEquals("Short break", popup.getStringExtra("Text"));
        awaitReceived(150, 0);
        assertTrue(StartHarness.runUntil(() -> serverShift() != null && serverShift().has("Pause"), StartHarness.WAIT));
        // The Pause object records which template the scanned tag started.
        assertEquals("break-short", serverShift().getAsJsonObject("Pause").get("BreakTemplateGUID").getAsString());
        assertTrue("the reload shows no break", StartHarness.runUntil(() -> shift().inBreak, StartHarness.WAIT));

        StartHarness.scanTag("04B00006");
        awaitReceived(48, 0);
        assertTrue(StartHarness.runUntil(() -> !serverShift().has("Pause"), StartHarness.WAIT));
    }

    @Test
    public void aWaivedBreakIsUsedInTheServersShift() {
        // breaks are announced up to four hours before their last start
        siteSetting("BREAK_WARNING_DELAY", "14400");
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // the guard's shift starts now, so its lunch bucket is due
        StartHarness.scanTag("04B00001");
        // The break dialog appears asynchronously after the start tag, so the test polls for both
        // its presence and that it is showing.
        assertTrue("no break popup", StartHarness.runUntil(() -> menu.breakDialog != null && menu.breakDialog.dialog.isShowing(), StartHarness.WAIT));

        AlertDialog popup = menu.breakDialog.dialog;
        // The negative button does not close the flow; it replaces the dialog with one that asks
        // why the break is waived.
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The test waits until menu.breakDialog holds a different dialog, which signals that the
        // waive prompt has replaced the first popup.
        assertTrue("no waive dialog", StartHarness.runUntil(() -> menu.breakDialog.dialog != popup, StartHarness.WAIT));
        AlertDialog waive = menu.breakDialog.dialog;
        ((EditText) waive.findViewById(R.id.input)).setText("Relieved late by the dock team");
        waive.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The loop below keeps the last occurrence that has a Comment, which is the waiver just
        // sent.
        awaitReceived(328, 0);
        JsonObject waived = null;
        for (JsonElement e : serverShift().getAsJsonArray("BreakBucketOccurrences")) {
            if (e.getAsJsonObject().has("Comment")) waived = e.getAsJsonObject();
        }
        assertNotNull("the waiver is not in the shift", waived);
        assertEquals("bucket-lunch", waived.get("BreakBucketTemplateGuid").getAsString());
        assertEquals("break-lunch", waived.get("BreakTemplateGuid").getAsString());
        assertEquals("Relieved late by the dock team", waived.get("Comment").getAsString());
    }

    /** Presses the menu's button with this caption, as the guard does, and opens the screens it leads to. */
    static Activity openFromMenu(frm_menu menu, int caption, Class<? extends Activity> waiting, Class<? extends Activity> screen) {
        // Looks the caption up in the translations, then searches the menu for that text.
        String text = TranslationManager.getTranslation(caption);
        assertTrue("no " + text + " in " + StartHarness.describe(menu), StartHarness.runUntil(() -> {
            // Refreshes the menu on every poll, since which buttons it shows depends on shift
            // state that loads in the background.
            menu.refreshMainMenu();
            return StartHarness.find(menu.getWindow().getDecorView(), text) != null;
        }, StartHarness.WAIT));
        StartHarness.click(menu, text);
        // followTo launches the intermediate screen, which in turn starts the final one that is
        // returned.
        StartHarness.followTo(waiting);
        return StartHarness.followTo(screen);
    }

    @Test
    public void theShiftScreenOffersToEndTheShiftRunningThenToStartOne() {
        // a third material in the guardroom, listed on the start
        StartHarness.server.getState().addRow("GuardroomMaterialMGE", com.google.gson.JsonParser.parseString(
                "{'Id':'mat-keys','Name':'Key ring','Reference':'M-KEYS','MaterialState':'Available','StateDate':'2026-01-04T08:00:00Z'}").getAsJsonObject());
        // Waits until the sign-on uploads have drained, so the menu reflects the seed's running
        // shift.
        frm_menu menu = StartHarness.signOnAndSettle();
        // These captions come from Android string resources, not the site's translations.
        String start = app().getString(R.string.word_shift_start);
        String end = app().getString(R.string.word_shift_end);

        Activity ending = openFromMenu(menu, StringIds.mpost_menu_buttons_end_shift, frm_shift_menu.class, frm_shift.class);
        assertTrue(StartHarness.describe(ending), StartHarness.visibleTexts(ending).contains(end));
        assertFalse("a running shift offers no start", StartHarness.visibleTexts(ending).contains(start));
        // Presses end only after checking the screen offers no start, which proves the running
        // shift was detected.
        StartHarness.click(ending, end);
        awaitReceived(50, 0);
        assertTrue(StartHarness.runUntil(() -> shift().shiftStatusKnown && !shift().inShift, StartHarness.WAIT));

        // Reuses the same menu activity; openFromMenu refreshes it until the start caption
        // appears.
        Activity starting = openFromMenu(menu, StringIds.mpost_menu_buttons_start_shift, frm_shift_menu.class, frm_shift.class);
        assertTrue(StartHarness.describe(starting), StartHarness.visibleTexts(starting).contains(start));
        assertFalse("no shift to end", StartHarness.visibleTexts(starting).contains(end));
        assertTrue(StartHarness.describe(starting), StartHarness.visibleTexts(starting).contains("Key ring"));
        StartHarness.click(starting, start);
        awaitReceived(21, 0);
        assertTrue(StartHarness.runUntil(() -> serverShift() != null && serverShift().has("Shift"), StartHarness.WAIT));
    }

    @Test
    public void theBreakScreenStartsTheChosenBreakAndEndsItEarlyWithAReason() {
        frm_menu menu = StartHarness.signOnAndSettle();
        String start = app().getString(R.string.word_break_start);
        String end = app().getString(R.string.word_break_end);

        Activity starting = openFromMenu(menu, StringIds.mpost_menu_buttons_break_start, frm_break_menu.class, frm_break.class);
        assertFalse("no break to end", StartHarness.visibleTexts(starting).contains(end));
        StartHarness.click(starting, "Lunch");
        StartHarness.click(starting, start);
        awaitReceived(150, 0);
        assertTrue(StartHarness.runUntil(() -> serverShift().has("Pause"), StartHarness.WAIT));
        assertEquals("break-lunch", serverShift().getAsJsonObject("Pause").get("BreakTemplateGUID").getAsString());
        assertTrue(StartHarness.runUntil(() -> shift().breakStatusKnown && shift().inBreak, StartHarness.WAIT));

        // the lunch's 30 minutes are not over: the end waits for a reason
        Activity ending = openFromMenu(menu, StringIds.mpost_menu_buttons_break_end, frm_break_menu.class, frm_break.class);
        assertFalse("a break running offers no start", StartHarness.visibleTexts(ending).contains(start));
        // The end button stays disabled while the break's time is not up and no reason has been
        // given.
        assertFalse(StartHarness.find(ending.getWindow().getDecorView(), end).isEnabled());
        StartHarness.click(ending, app().getString(R.string.word_break_justification));
        // The justification dialog is not held in a field, so the most recent dialog Robolectric
        // saw is taken.
        AlertDialog reason = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.dateinputbox)).setText("Called to the gate");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the reason given, the break can end", StartHarness.runUntil(() -> StartHarness.find(ending.getWindow().getDecorView(), end).isEnabled(), StartHarness.WAIT));
        StartHarness.click(ending, end);
        awaitReceived(48, 0);
        // The reason typed into the dialog travels as the third argument (index 2) of command 48.
        assertEquals("Called to the gate", StartHarness.received(48).get(0).getAsJsonArray("Arguments").get(2).getAsString());
        assertTrue(StartHarness.runUntil(() -> !serverShift().has("Pause"), StartHarness.WAIT));
    }

    /** Sets one of the site's settings (command 155) before the app signs on. */
    static void siteSetting(String name, String value) {
        // Works by snapshot, edit and restore. Because each @Before restores the seed, the setting
        // lasts for one test only.
        JsonObject state = StartHarness.server.getState().snapshot();
        state.getAsJsonObject("site").getAsJsonObject("Settings").addProperty(name, value);
        StartHarness.server.getState().restore(state);
    }

    @Test
    public void withAutomaticSiteChangeTheDockStartTagMovesTheDeviceToTheScheduledDock() {
        siteSetting("CHANGE_SITE_AUTOMATICALLY", "1");
        // the guard's schedule holds a dock shift under way
        JsonObject planned = new JsonObject();
        planned.addProperty("Id", "sched-dock-now");
        // The scheduled dock shift began 600000 ms (ten minutes) ago and ends 28800000 ms (eight
        // hours) from now, so the current time falls inside it.
        planned.addProperty("ScheduledStartDate", System.currentTimeMillis() - 10 * 60000);
        planned.addProperty("ScheduledEndDate", System.currentTimeMillis() + 8 * 3600000);
        planned.addProperty("FunctionName", "Dock patrol");
        planned.addProperty("GuardroomName", "Dock office");
        // The row must be added before sign-on so the app loads this schedule.
        StartHarness.server.getState().addRow("ScheduleMGE", planned);
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);

        StartHarness.scanTag("04B00008");

        // followTo skips any screens started in between and launches only the one asked for.
        StartHarness.followTo(frm_shift_changesite_start.class);
        // the shift started is the dock's: the device is assigned there
        StartHarness.followTo(frm_assign_to_guardroom.class);
        // Exactly one start command was sent, so the site change did not start the shift a second
        // time.
        assertEquals(1, StartHarness.received(21).size());
        assertEquals("gr-dock", serverShift().getAsJsonObject("Shift").get("GuardroomID").getAsString());
        assertTrue(shift().inShift);
        awaitReceived(77, 0);
        // The seed device was in gr-gate; the check passes only once the server's first device row
        // shows gr-dock.
        assertTrue(StartHarness.runUntil(() -> "gr-dock".equals(StartHarness.server.getState().snapshot().getAsJsonArray("devices")
                .get(0).getAsJsonObject().get("GuardroomID").getAsString()), StartHarness.WAIT));
    }

    @Test
    public void theChangeSiteTagMovesTheDeviceToTheTagsGuardroom() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // the tag comes with the session's change-site tags (147)
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(147).isEmpty(), StartHarness.WAIT));
        // Waits for a single SetControllerGuardroom row in the local Strip table, so the tag is
        // known before it is scanned. The result is not asserted.
        StartHarness.runUntil(() -> app.db.DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM Strip WHERE Type='SetControllerGuardroom'", null) == 1, StartHarness.WAIT);

        StartHarness.scanTag("04B00007");

        Intent choose = StartHarness.nextStarted(StartHarness.WAIT);
        assertEquals(frm_change_guardroom.class.getName(), choose.getComponent().getClassName());
        Activity chooser = StartHarness.launch(choose);
        // The chooser finishes on its own; the test only waits for that and reads back its result
        // code.
        assertTrue(StartHarness.runUntil(chooser::isFinishing, StartHarness.WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Hands the chooser's result to the menu by hand through its shadow, after which the menu
        // starts the assign screen.
        shadowOf(menu).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Intent assign = StartHarness.nextStarted(StartHarness.WAIT);
        assertEquals(frm_assign_to_guardroom.class.getName(), assign.getComponent().getClassName());
        StartHarness.launch(assign);
        awaitReceived(77, 0);
        assertTrue(StartHarness.runUntil(() -> "gr-dock".equals(StartHarness.server.getState().snapshot().getAsJsonArray("devices")
                .get(0).getAsJsonObject().get("GuardroomID").getAsString()), StartHarness.WAIT));
    }

    @Test
    public void theGpsDrawerEntryTurnsTrackingOffOnTheServer() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        String off = TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_gpstracking_disable);
        // The drawer entry is found by its translated label among the adapter's items, not among
        // views on screen.
        frm_menu.DrawerMenuAdapter.MenuItem2 entry = null;
        for (frm_menu.DrawerMenuAdapter.MenuItem2 item : menu.drawerAdapter.items) {
            if (off.equals(item.label)) entry = item;
        }
        assertNotNull("no GPS entry in the drawer", entry);

        // Calls the entry's handler directly with a null view instead of tapping the drawer.
        entry.onClick.onClick(null);

        awaitReceived(234, 0);
        // The first argument of command 234 is false, matching the disable entry used.
        assertEquals(false, StartHarness.received(234).get(0).getAsJsonArray("Arguments").get(0).getAsBoolean());
        assertTrue(app.sync.SessionManager.getSession().isRemote);
    }

    @Test
    public void aMissingNotificationPermissionShowsItsCard() {
        // The warning setting must be on before sign-on for the permission card to be considered.
        siteSetting("DISPLAY_PERMISSIONS_WARNING", "1");
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);

        String title = TranslationManager.getTranslation(StringIds.mpost_menu_perm_notifications_title);
        // The menu fills asynchronously, so the test polls until the card's translated title is
        // among the visible texts.
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(menu).contains(title), StartHarness.WAIT));
    }
}
