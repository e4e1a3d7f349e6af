/*
 * Drives the app under Robolectric from sign-on through the timekeeping and mission screens. Each
 * test checks the commands the test server receives, rows in the app's database, and rows in
 * snapshots of the server's state. Before each test the process is reset and the server started,
 * and afterwards the process is ended. Static helpers do four jobs: walk the view tree to press
 * entries by their exact shown text, pass over started intents until a wanted screen is asked for,
 * hand a finished screen's result back, and poll for the latest arguments of a command code.
 * startPatrolActivity and openMission are the shared sign-on paths the tests build on.
 */
package com.nortedor.mpost.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_bunch_checkout;
import com.nortedor.mpost.ui2.frm_course_start;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_material_menu;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.mission.frm_mission_skip_reason;
import com.nortedor.mpost.ui2.mission.frm_mission_tasks;
import com.nortedor.mpost.ui2.mission.frm_missions;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_confirm;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_activity_select;
import com.nortedor.mpost.ui2.timekeeping.frm_timekeeping_main;

/** Timekeeping and missions, from the main menu of the seed guard against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest {

    /**
     * Polling limit for every runUntil and nextStarted call here, taken from StartHarness so all
     * tests wait alike.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * The process is reset before the server is started, and row and args later read that server
     * through StartHarness.server.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * JUnit runs this after each test, failing ones included, so the next test's freshInstall
     * starts from an ended process.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * With no bind values, null is passed instead of an empty array; count("SELECT Count(*) FROM
     * MissionOccurrence") sends null, while count(sql, id) sends a one-element array.
     */
    public static int count(String sql, String... values) {
        return DatabaseManager.queryIntWith(app(), sql, values.length == 0 ? null : values);
    }

    /** Clicks the first list entry (drawer, dashboard, any list) of the screen that shows the text. */
    public static void clickEntry(Activity screen, String text) {
        // entries that the session's loads bring (rights, shift) show once they are done
        StartHarness.runUntil(() -> StartHarness.visibleTexts(screen).contains(text), WAIT);
        // The runUntil result above is not checked, so a text that never shows is reported by the
        // assertion below; idling 50 ms first lets main-thread work posted once the text appeared
        // run before the tree is searched.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // click returns false when no list row or child shows the text, so the failure names the
        // text and describes the screen.
        assertTrue("no entry " + text + " in " + StartHarness.describe(screen), click(screen.getWindow().getDecorView(), text));
    }

    /** Clicks the button that shows buttonText in the first list entry that shows rowText. */
    public static void clickEntry(Activity screen, String rowText, String buttonText) {
        // Unlike the one-text overload, this does not wait for the row text to appear; it only
        // idles the main looper for 50 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue("no " + buttonText + " by " + rowText + " in " + StartHarness.describe(screen), clickIn(screen.getWindow().getDecorView(), rowText, buttonText));
    }

    /**
     * Depth-first, rows of an AdapterView are built fresh with getView(i, null, list) only to test
     * their text; the press goes to StartHarness.shownRow(list, i), the row as attached on screen.
     * Only the first row showing rowText is tried: if it has no button showing buttonText the
     * result is false and later rows are skipped.
     */
    private static boolean clickIn(View view, String rowText, String buttonText) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // A list without an adapter has no rows and yields false.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View entry = list.getAdapter().getView(i, null, list);
                if (shows(entry, rowText)) return clickInside(StartHarness.shownRow(list, i), buttonText);
            }
            // An AdapterView's own children are not walked; returning false lets the caller's loop
            // go on to sibling views.
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickIn(((ViewGroup) view).getChildAt(i), rowText, buttonText)) return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first list row showing the text, in either a RecyclerView or an
     * AdapterView. Inside the matching row, a clickable view showing the text is pressed; when
     * there is none, the whole row is pressed. A RecyclerView is tested before the ViewGroup case
     * because it is one. Its children are only the attached rows, so a row that is not attached
     * cannot be found.
     */
    private static boolean click(View view, String text) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View entry = list.getChildAt(i);
                if (shows(entry, text)) {
                    // Pressing the row itself is the fallback, e.g. for a row whose listener sits
                    // on the row and not on its text.
                    if (!clickInside(entry, text)) StartHarness.press(entry);
                    return true;
                }
            }
            return false;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View entry = adapter.getView(i, null, list);
                if (shows(entry, text)) {
                    // The fallback here taps the list at position i, while any inner press goes to
                    // the attached row from shownRow.
                    if (!clickInside(StartHarness.shownRow(list, i), text)) StartHarness.tap(list, i);
                    return true;
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Returns true after pressing the first visible view, in depth-first order, that has a click
     * listener and shows the text itself or through a visible descendant. A clickable container is
     * therefore pressed before its matching child. Example: a row layout with a listener holding a
     * TextView "Stop" is pressed as a whole. A hidden view blocks its whole subtree.
     */
    private static boolean clickInside(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.hasOnClickListeners() && shows(view, text)) {
            StartHarness.press(view);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickInside(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The match is on the whole text: "Site patrol" does not match a TextView reading "Port
     * authority - Site patrol". A view that is not VISIBLE never matches, nor does anything
     * beneath it.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Runs the UI until a screen of this class is asked for (other screens asked for meanwhile are passed over). */
    public static Intent nextStartedOf(Class<?> screen) {
        // Intents for other screens are taken from the queue and dropped, so later calls will not
        // see them; when nextStarted returns null the wanted class is reported as not started.
        for (Intent next = StartHarness.nextStarted(WAIT); next != null; next = StartHarness.nextStarted(WAIT)) {
            if (next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        throw new AssertionError("not started: " + screen.getName());
    }

    /** Hands the result the finished screen set back to the screen that asked for it. */
    public static void returnResult(Activity from, Activity to, Intent asked) {
        // The result code and intent are read from the finished screen's shadow, so that screen
        // must already be finishing, e.g. after its OK was clicked.
        assertTrue(from.isFinishing());
        // The asked intent tells Robolectric which startActivityForResult call this result
        // answers.
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Each call takes a new snapshot, so polling it inside runUntil sees later server changes. It
     * returns the first object in the named table whose field has id as its string value, or null.
     * row("ActionLogMGE", "ActivityContractGuid", "contract-port-patrol") finds the log started
     * for that contract.
     */
    public static JsonObject row(String table, String field, String id) {
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray(table)) {
            JsonElement value = e.getAsJsonObject().get(field);
            if (value != null && id.equals(value.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Waits until at least one command with this code has been received, then returns the
     * Arguments of the last one, so a code sent twice yields the newer arguments. On timeout the
     * failure lists every code in the server log and the count of local SynchronizedObject rows.
     */
    public static JsonArray args(int code) {
        if (!StartHarness.runUntil(() -> !StartHarness.received(code).isEmpty(), WAIT)) {
            StringBuilder codes = new StringBuilder();
            for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonArray("log")) codes.append(e.getAsJsonObject().get("Code")).append(' ');
            throw new AssertionError("no command " + code + " among " + codes + "; queued " + count("SELECT Count(*) FROM SynchronizedObject"));
        }
        List<JsonObject> got = StartHarness.received(code);
        return got.get(got.size() - 1).getAsJsonArray("Arguments");
    }

    /** Drawer, timekeeping, the activity picker: the chosen contract starts on the server; the menu it was started from. */
    static Activity startPatrolActivity() {
        // The menu is returned because the card test refreshes and inspects this same menu
        // instance.
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_timekeeping));
        Activity main = StartHarness.followTo(frm_timekeeping_main.class);
        clickEntry(main, app().getString(R.string.mpost_timekeeping_activity_select));
        Activity select = StartHarness.followTo(frm_timekeeping_activity_select.class);
        // The picker must list all four seeded activities before one is chosen by its exact text.
        assertTrue(StartHarness.visibleTexts(select).containsAll(Arrays.asList("Port authority", "Site patrol", "Ferry line", "Reception desk")));
        clickEntry(select, "Site patrol");
        Activity confirm = StartHarness.followTo(frm_timekeeping_activity_confirm.class);
        // Tests read the resulting server command with args themselves rather than here.
        StartHarness.click(confirm, app().getString(R.string.mpost_ok));
        return menu;
    }

    @Test
    public void anActivityPickedAndConfirmedStartsOnTheServer() {
        startPatrolActivity();
        // The first argument of the command coded 263 must be the id of the chosen contract.
        assertEquals("contract-port-patrol", args(263).get(0).getAsString());
        // the stand-in's id for the new log is kept on the app's log
        String serverId = row("ActionLogMGE", "ActivityContractGuid", "contract-port-patrol").get("ActivityLogGuid").getAsString();
        // Polled, and exactly one open local row (EndDate null) may carry the server's id, so a
        // second open copy fails too.
        assertTrue(StartHarness.runUntil(() -> count("SELECT Count(*) FROM ActionLog WHERE ServerID='" + serverId + "' AND EndDate IS NULL") == 1, WAIT));
    }

    @Test
    public void theRunningActivityShowsInTimekeepingAndStops() {
        startPatrolActivity();
        // Waiting for the start command first ensures the server's log row exists before
        // timekeeping is opened.
        args(263);
        assertTrue(StartHarness.runUntil(() -> count("SELECT Count(*) FROM ActionLog WHERE ServerID IS NOT NULL AND EndDate IS NULL") >= 1, WAIT));
        // Launched directly instead of through the drawer, so the running activity must come from
        // stored data.
        Activity main = StartHarness.launch(frm_timekeeping_main.class);
        StartHarness.runUntil(() -> StartHarness.visibleTexts(main).contains("Port authority - Site patrol"), WAIT);
        // The runUntil result above is ignored; this assertion reports the screen's description
        // when the title is absent.
        assertTrue(StartHarness.describe(main), StartHarness.visibleTexts(main).contains("Port authority - Site patrol"));
        clickEntry(main, app().getString(R.string.mpost_timekeeping_activity_stop));
        String serverId = row("ActionLogMGE", "ActivityContractGuid", "contract-port-patrol").get("ActivityLogGuid").getAsString();
        // The command coded 264 must name the same server log id that the start created.
        assertEquals(serverId, args(264).get(0).getAsString());
        // The server's log row for the contract must gain an EndTime once the stop is processed.
        assertTrue(StartHarness.runUntil(() -> row("ActionLogMGE", "ActivityContractGuid", "contract-port-patrol").has("EndTime"), WAIT));
    }

    @Test
    public void theMenuShowsTheRunningActivitysCardWithItsTime() {
        // The cast holds because startPatrolActivity returns the screen signOnAs gave, which
        // refreshMainMenu needs.
        frm_menu menu = (frm_menu) startPatrolActivity();
        assertTrue(StartHarness.runUntil(() -> count("SELECT Count(*) FROM ActionLog WHERE ServerID IS NOT NULL AND EndDate IS NULL") >= 1, WAIT));
        // back on the menu, which refreshes its cards as on its resume, twice
        for (int refresh = 0; refresh < 2; refresh++) {
            menu.refreshMainMenu();
            View title = StartHarness.find(menu.getWindow().getDecorView(), "Port authority - Site patrol");
            assertNotNull(StartHarness.describe(menu), title);
            // The chronometer is looked up under the title's parent, so both must sit in the same
            // card layout.
            TextView time = ((View) title.getParent()).findViewById(R.id.inProgressChronometer);
            // Each part must be exactly two digits, e.g. "00:00:05"; "0:05" or "00:05" fail.
            assertTrue(String.valueOf(time.getText()), time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        }
        // Both refreshes must leave the menu running.
        assertFalse(menu.isFinishing());
    }

    /** Drawer, missions, the seeded occurrence of this mission: its task list. */
    static Activity openMission(String mission) {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // the session's shift load syncs the guard's occurrences (312-314) after the menu shows
        assertTrue(StartHarness.runUntil(() -> count("SELECT Count(*) FROM MissionOccurrence") == 2, WAIT));
        // The count must be exactly 2, the seeded occurrences, before the missions list is opened.
        clickEntry(menu, app().getString(R.string.mpost_menu_leftdrawer_missions));
        Activity missions = StartHarness.followTo(frm_missions.class);
        // The mission is picked by its shown name, and the task list it opens is returned.
        clickEntry(missions, mission);
        return StartHarness.followTo(frm_mission_tasks.class);
    }

    @Test
    public void aMissionStartsHasItsTasksCompletedAndSkippedAndEnds() {
        Activity tasks = openMission("Closing check");
        assertTrue(StartHarness.visibleTexts(tasks).contains("Lock the dock door"));
        clickEntry(tasks, app().getString(R.string.mpost_missions_begin));
        // Beginning sends the command coded 315 with the occurrence id first.
        assertEquals("mocc-close-1", args(315).get(0).getAsString());

        clickEntry(tasks, app().getString(R.string.mpost_missions_complete_manual_task));
        assertEquals("mtocc-lock-1", args(318).get(0).getAsString());
        // After completion the complete button must disappear from the task list.
        assertTrue(StartHarness.runUntil(() -> !StartHarness.visibleTexts(tasks).contains(app().getString(R.string.mpost_missions_complete_manual_task)), WAIT));

        clickEntry(tasks, app().getString(R.string.mpost_missions_skip_task));
        // The skip screen is launched from the captured intent so the same intent can carry its
        // result back.
        Intent askedSkip = nextStartedOf(frm_mission_skip_reason.class);
        Activity skip = StartHarness.launch(askedSkip);
        ((EditText) skip.findViewById(R.id.mission_skip_reason_input)).setText("Gate closed for works");
        StartHarness.click(skip, app().getString(R.string.mpost_ok));
        returnResult(skip, tasks, askedSkip);
        // The command coded 317 carries the task occurrence id, then the typed reason.
        JsonArray skipped = args(317);
        assertEquals("mtocc-round-1", skipped.get(0).getAsString());
        assertEquals("Gate closed for works", skipped.get(1).getAsString());

        // every task done or skipped: the mission ends without asking for a reason
        clickEntry(tasks, app().getString(R.string.mpost_missions_end_mission));
        assertEquals("mocc-close-1", args(316).get(0).getAsString());
        // the stand-in's occurrence has ended, so the next sync offers it no more
        assertTrue(StartHarness.runUntil(() -> row("MissionOccurrenceMGE", "Guid", "mocc-close-1").has("RealEndDate"), WAIT));
        // The server keeps the typed reason as the task occurrence's SkipComment.
        assertEquals("Gate closed for works", row("MissionTaskOccurrenceMGE", "Guid", "mtocc-round-1").get("SkipComment").getAsString());
    }

    @Test
    public void aMissionAssignedLaterReachesTheDeviceByTheServersPush() {
        StartHarness.signOnAndSettle();
        assertTrue(StartHarness.runUntil(() -> count("SELECT Count(*) FROM MissionOccurrence") == 2, WAIT));
        // the server assigns the guard a second occurrence of the mission, with its task, and says so (324)
        JsonObject state = StartHarness.server.getState().snapshot();
        JsonObject tables = state.getAsJsonObject("tables");
        // deepCopy leaves the seeded occurrence in the snapshot unchanged; the copy gets a new
        // Guid and a task list holding only the new task.
        JsonObject mission = tables.getAsJsonArray("MissionOccurrenceMGE").get(0).getAsJsonObject().deepCopy();
        mission.addProperty("Guid", "mocc-close-2");
        mission.add("TaskOccurrenceGUIDs", new JsonArray());
        mission.getAsJsonArray("TaskOccurrenceGUIDs").add("mtocc-lock-2");
        // The copied task is re-pointed at the new occurrence so both rows refer to each other.
        JsonObject task = tables.getAsJsonArray("MissionTaskOccurrenceMGE").get(1).getAsJsonObject().deepCopy();
        task.addProperty("Guid", "mtocc-lock-2");
        task.addProperty("MissionOccurrenceGUID", "mocc-close-2");
        tables.getAsJsonArray("MissionOccurrenceMGE").add(mission);
        tables.getAsJsonArray("MissionTaskOccurrenceMGE").add(task);
        // The edits were made on a snapshot, so restore is what puts them into the server's state
        // before the push.
        StartHarness.server.getState().restore(state);
        StartHarness.server.getState().push("user-guard", null, 324);
        // The device stores the occurrence under Id equal to the server's Guid, and the task row
        // must arrive with it.
        assertTrue(StartHarness.runUntil(() -> count("SELECT Count(*) FROM MissionOccurrence WHERE Id='mocc-close-2'") == 1, WAIT));
        assertEquals(1, count("SELECT Count(*) FROM MissionTaskOccurrence WHERE Id='mtocc-lock-2'"));
    }

    @Test
    public void aMissionTourTaskOpensTheTourStart() {
        Activity tasks = openMission("Closing check");
        clickEntry(tasks, app().getString(R.string.mpost_missions_begin));
        // The tour button is pressed only after the mission has begun.
        clickEntry(tasks, app().getString(R.string.mpost_missions_open_tour));
        Intent tour = nextStartedOf(frm_course_start.class);
        // The tour start receives the course id and the task occurrence id as extras.
        assertEquals("course-gate", tour.getStringExtra("CourseId"));
        assertEquals("mtocc-round-1", tour.getStringExtra("MissionTaskOccurrenceID"));
    }

    @Test
    public void aMissionsReportKeysAndMaterialTasksOpenTheirTools() {
        Activity tasks = openMission("Opening check");
        clickEntry(tasks, app().getString(R.string.mpost_missions_begin));
        // The two-text overload picks the button inside the row labelled with the report task, not
        // another row's button with the same text.
        clickEntry(tasks, app().getString(R.string.mpost_missions_activity_report), app().getString(R.string.mpost_missions_open_report));
        Intent report = nextStartedOf(frm_event_start.class);
        assertEquals("event-fire", report.getStringExtra("EventId"));
        assertEquals("mtocc-report-1", report.getStringExtra("MissionTaskOccurrenceID"));
        // the gate keys are in: taking them out opens the check-out of that bunch
        clickEntry(tasks, app().getString(R.string.mpost_missions_check_out_key), app().getString(R.string.mpost_missions_check_out));
        Intent keys = nextStartedOf(frm_bunch_checkout.class);
        // BunchIDs must hold exactly one bunch.
        assertEquals(Arrays.asList("bunch-gate"), Arrays.asList(keys.getStringArrayExtra("BunchIDs")));
        assertEquals("mtocc-keys-1", keys.getStringExtra("MissionTaskOccurrenceID"));
        clickEntry(tasks, app().getString(R.string.mpost_missions_check_out_equipment), app().getString(R.string.mpost_missions_check_out));
        Intent material = nextStartedOf(frm_material_menu.class);
        assertEquals("mat-radio", material.getStringExtra("MaterialID"));
        assertEquals("Radio 1", material.getStringExtra("MaterialName"));
        // The material screen is opened with check-in hidden, since this path only checks out.
        assertTrue(material.getBooleanExtra("HideCheckIn", false));
    }
}
