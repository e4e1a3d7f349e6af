/*
 * Robolectric tests that drive the audit, non-compliance and field-check screens against the
 * harness's fake server, then check both what the screens show and what the server recorded. Each
 * test starts from a fresh process with the server running and ends that process afterwards. Tests
 * that need other data edit the server state before signing on, through snapshot and restore or
 * addRow. Static helpers cover the shared paths: opening the audit report, picking a checkpoint
 * answer, answering field-check items, choosing an officer by tag and typing into report rows.
 * Results between screens are handed back by hand, through the shadow's receiveResult or a direct
 * onActivityResult call, and server effects are read from StartHarness.received for the number
 * each test names.
 */
package com.nortedor.mpost.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonArray;
import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_audit_main;
import com.nortedor.mpost.ui2.frm_audit_noncompliance_add;
import com.nortedor.mpost.ui2.frm_audit_report_start;
import com.nortedor.mpost.ui2.frm_audit_requiredcomment_add;
import com.nortedor.mpost.ui2.frm_event_field_list;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_audit_noncompliance_close;
import com.nortedor.mpost.ui2.frm_audit_noncompliance_detail;
import com.nortedor.mpost.ui2.frm_audit_noncompliance_update;
import com.nortedor.mpost.ui2.frm_audit_select;
import com.nortedor.mpost.ui2.frm_fieldcheck_main;
import com.nortedor.mpost.ui2.frm_fieldcheck_select;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_noncompliance_main;
import com.nortedor.mpost.ui2.frm_noncompliance_select;
import com.nortedor.mpost.ui2.frm_officer_select;
import com.nortedor.mpost.ui2.frm_officerdetails_select;
import com.nortedor.mpost.ui2.frm_fieldcheck_start;
import com.nortedor.mpost.ui2.frm_unscheduledfieldcheck_select;

/** Audits and their non-compliances, non-compliance reports and field checks. */
@RunWith(RobolectricTestRunner.class)
public class AuditFieldCheckTest {

    /**
     * Timeout passed to each runUntil poll in this class, taken from the harness so it matches the
     * other test class.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Runs before each test: a fresh process first, then the fake server, so every test meets the
     * seed data unless it changes the server state itself.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * Ends the process the test ran in, so no screen or state carries over to the next test.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Signs on with the seed guard's login and password and returns the menu activity, which the
     * tests use as the host of the drawer.
     */
    static Activity signOn() {
        return StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
    }

    /** The position of the first list row whose texts hold this one. */
    static int rowWith(ListView list, String text) {
        // Each row view is built fresh from the adapter with no view to reuse, so rows off screen
        // are checked too. The match is by substring, so "Hangar 4" also matches "Hangar 4 East".
        // The -1 for no match lets callers poll until a download has filled the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ParkingBadgeTest.texts(list.getAdapter().getView(i, null, list)).stream().anyMatch(t -> t.contains(text))) return i;
        }
        return -1;
    }

    @Test
    public void anAuditsNonComplianceGetsAnActionAndIsClosed() {
        // the non-compliance is assigned to the signed-on guard, an auditor too: only its assigned auditor is offered to add an action and to close it
        com.google.gson.JsonObject state = StartHarness.server.getState().snapshot();
        // The edit goes into a snapshot copy, and restore writes the whole state back. The first
        // seed non-compliance now names the signed-on guard's id as its assigned auditor.
        state.getAsJsonObject("tables").getAsJsonArray("AuditNonComplianceMGE").get(0).getAsJsonObject().addProperty("AssignedAuditorID", "user-guard");
        StartHarness.server.getState().restore(state);
        // An active auditor row under that same id, so the assignment points at an existing
        // auditor.
        StartHarness.server.getState().addRow("AuditorMGE", com.google.gson.JsonParser.parseString("{\"Id\": \"user-guard\", \"Firstname\": \"Gail\","
                + " \"Lastname\": \"Guard\", \"StateDate\": \"2026-01-04T08:00:00Z\", \"Active\": true}").getAsJsonObject());
        Activity menu = signOn();
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_audit, frm_audit_select.class);
        // the list downloads the audits (249, 250) with their issues (254) and actions (256)
        ListView audits = ((frm_audit_select) select).auditList;
        // The audit list fills from a download, so the test waits for the row before tapping. The
        // position is looked up again for the tap.
        assertTrue(StartHarness.runUntil(() -> rowWith(audits, "Hangar 4") >= 0, WAIT));
        StartHarness.tap(audits, rowWith(audits, "Hangar 4"));
        Activity main = StartHarness.followTo(frm_audit_main.class);
        String shown = String.join("\n", StartHarness.visibleTexts(main));
        assertTrue(shown, shown.contains("40%"));
        // the planned period's days (5 to 6 January 2036), not two times
        assertTrue(shown, shown.contains("1/5/36 - 1/6/36"));
        ListView issues = main.findViewById(R.id.List);
        // The seed holds exactly one non-compliance for this audit, and it is the one reassigned
        // above.
        assertEquals(1, issues.getAdapter().getCount());
        StartHarness.tap(issues, 0);
        Activity detail = StartHarness.followTo(frm_audit_noncompliance_detail.class);
        assertTrue(String.join("\n", StartHarness.visibleTexts(detail)).contains("Extinguisher out of date"));
        // an action added to it reaches the server (257)
        StartHarness.click(detail, "Add an action");
        Activity update = StartHarness.followTo(frm_audit_noncompliance_update.class);
        StartHarness.click(update, "Add a note");
        ((EditText) update.findViewById(R.id.formvalueitem_edit_value)).setText("Vendor called");
        StartHarness.click(update, "Done");
        StartHarness.click(update, "Save the action");
        // Saving finishes the screen at once. The send to the server happens later, so it is
        // polled for separately.
        assertTrue(update.isFinishing());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(257).isEmpty(), WAIT));
        // The action travels as the first element of the call's argument array.
        com.google.gson.JsonObject action = StartHarness.received(257).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("nc-extinguisher", action.get("NonComplianceGuid").getAsString());
        assertEquals("Vendor called", action.get("Comment").getAsString());
        StartHarness.click(detail, "Close the non-compliance");
        Activity close = StartHarness.followTo(frm_audit_noncompliance_close.class);
        // no closing without a comment
        assertEquals(android.view.View.GONE, close.findViewById(R.id.bottom_container).getVisibility());
        StartHarness.click(close, "Comment");
        EditText input = close.findViewById(R.id.comment_input);
        input.setText("Replaced by the vendor");
        // Focus leaves the input before the visibility check, so the check sees a finished edit
        // rather than typing in progress.
        input.clearFocus();
        assertEquals(android.view.View.VISIBLE, close.findViewById(R.id.bottom_container).getVisibility());
        StartHarness.click(close, "Close the non-compliance");
        assertTrue(close.isFinishing());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(258).isEmpty(), WAIT));
        // Unlike 257, the 258 call takes its arguments by position: the non-compliance id first,
        // then the closing comment.
        JsonArray sent = StartHarness.received(258).get(0).getAsJsonArray("Arguments");
        assertEquals("nc-extinguisher", sent.get(0).getAsString());
        assertEquals("Replaced by the vendor", sent.get(1).getAsString());
    }

    /** Hands the result the screen finished with to the screen that asked for it. */
    static void returnTo(Activity caller, Activity screen) {
        // Robolectric does not pass results between activities by itself. receiveResult looks up
        // the request code under which the caller started the screen's intent, then delivers the
        // result code and result intent read from the screen's shadow to the caller's
        // onActivityResult. The caller must therefore have started the screen for a result.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks this option of the report's checkpoint field on its list: the screen that follows the answer up. */
    static Activity pickCheckpoint(frm_event_main report, String field, String option, Class<? extends Activity> next) {
        // The field is clicked on the report by its label. The option list screen follows, and its
        // pick is returned to the report. The report then starts the screen that matches the
        // answer, and followTo hands that screen back for the caller to cast.
        StartHarness.click(report, field);
        Activity list = StartHarness.followTo(frm_event_field_list.class);
        StartHarness.click(list, option);
        returnTo(report, list);
        return StartHarness.followTo(next);
    }

    /** The report of the Hangar 4 audit, opened from the audit's screen as the signed-on guard reaches it. */
    static frm_event_main openAuditReport() {
        // The path is: menu, then the drawer's audit list, then the Hangar 4 row, then the audit
        // screen, then "Open the report", then the report start screen, then the report itself.
        Activity menu = StartHarness.signOnAndSettle();
        ListView audits = ((frm_audit_select) ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_audit, frm_audit_select.class)).auditList;
        assertTrue(StartHarness.runUntil(() -> rowWith(audits, "Hangar 4") >= 0, WAIT));
        StartHarness.tap(audits, rowWith(audits, "Hangar 4"));
        StartHarness.click(StartHarness.followTo(frm_audit_main.class), "Open the report");
        // The start screen is only passed through; nothing is pressed on it before the report
        // screen follows.
        StartHarness.followTo(frm_audit_report_start.class);
        return (frm_event_main) StartHarness.followTo(frm_event_main.class);
    }

    @Test
    public void aPropertyRenamedOnTheServerIsRenamedOnTheNextSynchronization() {
        Activity menu = signOn();
        com.google.gson.JsonObject state = StartHarness.server.getState().snapshot();
        com.google.gson.JsonObject property = state.getAsJsonObject("tables").getAsJsonArray("PropertyMGE").get(0).getAsJsonObject();
        property.addProperty("Name", "Hangar 4 East");
        // The new name goes with a later StateDate than the seed row's.
        property.addProperty("StateDate", "2026-01-07T08:00:00Z");
        StartHarness.server.getState().restore(state);
        Activity sync = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_synchronization, com.nortedor.mpost.ui2.frm_synchronize.class);
        // The synchronization screen finishes itself when it is done, so waiting on isFinishing
        // puts the list check after the sync.
        assertTrue(StartHarness.runUntil(sync::isFinishing, WAIT));
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_audit, frm_audit_select.class);
        ListView audits = ((frm_audit_select) select).auditList;
        // Only the new name contains "East", so a match means the rename reached the audit list.
        assertTrue("the audit keeps its property's old name", StartHarness.runUntil(() -> rowWith(audits, "Hangar 4 East") >= 0, WAIT));
    }

    @Test
    public void anAuditReportStartedFromTheAuditCarriesItsNonComplianceAndComment() {
        frm_event_main report = openAuditReport();
        // the building audit's report is the event its domain names
        assertEquals("event-audit-fire", report.getIntent().getStringExtra("EventId"));
        // a checkpoint answered as not compliant takes a non-compliance
        frm_audit_noncompliance_add issue = (frm_audit_noncompliance_add) pickCheckpoint(report, "Extinguisher in date", "Not compliant", frm_audit_noncompliance_add.class);
        StartHarness.click(issue, "Add a note");
        ((EditText) issue.findViewById(R.id.audit_add_issue_note_row_input)).setText("Expired in March");
        // Pressing the note row's title closes its editor with the typed text before saving.
        StartHarness.press(issue.findViewById(R.id.audit_add_issue_note_row_title_container));
        StartHarness.click(issue, "Save the non-compliance");
        // The saved non-compliance goes back to the report, which attaches it to the checkpoint's
        // value.
        returnTo(report, issue);
        // one answered as asking for a comment takes it in the text field that follows
        frm_audit_requiredcomment_add comment = (frm_audit_requiredcomment_add) pickCheckpoint(report, "Exit signs lit", "See comment", frm_audit_requiredcomment_add.class);
        StartHarness.click(comment, "Add a comment");
        ((EditText) comment.findViewById(R.id.required_comment_input_edit)).setText("Two signs out");
        StartHarness.press(comment.findViewById(R.id.required_comment_input_position));
        StartHarness.click(comment, "Save the comment");
        returnTo(report, comment);
        // the non-compliant checkpoint's own comment is still wanted: the report goes on standby
        assertFalse(report.canClose);
        // the report's own OK (a field's row may show one too)
        StartHarness.press(report.findViewById(R.id.DoneButton));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the report as call 105; the report is the object in its first argument.
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), WAIT));
        com.google.gson.JsonObject sent = StartHarness.received(105).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("audit-hangar", sent.get("AuditGUID").getAsString());
        // The first entry of Values is the extinguisher checkpoint, which carries the
        // non-compliance object.
        com.google.gson.JsonObject nonCompliance = sent.getAsJsonArray("Values").get(0).getAsJsonObject().getAsJsonObject("NonCompliance");
        assertEquals("nci-extinguisher-expired", nonCompliance.get("NonComplianceItemGuid").getAsString());
        assertEquals("Expired in March", nonCompliance.get("Comment").getAsString());
        String values = sent.getAsJsonArray("Values").toString();
        // Gson keeps the order in which keys were added, so this exact substring checks the field
        // id, the value type and the typed text together.
        assertTrue(values, values.contains("\"FieldID\":\"field-audit-exits-note\",\"Type\":1,\"StringValue\":\"Two signs out\""));
        // the audit keeps the id the server gave its report
        app.model4.Audit audit = new app.model4.Audit();
        // The audit is read from the device database until its eventOccurrenceId is set, which
        // happens only after the server's reply is stored.
        assertTrue(StartHarness.runUntil(() -> audit.loadByStringId(report, "audit-hangar") && audit.eventOccurrenceId != null, WAIT));
        com.google.gson.JsonObject tables = StartHarness.server.getState().snapshot().getAsJsonObject("tables");
        // That id must also be among the server's event occurrences, so device and server agree on
        // the report.
        assertTrue(tables.getAsJsonArray("EventOccurrenceMGE").toString().contains(audit.eventOccurrenceId));
        // the server holds the non-compliance as an open issue of the audit
        String issues = tables.getAsJsonArray("AuditNonComplianceMGE").toString();
        assertTrue(issues, issues.contains("\"Comment\":\"Expired in March\"") && issues.contains("\"EventFieldName\":\"Extinguisher in date\""));
    }

    @Test
    public void aRequiredCommentLeftEmptyIsNotSavedAndKeepsTheReportFromClosing() {
        frm_event_main report = openAuditReport();
        // With no checkpoint answered yet, the report can still close.
        assertTrue(report.canClose);
        frm_audit_requiredcomment_add comment = (frm_audit_requiredcomment_add) pickCheckpoint(report, "Exit signs lit", "See comment", frm_audit_requiredcomment_add.class);
        // the editor opened and closed with nothing typed: no save offered
        StartHarness.click(comment, "Add a comment");
        // The comment editor is opened and closed again with nothing typed.
        StartHarness.press(comment.findViewById(R.id.required_comment_input_position));
        assertEquals(android.view.View.GONE, comment.saveBar.getVisibility());
        // Going back with no comment leaves the screen with RESULT_CANCELED.
        comment.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(comment).getResultCode());
        // Even a cancelled comment reaches the report, and the "See comment" answer alone stops it
        // from closing.
        returnTo(report, comment);
        assertFalse(report.canClose);
        // the report goes on standby without the comment
        // the report's own OK (a field's row may show one too)
        StartHarness.press(report.findViewById(R.id.DoneButton));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), WAIT));
        String values = StartHarness.received(105).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().getAsJsonArray("Values").toString();
        // No value for the note field is sent, since no comment was saved.
        assertFalse(values, values.contains("field-audit-exits-note"));
    }

    /**
     * The button captions that answer() looks for on an item row.
     */
    static final String YES = "Yes", NO = "No";

    /** Answers up to this many unanswered items of the field check on frm_fieldcheck_main, each with the button of this word, and keeps each. */
    static void answer(Activity main, String word, int items) {
        // Each pass builds every row afresh. opened ends on the last row showing "Keep the
        // answer", meaning an item is opened for answering. open is the first row whose value view
        // is empty. Rows without that view are skipped. An opened item is answered and kept, and
        // the count goes down. Otherwise the first empty row is tapped to open it, or the method
        // returns when none is left. Each item takes two passes, one to open and one to answer,
        // hence 2 * items. For example, with items = 1, pass 0 taps the empty row, pass 1 answers
        // it, and the count reaches 0.
        ListView rows = main.findViewById(2131231517);
        for (int pass = 0; pass < 2 * items; pass++) {
            int open = -1;
            int opened = -1;
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                android.view.View row = rows.getAdapter().getView(i, null, rows);
                if (StartHarness.find(row, "Keep the answer") != null) opened = i;
                android.widget.TextView value = row.findViewById(2131231311);
                if (open < 0 && value != null && value.getText().length() == 0) open = i;
            }
            if (opened >= 0) {
                // an item opened for its answer: the choice, then keep it
                StartHarness.press(StartHarness.find(StartHarness.shownRow(rows, opened), word));
                StartHarness.press(StartHarness.find(StartHarness.shownRow(rows, opened), "Keep the answer"));
                if (--items == 0) return;
            } else if (open >= 0) {
                StartHarness.tap(rows, open);
            } else {
                return;
            }
        }
    }

    /** Answers yes to every item of the field check on frm_fieldcheck_main, saves and confirms. */
    static void answerYesAndSave(Activity main) {
        // 10 is only an upper bound; answer() returns as soon as no empty row is left.
        answer(main, YES, 10);
        // This view must be visible before saving; the next test shows it stays hidden while an
        // item is unanswered or no officer is chosen.
        assertEquals(android.view.View.VISIBLE, main.findViewById(2131231314).getVisibility());
        StartHarness.click(main, "Save the field check");
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // The save asks for confirmation, and the positive button accepts it.
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The field check reports the quality API received (207, QualityChecks/SaveFieldCheckReport), as JSON. */
    static java.util.List<com.google.gson.JsonObject> fieldCheckReports() {
        // Call 207 carries other requests as well. Only those whose first argument ends with the
        // field-check path are kept, and the report itself is the JSON string in the fourth
        // argument. The list is empty while none has arrived, which lets callers poll on isEmpty.
        java.util.List<com.google.gson.JsonObject> out = new java.util.ArrayList<>();
        for (com.google.gson.JsonObject c : StartHarness.received(207)) {
            JsonArray a = c.getAsJsonArray("Arguments");
            if (a.get(0).getAsString().endsWith("QualityChecks/SaveFieldCheckReport")) {
                out.add(com.google.gson.JsonParser.parseString(a.get(3).getAsString()).getAsJsonObject());
            }
        }
        return out;
    }

    @Test
    public void anUnscheduledFieldCheckOfAChosenListIsReported() {
        Activity menu = signOn();
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_unscheduled_fieldcheck, frm_unscheduledfieldcheck_select.class);
        ListView lists = select.findViewById(R.id.List);
        // The seed offers two field check lists for an unscheduled check.
        assertEquals(2, lists.getAdapter().getCount());
        StartHarness.tap(lists, rowWith(lists, "Gate post check"));
        Activity start = StartHarness.followTo(frm_fieldcheck_start.class);
        StartHarness.click(start, "Start the field check");
        frm_fieldcheck_main main = (frm_fieldcheck_main) StartHarness.followTo(frm_fieldcheck_main.class);
        // The officer intent is delivered straight to onActivityResult under request 1, the
        // request the officer choice answers.
        main.onActivityResult(1, Activity.RESULT_OK, pickOfficerByTag(main));
        answerYesAndSave(main);
        assertTrue(StartHarness.runUntil(main::isFinishing, WAIT));
        assertTrue(StartHarness.runUntil(() -> !fieldCheckReports().isEmpty(), WAIT));
        com.google.gson.JsonObject report = fieldCheckReports().get(0);
        assertEquals("fcl-gate", report.get("FieldCheckListGuid").getAsString());
        // "Gate post check" has two items, both answered yes, so two values are sent.
        assertEquals(2, report.getAsJsonArray("Values").size());
    }

    @Test
    public void aFieldCheckIsSavedOnlyWhenAnsweredAndANoOpensANonComplianceReport() {
        Activity menu = signOn();
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_unscheduled_fieldcheck, frm_unscheduledfieldcheck_select.class);
        ListView lists = select.findViewById(R.id.List);
        StartHarness.tap(lists, rowWith(lists, "Gate post check"));
        StartHarness.click(StartHarness.followTo(frm_fieldcheck_start.class), "Start the field check");
        frm_fieldcheck_main main = (frm_fieldcheck_main) StartHarness.followTo(frm_fieldcheck_main.class);
        // an item left unanswered: no save offered
        answer(main, YES, 1);
        assertEquals(android.view.View.GONE, main.findViewById(2131231314).getVisibility());
        // The remaining item is answered no.
        answer(main, NO, 1);
        // nor before the officer checked is chosen
        assertEquals(android.view.View.GONE, main.findViewById(2131231314).getVisibility());
        main.onActivityResult(1, Activity.RESULT_OK, pickOfficerByTag(main));
        assertEquals(android.view.View.VISIBLE, main.findViewById(2131231314).getVisibility());
        // answered no: the save offers a non-compliance report, which opens linked to the field check
        StartHarness.click(main, "Save the field check");
        // The save then offers a list instead of a plain confirmation; its second entry opens a
        // non-compliance report.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        frm_noncompliance_main report = (frm_noncompliance_main) StartHarness.followTo(frm_noncompliance_main.class);
        // The field check screen finishes as the report opens.
        assertTrue(main.isFinishing());
        // the report is about the field check and the officer checked
        app.model4.NonCompliance linked = app.db.DatabaseManager.findById(report, app.model4.NonCompliance.class, report.getIntent().getStringExtra("NonComplianceID"));
        assertEquals(main.fieldCheck.getId(), linked.fieldCheckId);
        assertTrue(String.join("\n", StartHarness.visibleTexts(report)), StartHarness.visibleTexts(report).contains("Gail Guard"));
        assertTrue(StartHarness.runUntil(() -> !fieldCheckReports().isEmpty(), WAIT));
        com.google.gson.JsonObject sent = fieldCheckReports().get(0);
        assertEquals("fcl-gate", sent.get("FieldCheckListGuid").getAsString());
        // The "No" answer is sent with an Answer of 0.
        assertTrue(sent.toString(), sent.getAsJsonArray("Values").toString().contains("\"Answer\":0"));
    }

    @Test
    public void aScheduledFieldCheckFromTheDashboardIsReported() {
        frm_menu menu = StartHarness.signOnAndSettle();
        // the dashboard card counts the checks scheduled for the guard (113)
        ListView cards = menu.dashboardList;
        // The dashboard card is found by this text; the assertion message lists the menu's visible
        // texts when it is missing.
        int card = rowWith(cards, "fieldchecks");
        assertTrue(StartHarness.visibleTexts(menu).toString(), card >= 0);
        // pressed through the count the card shows
        StartHarness.click(menu, String.format(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.mpost_menu_fieldchecks_text), ""));
        Activity select = StartHarness.followTo(frm_fieldcheck_select.class);
        ListView checks = select.findViewById(R.id.List);
        // Two field checks are scheduled for the guard in the seed.
        assertEquals(2, checks.getAdapter().getCount());
        StartHarness.tap(checks, rowWith(checks, "Dock patrol check"));
        Activity start = StartHarness.followTo(frm_fieldcheck_start.class);
        StartHarness.click(start, "Start the field check");
        frm_fieldcheck_main main = (frm_fieldcheck_main) StartHarness.followTo(frm_fieldcheck_main.class);
        main.onActivityResult(1, Activity.RESULT_OK, pickOfficerByTag(main));
        answerYesAndSave(main);
        assertTrue(StartHarness.runUntil(() -> !fieldCheckReports().isEmpty(), WAIT));
        com.google.gson.JsonObject report = fieldCheckReports().get(0);
        // A scheduled check is reported under its own Guid, where the unscheduled one above sends
        // its list's guid.
        assertEquals("fc-evening", report.get("Guid").getAsString());
        // "Dock patrol check" has a single item.
        assertEquals(1, report.getAsJsonArray("Values").size());
    }

    /**
     * Opens the officer choice by pressing the row that shows "Officer", scans the seed guard's tag; the officer
     * chosen, for the screen's request (1). The menu behind also hears the tag and opens a lookup
     * of its own, so the result goes back by hand as Android would deliver it.
     */
    static Intent pickOfficerByTag(Activity screen) {
        StartHarness.click(screen, "Officer");
        Activity officers = StartHarness.followTo(frm_officerdetails_select.class);
        // The officer lookup screen opens straight after the details screen.
        Activity lookup = StartHarness.followTo(frm_officer_select.class);
        StartHarness.scanTag("04A1B2C3");
        assertTrue(StartHarness.runUntil(lookup::isFinishing, WAIT));
        // The result goes back under an intent of the lookup's class, matching how the details
        // screen asked for it, with the lookup's result intent.
        shadowOf(officers).receiveResult(new Intent(officers, frm_officer_select.class), Activity.RESULT_OK, shadowOf(lookup).getResultIntent());
        assertTrue(StartHarness.runUntil(officers::isFinishing, WAIT));
        // The details screen finishes with RESULT_OK once it has the officer, and its result
        // intent is what the caller delivers.
        assertEquals(Activity.RESULT_OK, shadowOf(officers).getResultCode());
        return shadowOf(officers).getResultIntent();
    }

    /** The first row of the report's list with this view type and, if given, this text. */
    static int rowOf(ListView rows, int type, String text) {
        // Unlike rowWith, a text must equal one of the row's texts exactly, and a missing row
        // fails the test with its type and text instead of returning -1.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == type
                    && (text == null || ParkingBadgeTest.texts(rows.getAdapter().getView(i, null, rows)).contains(text))) return i;
        }
        throw new AssertionError("no row of type " + type + " " + text);
    }

    /** Opens the text row with this label, types the text and confirms it. */
    static void typeInto(ListView rows, String label, String text) {
        // Tapping the labelled row of view type 4 opens an editor row of type 6. The first such
        // row is taken, so only one editor should be open.
        StartHarness.tap(rows, rowOf(rows, 4, label));
        android.view.View editor = StartHarness.shownRow(rows, rowOf(rows, 6, null));
        ((EditText) editor.findViewById(2131231798)).setText(text);
        StartHarness.press(StartHarness.find(editor, "Save"));
    }

    @Test
    public void aNonComplianceReportWithOfficerItemAndRefusedSignatureIsSent() {
        Activity menu = signOn();
        frm_noncompliance_main report = (frm_noncompliance_main) ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_noncompliance, frm_noncompliance_main.class);
        ListView rows = report.listView;
        // The save stays hidden while the report is empty.
        assertEquals(android.view.View.GONE, report.saveButton.getVisibility());
        // the item and the officer are chosen by pressing their rows by the word they show while empty; the item among the server's topics (111, 146)
        StartHarness.click(report, "Non-compliance item");
        Activity pick = StartHarness.followTo(frm_noncompliance_select.class);
        ListView topics = pick.findViewById(R.id.list_items);
        // The item may sit under its group, so when it is not listed the "Uniform" row is tapped
        // first to bring it into view.
        if (rowWith(topics, "Badge not worn") < 0) StartHarness.tap(topics, rowWith(topics, "Uniform"));
        StartHarness.tap(topics, rowWith(topics, "Badge not worn"));
        // Picking the item finishes the picker, and its result is then delivered to the report by
        // hand.
        assertTrue(pick.isFinishing());
        shadowOf(report).receiveResult(new Intent(report, frm_noncompliance_select.class), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // the officer, found by tag
        report.onActivityResult(1, Activity.RESULT_OK, pickOfficerByTag(report));
        // The row labels are the app's translated strings, so they are looked up the same way the
        // screen shows them.
        typeInto(rows, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_noncompliance_description), "No badge at the gate");
        typeInto(rows, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_noncompliance_correctiveaction), "Badge fetched");
        // the officer refuses to sign
        StartHarness.tap(rows, rowOf(rows, 7, null));
        StartHarness.press(StartHarness.find(StartHarness.shownRow(rows, rowOf(rows, 9, null)), "Refused to sign"));
        assertEquals(android.view.View.VISIBLE, report.saveButton.getVisibility());
        StartHarness.click(report, "Save and send");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(report::isFinishing, WAIT));
        // Call 207 carries other requests too, so the test waits for the one whose path ends with
        // the non-compliance report.
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(207).stream().anyMatch(
                c -> c.getAsJsonArray("Arguments").get(0).getAsString().endsWith("QualityChecks/SaveNonComplianceReport")), WAIT));
        // The fake server keeps the received report in a table named after the call, which is read
        // here instead of the call's arguments.
        com.google.gson.JsonObject sent = StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("SaveNonComplianceReport").get(0).getAsJsonObject();
        assertEquals("nci-no-badge", sent.get("NonComplianceItemGuid").getAsString());
        assertEquals("user-guard", sent.get("OfficerId").getAsString());
        assertEquals("No badge at the gate", sent.get("Description").getAsString());
    }
}
