package com.nortedor.mpost.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import app.model2.InspectionItem;
import app.model2.RoundStrips;
import app.model4.Round;
import app.model4.StripCheckedRecord;
import app.sync.TourManager;
import app.sync.TranslationManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_course_incomplete;
import com.nortedor.mpost.ui2.frm_course_main;
import com.nortedor.mpost.ui2.frm_course_select;
import com.nortedor.mpost.ui2.frm_course_start;
import com.nortedor.mpost.ui2.frm_stripchecked_comment;
import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

/**
 * Tours as a guard walks them: from the menu's tours button to the course, its
 * start, the checkpoints scanned, comments, the map, call-me, and the end; each reaching the
 * stand-in, whose round and checkpoint ids come back to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    /**
     * Shares the harness's timeout with the start and tag tests.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Tour statics are cleared after the process reset and before the server starts, so the
     * guard's sign-on cannot find a tour left by an earlier test.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        freshTourManager();
        StartHarness.startServer();
    }

    /** TourManager keeps the running tour in statics: a new process starts without one. */
    static void freshTourManager() {
        // Each static is nulled or reset by hand, since the shared JVM outlives a simulated
        // process; TagTest calls this too for the same reason.
        TourManager.currentTour = null;
        TourManager.stripList = null;
        TourManager.activeStripCheck = null;
        TourManager.initialized = false;
        TourManager.nfcReceiver = null;
        TourManager.bleReceiver = null;
        TourManager.gpsListener = null;
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Sends the tag, then runs the app for 300 ms with a condition that is never true, so each
     * scan is handled before the next one arrives.
     */
    static void scan(String tagId) {
        StartHarness.scanTag(tagId);
        StartHarness.runUntil(() -> false, 300);
    }

    static String debug(frm_course_main main) {
        StringBuilder b = new StringBuilder(((TextView) main.findViewById(R.id.Progress)).getText());
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonArray("log")) {
            b.append(' ').append(e.getAsJsonObject().get("Code"));
        }
        b.append(" queued=").append(app.db.DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(), "SELECT Count(*) FROM SynchronizedObject", null));
        return b.toString();
    }

    static JsonArray state(String name) {
        JsonElement e = StartHarness.server.getState().snapshot().get(name);
        return e != null ? e.getAsJsonArray() : new JsonArray();
    }

    /** Signed on as the guard: the menu's tours button, the course by name, its start button. */
    static frm_course_main startTour(String courseName) {
        // Signs on with the seed guard's login; the tours button appears only once the menu has
        // settled, hence the poll.
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        String word = TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_buttons_tours);
        assertTrue("no tours button on the menu: " + word + " in " + StartHarness.describe(menu), StartHarness.runUntil(() -> StartHarness.find(menu.getWindow().getDecorView(), word) != null, WAIT));
        StartHarness.click(menu, word);
        Activity select = StartHarness.followTo(frm_course_select.class);
        ListView courses = select.findViewById(R.id.List);
        int position = -1;
        // No break, so if two courses share the title, the last one is tapped; -1 left over means
        // the course was not offered.
        for (int i = 0; i < courses.getAdapter().getCount(); i++) {
            if (courseName.equals(((app.model2.ChecklistEntry) courses.getAdapter().getItem(i)).getTitle())) {
                position = i;
            }
        }
        assertTrue(courseName + " not offered", position >= 0);
        StartHarness.tap(courses, position);
        Activity start = StartHarness.followTo(frm_course_start.class);
        // Start on the course's start screen opens the running course screen, which the helper
        // hands back typed.
        StartHarness.click(start, "Start");
        return (frm_course_main) StartHarness.followTo(frm_course_main.class);
    }

    /** The stand-in's round started for the app's current tour, once its id came back. */
    static JsonObject serverRound() {
        RoundStrips tour = TourManager.loadCurrentTour();
        assertTrue("the round id never came back", StartHarness.runUntil(() -> {
            Round round = app.db.DatabaseManager.findById(RuntimeEnvironment.getApplication(), Round.class, tour.getRecordKey());
            return round != null && round.serverId != null;
        }, WAIT));
        String serverId = app.db.DatabaseManager.findById(RuntimeEnvironment.getApplication(), Round.class, tour.getRecordKey()).serverId;
        for (JsonElement e : state("rounds")) {
            if (serverId.equals(e.getAsJsonObject().get("Id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("the app's round id " + serverId + " is not the stand-in's");
    }

    static JsonObject roundById(String id) {
        for (JsonElement e : state("rounds")) {
            if (id.equals(e.getAsJsonObject().get("Id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aTourStartedFromTheMenuSendsItsStartChecksAndEndAndKeepsTheServersIds() {
        frm_course_main main = startTour("Dock round");
        JsonObject round = serverRound();
        // The round names the course and the starting user from the seed data.
        assertEquals("course-dock", round.get("CourseID").getAsString());
        assertEquals("user-guard", round.get("StartUserID").getAsString());
        String roundId = round.get("Id").getAsString();

        scan("04E1E2E3");
        scan("04E1E2E4");
        scan("04E1E2E5");
        // All three scans must arrive, each filed under the round the app started.
        assertTrue(StartHarness.runUntil(() -> state("checkpoints").size() == 3, WAIT));
        for (JsonElement e : state("checkpoints")) {
            assertEquals(roundId, e.getAsJsonObject().get("RoundID").getAsString());
        }
        assertEquals("04E1E2E3", state("checkpoints").get(0).getAsJsonObject().getAsJsonObject("ScannedTag").get("TagID").getAsString());
        // each check keeps the id the stand-in gave it
        RoundStrips tour = TourManager.loadCurrentTour();
        assertTrue(StartHarness.runUntil(() -> {
            // The cached list is cleared on each poll so getStrips reads the checks again with the
            // ids written back since.
            tour.strips = null;
            return tour.getStrips().stream().allMatch(c -> ((StripCheckedRecord) c.entity).eighthNote != null);
        }, WAIT));
        // Three of the course's three stops scanned, which also lets End finish the tour after one
        // confirmation.
        assertEquals("3 / 3", ((TextView) main.findViewById(R.id.Progress)).getText().toString());

        StartHarness.click(main, "End");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> roundById(roundId).has("EndTime"), WAIT));
        // The end request carries the round id as its first argument.
        assertEquals(roundId, StartHarness.received(16).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anIncompleteTourEndsWithTheChosenReasonAndComment() {
        // One scan on the gate round leaves stops unchecked, so End opens the incomplete screen in
        // place of the confirmation.
        frm_course_main main = startTour("Gate round");
        String roundId = serverRound().get("Id").getAsString();
        scan("04D5E6F7");
        StartHarness.click(main, "End");
        Activity incomplete = StartHarness.followTo(frm_course_incomplete.class);
        StartHarness.click(incomplete, "Reason");
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ((EditText) incomplete.findViewById(R.id.commentedit)).setText("Fence gate locked");
        StartHarness.click(incomplete, "End tour");
        assertTrue(StartHarness.runUntil(() -> roundById(roundId).has("EndTime"), WAIT));
        JsonObject ended = roundById(roundId);
        assertEquals(1, ended.get("IncompleteReason").getAsInt());
        assertEquals("Fence gate locked", ended.get("Justification").getAsString());
        // The incomplete screen returns RESULT_OK once the tour has ended.
        assertEquals(Activity.RESULT_OK, shadowOf(incomplete).getResultCode());
    }

    @Test
    public void theTourMapOpensFromTheRunningTourAndMarksACheckpointScannedOnIt() throws Exception {
        // the seed's floor map holds the gate round's checkpoints; the first sync downloads its picture
        frm_course_main main = startTour("Gate round");
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mPost/SiteData/harbour-plan.png");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/files/maps/harbour-plan.png")),
                java.nio.file.Files.readAllBytes(picture.toPath())));
        // The map button sits behind the overflow control, so it is opened first.
        StartHarness.click(main, "…");
        assertEquals(View.VISIBLE, main.findViewById(R.id.MapButton).getVisibility());
        StartHarness.click(main, "Map");
        frm_tour_map map = (frm_tour_map) StartHarness.followTo(frm_tour_map.class);
        // The status line turns to the map's name once the map is chosen, so it marks the screen
        // as loaded.
        assertTrue(StartHarness.runUntil(() -> "Harbour plan".equals(map.statusText.getText().toString()), WAIT));
        // the map shows its picture and the round's two checkpoints, neither scanned
        assertTrue(map.mapView.getDrawable() != null);
        // One map listed, with the gate round's two checkpoints drawn on it.
        assertEquals(1, map.listAdapter.getCount());
        assertEquals(2, map.overlayLayout.views.size());
        assertEquals(0, scannedOnMap(map));
        scan("04D5E6F7");
        // The scan marks one checkpoint without adding or removing markers.
        assertTrue(StartHarness.runUntil(() -> scannedOnMap(map) == 1, WAIT));
        assertEquals(2, map.overlayLayout.views.size());
    }

    @Test
    public void theTourMapOpensWithoutItsPictureWhenTheDownloadedFileIsGone() {
        frm_course_main main = startTour("Gate round");
        // The downloaded picture is deleted before the map opens, while the map's records stay in
        // the database.
        assertTrue(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mPost/SiteData/harbour-plan.png").delete());
        StartHarness.click(main, "…");
        StartHarness.click(main, "Map");
        frm_tour_map map = (frm_tour_map) StartHarness.followTo(frm_tour_map.class);
        // the map is still chosen and its checkpoints listed, with no picture to show
        assertTrue(StartHarness.runUntil(() -> "Harbour plan".equals(map.statusText.getText().toString()), WAIT));
        // No picture is drawn, yet both checkpoints still get markers.
        assertTrue(map.mapView.getDrawable() == null);
        assertEquals(2, map.overlayLayout.views.size());
    }

    /** The checkpoints the map's overlay marks as scanned. */
    static int scannedOnMap(frm_tour_map map) {
        // A checkpoint counts as scanned when its row holder's warning view is visible.
        int scanned = 0;
        for (Object tag : map.overlayLayout.views) {
            if (((app.ui.list.ListRowHolder) ((View) tag).getTag()).warning.getVisibility() == View.VISIBLE) scanned++;
        }
        return scanned;
    }

    @Test
    public void aSiteWithoutAMapOffersNoMapOnTheTour() {
        // The snapshot is changed and restored before sign-on, so the first sync brings down empty
        // map tables.
        JsonObject site = StartHarness.server.getState().snapshot();
        site.getAsJsonObject("tables").add("MapMGE", new JsonArray());
        site.getAsJsonObject("tables").add("MapElementMGE", new JsonArray());
        StartHarness.server.getState().restore(site);
        frm_course_main main = startTour("Gate round");
        StartHarness.click(main, "…");
        // With no map in the site, the button is GONE, not just disabled.
        assertEquals(View.GONE, main.findViewById(R.id.MapButton).getVisibility());
    }

    @Test
    public void aCheckedCheckpointsCommentIsSentWithItsReport() {
        frm_course_main main = startTour("Gate round");
        // Waits for the round's id so the check below is filed under the round.
        serverRound();
        scan("04D5E6F7");
        assertTrue(debug(main), StartHarness.runUntil(() -> state("checkpoints").size() == 1, WAIT));
        String checkId = state("checkpoints").get(0).getAsJsonObject().get("Id").getAsString();
        // the checked row opens; its comment line opens the comment screen
        StartHarness.tap(main.stripList, 0);
        StartHarness.click(main, "Add a comment");
        Activity comment = StartHarness.followTo(frm_stripchecked_comment.class);
        ((EditText) comment.findViewById(R.id.frm_stripchecked_comment_editbox)).setText("Light out at the gate");
        StartHarness.click(comment, "Save");
        assertTrue(StartHarness.runUntil(() -> state("checkpoints").get(0).getAsJsonObject().has("Report"), WAIT));
        assertEquals(checkId, StartHarness.received(233).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertEquals("Light out at the gate",
                state("checkpoints").get(0).getAsJsonObject().getAsJsonObject("Report").get("Comment").getAsString());
        // the report names the check it is about
        JsonObject report = state("checkpoints").get(0).getAsJsonObject().getAsJsonObject("Report");
        assertEquals("04D5E6F7", report.get("StripReference").getAsString());
        // The first checkpoint scanned on the round has rank 1.
        assertEquals(1, report.get("Rank").getAsInt());
        assertTrue(report.toString(), report.has("CheckTime") && !report.get("CheckTime").isJsonNull());
    }

    @Test
    public void anUnknownTagScannedOnATourIsNoStopOfIt() {
        frm_course_main main = startTour("Dock round");
        serverRound();
        scan("04E1E2E3");
        scan("04000BAD");
        assertTrue(debug(main), StartHarness.runUntil(() -> state("checkpoints").size() == 2, WAIT));
        assertEquals("1 / 3", ((TextView) main.findViewById(R.id.Progress)).getText().toString());
    }

    @Test
    public void holdingTheCallMeButtonOnATourSendsACallMeRequest() {
        frm_course_main main = startTour("Gate round");
        // A long press sends the request; no tap or dialog is involved.
        main.findViewById(R.id.AssistButton).performLongClick();
        assertTrue(StartHarness.runUntil(() -> state("externalEvents").size() == 1, WAIT));
        assertEquals("CallMeRequest", state("externalEvents").get(0).getAsJsonObject().get("Name").getAsString());
        assertEquals("user-guard", state("externalEvents").get(0).getAsJsonObject().get("UserID").getAsString());
    }

    @Test
    public void aTourPutOnHoldIsToldToTheServer() {
        frm_course_main main = startTour("Gate round");
        String roundId = serverRound().get("Id").getAsString();
        // Back opens a choice dialog; item 1 puts the tour on hold and closes the screen.
        main.onBackPressed();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(main.isFinishing());
        assertTrue(StartHarness.runUntil(() -> roundById(roundId).has("OnHold"), WAIT));
        assertTrue(roundById(roundId).get("OnHold").getAsBoolean());
        assertTrue(TourManager.isTourOnHold(TourManager.loadCurrentTour()));
    }

    @Test
    public void aHeldTourGoesOnWhereItWasAfterTheAppStartsAgain() {
        frm_course_main main = startTour("Dock round");
        String roundId = serverRound().get("Id").getAsString();
        scan("04E1E2E3");
        assertTrue(StartHarness.runUntil(() -> state("checkpoints").size() == 1, WAIT));
        main.onBackPressed();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(StartHarness.runUntil(() -> roundById(roundId).has("OnHold"), WAIT));

        // the held tour's card on the menu of the app started again opens it where it was
        StartHarness.click(restart(), "Dock round");
        frm_course_main resumed = (frm_course_main) StartHarness.followTo(frm_course_main.class);
        // The one stop scanned before the hold is still counted.
        assertEquals("1 / 3", ((TextView) resumed.findViewById(R.id.Progress)).getText().toString());
        scan("04E1E2E4");
        assertTrue(StartHarness.runUntil(() -> state("checkpoints").size() == 2, WAIT));
        // The scan after resuming goes to the same round, not a new one.
        assertEquals(roundId, state("checkpoints").get(1).getAsJsonObject().get("RoundID").getAsString());
        assertEquals("2 / 3", ((TextView) resumed.findViewById(R.id.Progress)).getText().toString());
        // no longer held, the tour opens by itself at the next start
        restart();
        frm_course_main reopened = (frm_course_main) StartHarness.followTo(frm_course_main.class);
        assertEquals("2 / 3", ((TextView) reopened.findViewById(R.id.Progress)).getText().toString());
    }

    /** The process ends; the launcher starts the app again, the guard still signed on: its menu. */
    static Activity restart() {
        // The process is ended and begun again, and the tour statics are cleared, as a real
        // restart would lose them.
        StartHarness.endProcess();
        StartHarness.freshProcess();
        freshTourManager();
        StartHarness.launch(com.nortedor.mpost.app.mPost.class);
        StartHarness.provideService();
        Activity screen = StartHarness.followNext(WAIT);
        // Follows each screen the app opens until the menu; the sign-on showing up means the
        // restart lost the session. Returns null if no screen opens in time.
        while (screen != null && !(screen instanceof com.nortedor.mpost.ui2.frm_menu)) {
            assertTrue("signed off by the restart", !(screen instanceof com.nortedor.mpost.ui2.frm_signon));
            screen = StartHarness.followNext(WAIT);
        }
        return screen;
    }
}
