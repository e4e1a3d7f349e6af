/*
 * Walks event reports through the real screens: sign-on and first sync, the reports entry, the
 * event list, the start screen (with an optional material), then the report's field list, answered
 * through its dialogs and closed or put on standby. It finds views by what they show rather than
 * by id, building each list row from its adapter and then tapping by position. Outgoing calls are
 * read from StartHarness.received: 105 for report sends, where argument 0 is the report object and
 * argument 1 is true only when sent closed. Several static helpers here are reused by the other
 * event tests.
 */
package com.nortedor.mpost.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.db.DatabaseManager;
import app.sync.ReportManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_event_field_list;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_event_print;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_material_select;
import com.nortedor.mpost.ui2.frm_menu;

/** Event reports as the guard makes them: events downloaded at the first sync, chosen, filled and sent. */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @Before
    public void freshInstall() throws Exception {
        // Order matters: a fresh process first, then the static ReportManager.current cleared so
        // no report from an earlier test in the same JVM carries over, then the server started so
        // the first sync has something to download.
        StartHarness.freshProcess();
        ReportManager.current = null;
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    static Application app() {
        // Shortcut for the Robolectric application, used for string lookups and database queries.
        return RuntimeEnvironment.getApplication();
    }

    /** Presses the menu's drawer entry, dashboard button or card with this text (its nearest part that takes clicks), once the menu shows it. */
    static void openMenuEntry(frm_menu menu, int text) {
        String wanted = app().getString(text);
        // Menu lists fill asynchronously, so this polls up to StartHarness.WAIT. On timeout, the
        // error message includes what the menu did show.
        if (!StartHarness.runUntil(() -> menuEntry(menu, wanted) != null, StartHarness.WAIT)) {
            throw new AssertionError("no menu entry " + wanted + " in " + StartHarness.describe(menu));
        }
        // The click goes through StartHarness.click by the string resource, not through the found
        // view. menuEntry only proves the entry is there.
        StartHarness.click(menu, text);
    }

    /**
     * Searches the drawer list, then the dashboard list, building each row through its adapter
     * with no view to reuse and walking it with withText. Returns the first match, or null when
     * neither list has an adapter or no row shows the text.
     */
    static View menuEntry(frm_menu menu, String wanted) {
        for (ListView list : new ListView[] {menu.drawerList, menu.dashboardList}) {
            // The adapter is checked on every pass, so a list whose adapter is not yet set is
            // skipped instead of throwing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View found = withText(list.getAdapter().getView(i, null, list), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search: a TextView matches when its text, trimmed, equals the wanted text
     * exactly and with the same case, so "fire" does not match "Fire alarm". Otherwise children
     * are searched in order and the first match wins. Given a ListView itself, only the rows
     * currently laid out as its children are searched, not the whole adapter.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next screen of this class that is asked for, others (a pushed message) passed by. */
    static Intent nextOf(Class<?> screen) {
        // At most five started intents are taken, and each nextStarted waits up to WAIT. A null
        // counts as one of the five, so when nothing starts this fails only after five waits.
        for (int i = 0; i < 5; i++) {
            Intent next = StartHarness.nextStarted(StartHarness.WAIT);
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("not started: " + screen.getName());
    }

    /** Clicks the row of the list that shows this text. */
    static void clickRow(ListView list, String text) {
        // Each row is built from the adapter only to find the match. The tap then goes by
        // position, so the list's own item click handling runs.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, text) != null) {
                StartHarness.tap(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static frm_event_main startReport(String eventName) {
        // Without a material, the Material step of the start screen is skipped.
        return startReport(eventName, null);
    }

    /** Signed on, the reports button, the event's row, the material picked (if named), then Start, each by what it shows: the report screen. */
    static frm_event_main startReport(String eventName, String material) {
        // Signing on also runs the first sync, which downloads the events listed next.
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        openMenuEntry(menu, R.string.mpost_menu_buttons_reports);
        frm_event_select select = (frm_event_select) StartHarness.launch(nextOf(frm_event_select.class));
        // Waits until the event's row is laid out, or more than two rows exist. The result is
        // ignored, because clickRow below fails with "no row" if the event is missing.
        StartHarness.runUntil(() -> withText(select.resultList, eventName) != null || select.resultList.getAdapter().getCount() > 2, StartHarness.WAIT);
        clickRow(select.resultList, eventName);
        frm_event_start start = (frm_event_start) StartHarness.launch(nextOf(frm_event_start.class));
        // Confirms the start screen belongs to the chosen event before anything is changed on it.
        assertTrue(StartHarness.visibleTexts(start).contains(eventName));
        if (material != null) {
            StartHarness.click(start, "Material");
            Intent toPick = nextOf(frm_material_select.class);
            frm_material_select pick = (frm_material_select) StartHarness.launch(toPick);
            clickRow((ListView) pick.findViewById(R.id.LstMaterials), material);
            // As with the photo screen, the picker's result code and intent are passed back by
            // hand. Without this call, the start screen keeps no material.
            shadowOf(start).receiveResult(toPick, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        }
        StartHarness.click(start, "Start");
        return (frm_event_main) StartHarness.launch(nextOf(frm_event_main.class));
    }

    /** Taps the field's row, which opens it, then presses its Edit button. */
    static void edit(frm_event_main report, String field) {
        // The tap must come first. rowOf then fetches the row as shown after that change, and its
        // answer_selectable button is the one pressed.
        StartHarness.tap(report.listView, positionOf(report, field));
        StartHarness.press(rowOf(report, field).findViewById(R.id.answer_selectable));
    }

    /** Types the answer of a text or number field in its dialog and confirms it. */
    static void answer(frm_event_main report, String field, String text) {
        edit(report, field);
        // The latest dialog is taken to be the one Edit opened, so this helper only suits fields
        // edited in the itembox_text dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.itembox_text)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK press left on the main looper, so the answer shows before the caller
        // reads the report.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list field's row, which opens its list screen by itself, then the option there, which closes with the report's answer set. */
    static void pick(frm_event_main report, String field, String text) {
        // A list field needs no Edit press: the row tap alone asks for frm_event_field_list.
        StartHarness.tap(report.listView, positionOf(report, field));
        Intent toList = nextOf(frm_event_field_list.class);
        frm_event_field_list list = (frm_event_field_list) StartHarness.launch(toList);
        StartHarness.click(list, text);
        assertTrue(list.isFinishing());
        // The result carries no data. The report is told only that the list screen ended with OK.
        shadowOf(report).receiveResult(toList, android.app.Activity.RESULT_OK, null);
    }

    /**
     * The field name is compared untrimmed with answer_title. Rows without that view, such as
     * section headers, are skipped. The first match wins, and an unknown name throws.
     */
    static int positionOf(frm_event_main report, String field) {
        ListView list = report.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.answer_title);
            if (title != null && field.equals(title.getText().toString())) return i;
        }
        throw new AssertionError("no field " + field);
    }

    /** The field's row as the report's list shows it, scrolled into view. */
    static View rowOf(frm_event_main report, String field) {
        return StartHarness.shownRow(report.listView, positionOf(report, field));
    }

    /** The values of the last report the stand-in received (command 105). */
    static JsonObject lastReport() {
        // Throws on an empty list, so callers first wait until at least one 105 call is received.
        List<JsonObject> sent = StartHarness.received(105);
        return sent.get(sent.size() - 1).getAsJsonArray("Arguments").get(0).getAsJsonObject();
    }

    @Test
    public void eventsOfTheServerDownloadAtTheFirstSyncAndTheReportsEntryListsThem() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // Sign-on must already have made command 143 to the server.
        assertFalse(StartHarness.received(143).isEmpty());
        // Both counts are read from the local database right after the first sync, so they reflect
        // what was downloaded.
        assertEquals(3, DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM Event", null));
        assertEquals(3, DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM EventFieldItem WHERE FK_EventField='field-fire-cause'", null));

        openMenuEntry(menu, R.string.mpost_menu_buttons_reports);
        Activity select = StartHarness.launch(nextOf(frm_event_select.class));
        assertTrue(String.valueOf(select), select instanceof frm_event_select);
        // The wait's result is ignored; the assertion below reports every visible text if an event
        // is missing.
        StartHarness.runUntil(() -> StartHarness.visibleTexts(select).contains("Open door"), StartHarness.WAIT);
        List<String> texts = StartHarness.visibleTexts(select);
        assertTrue(texts.toString(), texts.contains("Fire alarm") && texts.contains("Open door"));
    }

    @Test
    public void theDashboardsReportsCardOpensTheReportsThroughItsTitle() {
        frm_menu menu = StartHarness.signOnAndSettle();
        openMenuEntry(menu, R.string.mpost_menu_topcard_title_reports);
        StartHarness.followTo(frm_event_select.class);
    }

    @Test
    public void aFilledReportIsClosedAndReachesTheServerWithItsAnswers() {
        frm_event_main report = startReport("Fire alarm");
        answer(report, "Zone", "North dock");
        answer(report, "People evacuated", "12");
        // Both flags are read straight from the screen before Done is pressed.
        assertTrue("not offered close or standby", report.showCloseIncident && report.canClose);
        StartHarness.press(report.findViewById(R.id.DoneButton));
        // complete: close, keep on standby or cancel; close
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        assertTrue(report.isFinishing());

        // runUntil returns false on timeout, which fails the test with this message.
        assertTrue("no report sent", StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        JsonObject sent = lastReport();
        assertEquals("event-fire", sent.get("EventID").getAsString());
        JsonArray values = sent.getAsJsonArray("Values");
        // Only two fields were answered and exactly two values are sent, so unanswered fields add
        // no values.
        assertEquals(values.toString(), 2, values.size());
        assertTrue(values.toString(), values.toString().contains("North dock") && values.toString().contains("12"));
        List<JsonObject> sends = StartHarness.received(105);
        // Argument 1 is true here, where the report was closed, and false in the standby tests
        // below.
        assertTrue(sends.get(sends.size() - 1).getAsJsonArray("Arguments").get(1).getAsBoolean());
        // the server's id is kept, the queue drains
        assertTrue(StartHarness.runUntil(() -> DatabaseManager.queryIntWith(app(), "SELECT Count(*) FROM SynchronizedObject WHERE ObjectType='EventOccurrence'", null) == 0, StartHarness.WAIT));
    }

    @Test
    public void aReportWithAnEmptyMandatoryFieldGoesOnStandbyNotClosed() {
        frm_event_main report = startReport("Fire alarm");
        // Zone is left empty, so the report is incomplete and Done offers only standby.
        answer(report, "People evacuated", "3");
        StartHarness.press(report.findViewById(R.id.DoneButton));
        // incomplete: only standby is offered, after a confirmation
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        List<JsonObject> sends = StartHarness.received(105);
        // false marks a standby send.
        assertFalse(sends.get(sends.size() - 1).getAsJsonArray("Arguments").get(1).getAsBoolean());
    }

    @Test
    public void theMaterialPickedForAReportIsSentWithIt() {
        frm_event_main report = startReport("Fire alarm", "Torch");
        answer(report, "Zone", "Tool shed");
        StartHarness.press(report.findViewById(R.id.DoneButton));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue("no report sent", StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        assertEquals("mat-torch", lastReport().get("MaterialID").getAsString());
    }

    @Test
    public void aReportOfAnEventWithoutStandbyIsNotClosedWithAMandatoryFieldEmpty() {
        // Adds an event with CanStandby false and one Text field that is MandatoryForClosing,
        // straight into the server's EventMGE table. It must come before sign-on so the first sync
        // downloads it. The JSON uses single quotes, which Gson's parser accepts.
        StartHarness.server.getState().addRow("EventMGE", com.google.gson.JsonParser.parseString("{'Id': 'event-window', 'Name': 'Broken window',"
                + " 'Category': 'Damage', 'Type': 'Event', 'StateDate': '2026-01-04T08:00:00Z', 'Active': true, 'PersistentId': 200009, 'CanStandby': false,"
                + " 'Authorizations': [], 'InstructionIDs': [], 'SubForms': [{'Id': 'sub-window', 'Caption': 'Window', 'Rank': 1, 'PersistentId': 210009,"
                + " 'Fields': [{'Id': 'field-window-which', 'FieldType': 'Text', 'Name': 'Which window', 'Rank': 1, 'MandatoryForClosing': true,"
                + " 'PersistentId': 220090, 'Items': [], 'ConditionalPostOrders': []}]}]}").getAsJsonObject());
        frm_event_main report = startReport("Broken window");
        // With the one mandatory field empty, neither closing flag is set.
        assertFalse(report.showCloseIncident || report.canClose);
        StartHarness.press(report.findViewById(R.id.DoneButton));
        // Only a confirmation comes up. Its OK sends the report, but not as closed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no report sent", StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        List<JsonObject> sends = StartHarness.received(105);
        assertFalse("sent closed", sends.get(sends.size() - 1).getAsJsonArray("Arguments").get(1).getAsBoolean());
    }

    @Test
    public void aListFieldIsPickedOnItsListAndTheReportPrinted() {
        frm_event_main report = startReport("Fire alarm");
        pick(report, "Cause", "Test");
        // The picked option shows on the report screen once the list screen's result is delivered.
        assertTrue(StartHarness.visibleTexts(report).contains("Test"));

        StartHarness.click(report, "Print");
        Intent toPrint = nextOf(frm_event_print.class);
        // The print screen is identified by the occurrence's record key in the EventOccurrenceID
        // extra. Nothing is printed in this test.
        assertEquals(report.occurrence.getRecordKey(), toPrint.getStringExtra("EventOccurrenceID"));
    }

    @Test
    public void aReportTurnedWhileItsPageLoadsIsPrintedFromTheTurnedScreen() throws Exception {
        // The report's own print screen is not launched. A separate controller builds one from the
        // same intent, so recreate can turn it while its page loads.
        StartHarness.click(startReport("Fire alarm"), "Print");
        org.robolectric.android.controller.ActivityController<frm_event_print> turned = org.robolectric.Robolectric
                .buildActivity(frm_event_print.class, nextOf(frm_event_print.class)).setup();
        try {
            turned.recreate();
            // webView is private and read by reflection, so renaming that field breaks this test.
            java.lang.reflect.Field page = frm_event_print.class.getDeclaredField("webView");
            page.setAccessible(true);
            android.webkit.WebView webView = (android.webkit.WebView) page.get(turned.get());
            assertNotNull("no page on the turned screen", webView);
            // the page loads there: its print starts and is watched, or the screen ends
            shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
            assertTrue(turned.get().watcher != null || turned.get().isFinishing());
        } finally {
            // Teardown sits in finally, so a failed assertion still destroys the controller's
            // activity.
            turned.pause().stop().destroy();
        }
    }

    /** The No concern button of the section header with this name, as the list shows it now. */
    static View noConcernOf(frm_event_main report, String section) {
        // Rows are rebuilt on every call, so the button reflects the section's current state. The
        // test looks it up again after each press instead of keeping a view.
        ListView list = report.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.event_main_name);
            // shownRow gives the row as the list lays it out, so the press reaches a real child of
            // the list.
            if (name != null && section.equals(name.getText().toString())) return StartHarness.shownRow(list, i).findViewById(R.id.event_main_no_concern);
        }
        throw new AssertionError("no section " + section);
    }

    static String valueOf(frm_event_main report, String field) {
        // Reads answer_value of the shown row.
        return ((TextView) rowOf(report, field).findViewById(R.id.answer_value)).getText().toString();
    }

    @Test
    public void aSectionMarkedOfNoConcernTakesItsNoConcernAnswersUntilUnmarked() {
        frm_event_main report = startReport("Fire audit");
        View noConcern = noConcernOf(report, "Extinguishers");
        // Before any press the section header offers No concern, unselected.
        assertEquals(View.VISIBLE, noConcern.getVisibility());
        assertFalse(noConcern.isSelected());
        // marked: each checkpoint takes its list's no-concern answer; the comments stay empty
        StartHarness.press(noConcern);
        assertTrue(noConcernOf(report, "Extinguishers").isSelected());
        assertEquals("Not applicable", valueOf(report, "Extinguisher in date"));
        assertEquals("Not applicable", valueOf(report, "Exit signs lit"));
        assertEquals("", valueOf(report, "Extinguisher comment"));
        // unmarked: those answers go again
        StartHarness.press(noConcernOf(report, "Extinguishers"));
        assertFalse(noConcernOf(report, "Extinguishers").isSelected());
        assertEquals("", valueOf(report, "Extinguisher in date"));
        assertEquals("", valueOf(report, "Exit signs lit"));
        // marked again and sent
        StartHarness.press(noConcernOf(report, "Extinguishers"));
        StartHarness.press(report.findViewById(R.id.DoneButton));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue("no report sent", StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        JsonArray values = lastReport().getAsJsonArray("Values");
        // Only the two checkpoints are sent, each with the no-concern item. The empty comment is
        // not among the values.
        assertEquals(values.toString(), 2, values.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(values.toString(), values.get(i).toString().contains("item-audit-na"));
        }
    }
}
