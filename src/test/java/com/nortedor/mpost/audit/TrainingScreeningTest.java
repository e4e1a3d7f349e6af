/*
 * Robolectric tests that sign on as the seeded guard and walk through training sessions,
 * assigned-training reminders, officer lookup and the screening button against the harness's
 * server. Each test drives screens through StartHarness taps and clicks. It then checks two
 * things: what the screens show, and the calls the server recorded, which StartHarness.received
 * returns by number as JSON objects with an "Arguments" array. The helpers openRow, sign, confirm
 * and takeOn are shared steps: takeOn brings a session to the acknowledged state, and the course
 * test uses openRow, sign and confirm to fill and save a participation.
 */
package com.nortedor.mpost.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.model4.TrainingSession;
import app.sync.TranslationManager;

import com.google.gson.JsonObject;
import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_officer_select;
import com.nortedor.mpost.ui2.frm_officerdetails_main;
import com.nortedor.mpost.ui2.frm_officerdetails_select;
import com.nortedor.mpost.ui2.frm_trainingsession_course;
import com.nortedor.mpost.ui2.frm_trainingsession_main;
import com.nortedor.mpost.ui2.frm_trainingsession_select;
import com.nortedor.mpost.ui2.screenbutton.frm_screen_button;

/** Training sessions and reminders and the screening button, as the seed guard meets them. */
@RunWith(RobolectricTestRunner.class)
public class TrainingScreeningTest {

    /**
     * Upper bound for every runUntil poll in these tests, shared with the harness so all waits use
     * one timeout.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Runs before every test: freshProcess first, then startServer, so each test signs on against
     * its own process and server.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * JUnit runs this after every test, failed ones included, so the process is ended even when an
     * assertion throws.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Signs on with the seed login and password; callers use the returned activity as the menu
     * that opens the drawer.
     */
    static Activity signOn() {
        return StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
    }

    /** Opens the course screen's row with this title; its view as the screen now shows it. */
    static View openRow(frm_trainingsession_course course, String title) {
        ListView rows = course.courseList;
        // The row index is found before the tap and reused after it, so the tap must leave the
        // rows in the same order.
        int at = AuditFieldCheckTest.rowWith(rows, title);
        StartHarness.tap(rows, at);
        return StartHarness.shownRow(rows, at);
    }

    /** Signs on the pad of the signature row with this title and keeps the signature. */
    static void sign(frm_trainingsession_course course, int title) {
        // Takes a string resource id, resolved through the application, unlike openRow's callers
        // that pass translated titles.
        View row = openRow(course, RuntimeEnvironment.getApplication().getString(title));
        // The pad is the first child of the row's signature container; the cast below expects it
        // to be a VehicleSketchView.
        View pad = ((android.view.ViewGroup) row.findViewById(R.id.frm_trainingsession_signature_selected_signature)).getChildAt(0);
        // Gives the pad a 200 by 100 size so the stroke below, from (10,10) to (150,80), lands
        // inside it.
        pad.layout(0, 0, 200, 100);
        // Each triple is action, x, y: down at (10,10), move to (150,80) and up there, one stroke;
        // obtain gets down and event times of 0 and meta state 0.
        for (int[] at : new int[][] {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 150, 80}, {MotionEvent.ACTION_UP, 150, 80}}) {
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, at[0], at[1], at[2], 0));
        }
        // Robolectric's legacy graphics draws no stroke: the pad's pixels are set as a signature leaves them
        ((com.nortedor.widget.VehicleSketchView) pad).getBitmap().eraseColor(android.graphics.Color.BLACK);
        // Save is pressed only after the bitmap has been filled, so what is kept is the blackened
        // pad.
        StartHarness.press(row.findViewById(R.id.frm_trainingsession_signature_save));
    }

    /** Answers yes to the shown dialog with this title (the menu behind may show its own meanwhile). */
    static void confirm(int title) {
        // The title id goes through TranslationManager, and the match below compares that text
        // with each dialog's title as a string.
        String text = TranslationManager.getTranslation(title);
        // Searches all shown dialogs rather than taking the latest, because another dialog may
        // have opened after the wanted one; get() throws when none matches, failing the test.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().get();
        // The positive button is the "yes" answer.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The first session opened from the drawer and taken on (133); its screen shown again, as on
     * return. Taken on first without a network, the screen offers to try again.
     */
    static frm_trainingsession_main takeOn(Activity menu, boolean offlineFirst) {
        // the session load brings the server's two sessions, each under its own id
        assertTrue(StartHarness.runUntil(() -> DatabaseManager.queryList(menu, TrainingSession.class, "SELECT * FROM TrainingSession").size() == 2, WAIT));
        // The drawer entry opens the session list; the seed server provides two sessions, so the
        // list must show two rows.
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_trainingsessions, frm_trainingsession_select.class);
        ListView list = select.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        StartHarness.tap(list, 0);
        frm_trainingsession_main main = (frm_trainingsession_main) StartHarness.followTo(frm_trainingsession_main.class);
        // The session's key is kept to compare with the first argument of the call recorded under
        // 133.
        String guid = main.session.key;
        org.robolectric.shadows.ShadowConnectivityManager network = shadowOf((android.net.ConnectivityManager) menu.getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
        // The active network is read before it is cleared so the same NetworkInfo can be restored
        // for the retry.
        android.net.NetworkInfo online = ((android.net.ConnectivityManager) menu.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network makes the handset look offline when the session is taken on.
        if (offlineFirst) network.setActiveNetworkInfo(null);
        StartHarness.click(main, "Take on the session");
        Activity acquire = StartHarness.followTo(com.nortedor.mpost.ui2.frm_trainingsession_acquire.class);
        // Offline, the acquire screen must show the no-internet text and stay open; the network is
        // then restored and "Try again" pressed.
        if (offlineFirst) {
            java.util.List<String> shown = StartHarness.visibleTexts(acquire);
            assertTrue(shown.toString(), shown.contains(TranslationManager.getTranslation(StringIds.mpost_no_internet)) && !acquire.isFinishing());
            network.setActiveNetworkInfo(online);
            StartHarness.click(acquire, "Try again");
        }
        // Online, the acquire screen finishes on its own with RESULT_OK, and the local session's
        // status becomes "Acknowledged".
        assertTrue(StartHarness.runUntil(acquire::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(acquire).getResultCode());
        JsonObject accepted = StartHarness.received(133).get(0);
        assertEquals(guid, accepted.getAsJsonArray("Arguments").get(0).getAsString());
        assertEquals("Acknowledged", DatabaseManager.findById(menu, TrainingSession.class, guid).status);
        // The main screen is launched again from its own intent, so the caller gets a fresh screen
        // built after the status change.
        return (frm_trainingsession_main) StartHarness.launch(main.getIntent());
    }

    @Test
    public void aSessionTakenOnRunsItsCourseAndIsEnded() {
        // takeOn without going offline: the session is acknowledged on the first try.
        frm_trainingsession_main main = takeOn(signOn(), false);
        String guid = main.session.key;
        // the course, opened from its row, starts the session (137)
        StartHarness.tap(main.courseList, 0);
        // The course row was tapped first, so its start action is on screen to click.
        StartHarness.click(main, TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_course_start));
        frm_trainingsession_course course = (frm_trainingsession_course) StartHarness.followTo(frm_trainingsession_course.class);
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(137).isEmpty(), WAIT));
        assertEquals(guid, StartHarness.received(137).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        // ended, understood and signed by both, the participation is saved (136)
        StartHarness.click(course, "End the course");
        // The "understood" row is answered yes and saved before both signatures, then the
        // participation is saved and its end confirmed.
        View understood = openRow(course, TranslationManager.getTranslation(StringIds.mpost_trainingsessions_course_understood));
        StartHarness.press(understood.findViewById(R.id.frm_trainingsession_course_yes));
        StartHarness.press(understood.findViewById(R.id.frm_trainingsession_course_save));
        sign(course, R.string.mpost_trainingsessions_course_officersignature);
        sign(course, R.string.mpost_trainingsessions_course_instructorsignature);
        StartHarness.click(course, "Save the participation");
        confirm(StringIds.mpost_trainingsessions_course_end_confirm_title);
        assertTrue(StartHarness.runUntil(course::isFinishing, WAIT));
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(136).isEmpty(), WAIT));
        // The first recorded 136 call carries "course-gate" as argument 0 and true as argument 2.
        com.google.gson.JsonArray participation = StartHarness.received(136).get(0).getAsJsonArray("Arguments");
        assertEquals("course-gate", participation.get(0).getAsString());
        assertTrue(participation.get(2).getAsBoolean());
        // The server's own state must also hold the participation: its AdhocTrainingSessionMGE
        // table has to contain "Passed":true.
        String kept = StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("AdhocTrainingSessionMGE").toString();
        assertTrue(kept, kept.contains("\"Passed\":true"));
        // the session in progress is ended (135)
        StartHarness.click(StartHarness.launch(main.getIntent()), "End the session");
        confirm(StringIds.mpost_trainingsessions_main_end_confirm_title);
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(135).isEmpty(), WAIT));
        assertEquals(guid, StartHarness.received(135).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }

    @Test
    public void aCourseEndedAfterTheHandsetSleptCountsTheTimeAsleep() {
        frm_trainingsession_main main = takeOn(signOn(), false);
        StartHarness.tap(main.courseList, 0);
        StartHarness.click(main, TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_course_start));
        frm_trainingsession_course course = (frm_trainingsession_course) StartHarness.followTo(frm_trainingsession_course.class);
        // started 90 minutes ago by the clock, the handset asleep since: its uptime reading stood still
        app.model4.TrainingSessionContent started = (app.model4.TrainingSessionContent) course.pair.entity;
        // 90 * 60000 ms = 5,400,000 ms, so the saved start moves 90 minutes back on the wall clock
        // while the uptime clock has not moved.
        started.startDate = new java.util.Date(started.startDate.getTime() - 90 * 60000L);
        DatabaseManager.save(course, started, false);
        // the course, opened again and ended, lasted the 90 minutes
        StartHarness.click(StartHarness.launch(course.getIntent()), "End the course");
        assertEquals(90, DatabaseManager.findById(course, app.model4.TrainingSessionContent.class, started.key).actualDurationMinutes);
    }

    @Test
    public void aSessionScreenTurnedKeepsItsCoursesFolded() {
        Activity menu = signOn();
        // Waits for the server's two sessions to be stored before the list is opened.
        assertTrue(StartHarness.runUntil(() -> DatabaseManager.queryList(menu, TrainingSession.class, "SELECT * FROM TrainingSession").size() == 2, WAIT));
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_trainingsessions, frm_trainingsession_select.class);
        StartHarness.tap((ListView) select.findViewById(R.id.listView), 0);
        String start = TranslationManager.getTranslation(StringIds.mpost_trainingsessions_main_course_start);
        Activity main = StartHarness.followTo(frm_trainingsession_main.class);
        // A hidden course-start action means no course is unfolded on the freshly opened screen.
        assertTrue(!StartHarness.visibleTexts(main).contains(start));
        // the handset turned: the screen is made anew from its saved state, its courses still folded
        org.robolectric.android.controller.ActivityController<frm_trainingsession_main> turned = org.robolectric.Robolectric
                .buildActivity(frm_trainingsession_main.class, main.getIntent()).setup();
        // The finally block destroys the controller even when the assertion fails.
        try {
            // recreate tears the activity down and builds it again from its saved instance state.
            turned.recreate();
            assertTrue(StartHarness.visibleTexts(turned.get()).toString(), !StartHarness.visibleTexts(turned.get()).contains(start));
        } finally {
            // Pause, stop and destroy are run in lifecycle order.
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void aSessionTakenOnOnceOnlineAgainCanBeAbandoned() {
        // Taken on first offline, then through "Try again", before abandoning is tried.
        frm_trainingsession_main main = takeOn(signOn(), true);
        String guid = main.session.key;
        // taken on, the session offers to abandon it
        assertEquals(View.VISIBLE, main.abandonButton.getVisibility());
        StartHarness.click(main, "Abandon the session");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(134).isEmpty(), WAIT));
        assertEquals(guid, StartHarness.received(134).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }

    @Test
    public void anAssignedTrainingIsAcknowledgedFromTheMenu() {
        // Signing on alone is enough: the assigned-training dialog appears over the menu without
        // any drawer step.
        signOn();
        String title = TranslationManager.getTranslation(StringIds.mpost_training_assigned_title);
        // Waits for a showing dialog with the assigned-training title before picking it out.
        assertTrue(StartHarness.runUntil(() -> ShadowAlertDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))), WAIT));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().get();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(320).isEmpty(), WAIT));
        JsonObject sent = StartHarness.received(320).get(0);
        // Argument 0 is the signed-on user's id; argument 1 is an array whose first entry is the
        // training's id.
        assertEquals("user-guard", sent.getAsJsonArray("Arguments").get(0).getAsString());
        assertEquals("train-first-aid", sent.getAsJsonArray("Arguments").get(1).getAsJsonArray().get(0).getAsString());
    }

    @Test
    public void anOfficersProfileIsFoundByTheirTag() {
        Activity menu = signOn();
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_officerdetails, frm_officerdetails_select.class);
        // Opening officer details leads straight to the officer lookup, which a scanned tag
        // answers.
        Activity lookup = StartHarness.followTo(frm_officer_select.class);
        StartHarness.scanTag("04A1B2C3");
        assertTrue(StartHarness.runUntil(lookup::isFinishing, WAIT));
        assertEquals(Activity.RESULT_OK, shadowOf(lookup).getResultCode());
        android.content.Intent found = shadowOf(lookup).getResultIntent();
        // The lookup returns the officer found for the tag as the "UserID" extra.
        assertEquals("user-guard", found.getStringExtra("UserID"));
        // The lookup's result is handed to the details selector as if the lookup had returned to
        // it.
        shadowOf(select).receiveResult(new android.content.Intent(select, frm_officer_select.class), Activity.RESULT_OK, found);
        // the menu behind hears the tag too and offers the officer lookup again: the details screen follows
        Activity details = StartHarness.followTo(frm_officerdetails_main.class);
        // The details screen must show the officer's "OF-2231", and a 207 call must have asked for
        // the officer profile.
        assertTrue(String.join("\n", StartHarness.visibleTexts(details)), String.join("\n", StartHarness.visibleTexts(details)).contains("OF-2231"));
        assertTrue(StartHarness.received(207).stream().anyMatch(c -> c.getAsJsonArray("Arguments").get(0).getAsString().endsWith("MPost/GetAirportOfficerProfile")));
        // the profile offers a non-compliance report about the officer
        View icon = ((app.listeners.StatusBarActivity) details).timerIcon;
        // Idling the main looper for 50 ms lets layout give the status-bar icon a size, which the
        // check below needs before pressing it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        StartHarness.press(icon);
        // The icon's dialog offers the report; the report screen must name "Gail Guard".
        StartHarness.find(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView(), "Write a non-compliance report").performClick();
        Activity report = StartHarness.followTo(com.nortedor.mpost.ui2.frm_noncompliance_main.class);
        assertTrue(String.join("\n", StartHarness.visibleTexts(report)), String.join("\n", StartHarness.visibleTexts(report)).contains("Gail Guard"));
        // the profile's card opens the officer's contact details
        // (the report closed the profile: it is opened again)
        Activity profile = StartHarness.launch(details.getIntent());
        // "Agency" opens the contact screen, which must show "Gate contract".
        StartHarness.click(profile, "Agency");
        Activity contact = StartHarness.followTo(com.nortedor.mpost.ui2.frm_officerdetails_contact.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(contact).contains("Gate contract"), WAIT));
        // back on the overview, the training card opens the officer's training record
        contact.onBackPressed();
        // Going back from contact details leads to the officer overview again, where the training
        // card must appear.
        Activity overview = StartHarness.followTo(frm_officerdetails_main.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.find(overview.getWindow().getDecorView(), "Imaging training") != null, WAIT));
        StartHarness.click(overview, "Imaging training");
        Activity training = StartHarness.followTo(com.nortedor.mpost.ui2.frm_officerdetails_training.class);
        // The training record screen must show "07:00".
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(training).contains("07:00"), WAIT));
    }

    @Test
    public void anUnknownTagLeavesTheOfficerLookupOnItsErrorWithTheSearchOffered() {
        Activity menu = signOn();
        ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_officerdetails, frm_officerdetails_select.class);
        frm_officer_select lookup = (frm_officer_select) StartHarness.followTo(frm_officer_select.class);
        // A tag the seed server does not know: the lookup must show its error layout, and a 207
        // call must have asked for the user by tag.
        StartHarness.scanTag("0BADBEEF");
        assertTrue(StartHarness.runUntil(() -> lookup.errorLayout.getVisibility() == View.VISIBLE, WAIT));
        assertTrue(StartHarness.received(207).stream().anyMatch(c -> c.getAsJsonArray("Arguments").get(0).getAsString().endsWith("ApplicationUser/GetUserByUserTag")));
        // the screen stays, says the tag is not known and offers the search by name
        assertTrue(!lookup.isFinishing() && lookup.progressLayout.getVisibility() == View.GONE);
        java.util.List<String> shown = StartHarness.visibleTexts(lookup);
        // Both the tag error text and the search-by-name action must be shown.
        assertTrue(shown.toString(), shown.contains(TranslationManager.getTranslation(StringIds.mpost_signon_error_tag)) && shown.contains("Search by name"));
        // the menu behind heard the tag too: the lookup its officer details open for that tag closes saying so
        StartHarness.followTo(frm_officerdetails_select.class);
        // The second lookup, opened for the menu, carries the scanned tag as its "TagID" extra,
        // finishes and shows the tag error as a toast.
        frm_officer_select fromMenu = (frm_officer_select) StartHarness.followTo(frm_officer_select.class);
        assertEquals("0BADBEEF", fromMenu.getIntent().getStringExtra("TagID"));
        assertTrue(StartHarness.runUntil(fromMenu::isFinishing, WAIT));
        assertEquals(menu.getString(StringIds.mpost_signon_error_tag), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOfficerIsFoundByNameWhenTheSearchMatches() {
        Activity menu = signOn();
        Activity select = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_officerdetails, frm_officerdetails_select.class);
        Activity lookup = StartHarness.followTo(frm_officer_select.class);
        StartHarness.click(lookup, "Search by name");
        com.nortedor.mpost.ui2.frm_officer_search search = (com.nortedor.mpost.ui2.frm_officer_search) StartHarness.followTo(com.nortedor.mpost.ui2.frm_officer_search.class);
        // no one by that name: an empty list, not an error
        search.searchEdit.setText("zz");
        // "zz" matches no one. A null searchTask marks the search as done, and the results view is
        // shown empty with the error view gone.
        StartHarness.click(search, "Search");
        assertTrue(StartHarness.runUntil(() -> search.searchTask == null, WAIT));
        assertTrue(search.resultsView.getVisibility() == View.VISIBLE && search.errorView.getVisibility() == View.GONE);
        assertEquals(0, search.resultList.getAdapter().getCount());
        // "gail" must give exactly one result through a 207 call to GetCompanyUsersByText.
        search.searchEdit.setText("gail");
        StartHarness.click(search, "Search");
        assertTrue(StartHarness.runUntil(() -> search.resultList.getAdapter().getCount() == 1, WAIT));
        assertTrue(StartHarness.received(207).stream().anyMatch(c -> c.getAsJsonArray("Arguments").get(0).getAsString().endsWith("ApplicationUser/GetCompanyUsersByText")));
        // chosen from the list, the officer goes back to the lookup, which hands them on
        assertEquals(View.GONE, search.progressView.getVisibility());
        // The row is chosen first, then "Select" finishes the search screen with the officer as
        // its result.
        StartHarness.click(search, "Guard Gail");
        StartHarness.click(search, "Select");
        assertTrue(search.isFinishing());
        // The search's result intent is passed back to the lookup, which finishes and hands on the
        // same "UserID".
        shadowOf(lookup).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(lookup.isFinishing());
        assertEquals("user-guard", shadowOf(lookup).getResultIntent().getStringExtra("UserID"));
        // the officer's overview follows; the shift card, with no shift under way, opens the shift saying so
        shadowOf(select).receiveResult(new android.content.Intent(select, frm_officer_select.class), Activity.RESULT_OK, shadowOf(lookup).getResultIntent());
        Activity details = StartHarness.followTo(frm_officerdetails_main.class);
        ListView cards = details.findViewById(R.id.events_list);
        // With no shift under way, the overview shows a "Not working" card; tapping it opens the
        // shift screen, which says the same.
        assertTrue(StartHarness.runUntil(() -> AuditFieldCheckTest.rowWith(cards, "Not working") >= 0, WAIT));
        StartHarness.tap(cards, AuditFieldCheckTest.rowWith(cards, "Not working"));
        Activity shift = StartHarness.followTo(com.nortedor.mpost.ui2.frm_officerdetails_shift.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(shift).contains("Not working"), WAIT));
    }

    @Test
    public void theScreeningButtonRevealsAnAnswer() {
        Activity menu = signOn();
        // The screen button is opened from the drawer and pressed once.
        Activity screen = ParkingBadgeTest.openFromDrawer(menu, R.string.mpost_menu_leftdrawer_screen_button, frm_screen_button.class);
        StartHarness.click(screen, "Screen");
        // Either panel passes, so the test does not fix which answer the button gives.
        assertTrue(StartHarness.runUntil(() -> screen.findViewById(R.id.first_panel).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.second_panel).getVisibility() == View.VISIBLE, WAIT));
    }
}
