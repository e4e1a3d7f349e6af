package com.nortedor.mpost.mission;

import static com.nortedor.mpost.mission.WorkTimeTest.app;
import static com.nortedor.mpost.mission.WorkTimeTest.args;
import static com.nortedor.mpost.mission.WorkTimeTest.clickEntry;
import static com.nortedor.mpost.mission.WorkTimeTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_trip_assets;
import com.nortedor.mpost.ui2.frm_trip_checklist;
import com.nortedor.mpost.ui2.frm_trip_job;
import com.nortedor.mpost.ui2.frm_trip_keys;
import com.nortedor.mpost.ui2.frm_trip_main;
import com.nortedor.mpost.ui2.frm_vehicle_report;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model4.CustomListItem;
import app.model4.FleetVehicleReport;
import app.ids.StringIds;
import app.sync.TranslationManager;

import java.time.Duration;
import java.util.Arrays;

/** Vehicle trips of the seed guard, from the main menu's trip card against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    static final long WAIT = StartHarness.WAIT;

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /** Sign-on loads the guard's trip (163, 164); its card on the main menu opens the trip. */
    static Activity openTrip() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        assertEquals(501L, args(164).get(0).getAsLong());
        return openTrip(menu);
    }

    /** The trip's card on the main menu opens the trip. */
    static Activity openTrip(Activity menu) {
        String card = app().getString(R.string.mpost_menu_trip_title) + " (Harbour night run)";
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(menu).contains(card), WAIT));
        clickEntry(menu, card);
        return StartHarness.followTo(frm_trip_main.class);
    }

    /** The checklist's vehicle report row: the guard's mileage, fuel, state and each control point of the template's list, saved. */
    static void reportVehicle(Activity checklist) {
        clickEntry(checklist, app().getString(R.string.mpost_vehicule_report_title));
        frm_vehicle_report report = (frm_vehicle_report) StartHarness.followTo(frm_vehicle_report.class);
        // the interior's mileage line shows its word while empty
        StartHarness.click(report, app().getString(R.string.word_vehicle_report_mileage));
        report.editText.setText("48210");
        StartHarness.click(report, app().getString(R.string.mpost_ok));
        report.report.gasLevel = 3;
        report.report.status = 1;
        assertEquals(2, report.controlPoints.size());
        for (Object point : report.controlPoints) {
            FleetVehicleReport.ReportItem item = new FleetVehicleReport.ReportItem(((CustomListItem) point).key);
            item.intValue = 1;
            report.report.reportItems.put(item.key, item);
        }
        report.updateSaveButtonVisibility();
        StartHarness.press(report.findViewById(R.id.saveReportButton));
    }

    @Test
    public void aTripStartsOnceItsVehicleIsReportedAndItsMaterialsChecked() {
        Activity main = openTrip();
        assertTrue(StartHarness.visibleTexts(main).containsAll(Arrays.asList("Check pier 4", "Lock the ferry shed")));
        StartHarness.click(main, app().getString(R.string.mpost_trip_start));
        Activity check = StartHarness.followTo(frm_trip_checklist.class);
        // the contract's keys and the jobs' assets, each seen and acknowledged
        clickEntry(check, app().getString(R.string.mpost_tripkeys_title));
        Activity keys = StartHarness.followTo(frm_trip_keys.class);
        assertTrue(String.join("\n", StartHarness.visibleTexts(keys)).contains("Pier gate key"));
        StartHarness.click(keys, app().getString(R.string.mpost_ok));
        clickEntry(check, app().getString(R.string.mpost_tripassets_title));
        Activity assets = StartHarness.followTo(frm_trip_assets.class);
        assertTrue(StartHarness.visibleTexts(assets).contains("Gate, fence"));
        StartHarness.click(assets, app().getString(R.string.mpost_ok));
        assertTrue(keys.isFinishing() && assets.isFinishing());
        assertEquals(1, WorkTimeTest.count("SELECT Count(*) FROM Trip WHERE CheckKeysStart=1"));
        reportVehicle(check);
        JsonObject sent = args(172).get(0).getAsJsonObject();
        assertEquals(31L, sent.get("FleetVehicleID").getAsLong());
        assertEquals(501L, sent.get("TripID").getAsLong());
        assertEquals(48210, sent.get("Mileage").getAsInt());
        assertEquals(2, sent.getAsJsonArray("ItemStatuses").size());
        // the server keeps the report with the trip's vehicle
        assertEquals(48210, row("FleetVehicleMGE", "Id", "31").getAsJsonArray("Reports").get(0).getAsJsonObject().get("Mileage").getAsInt());

        // the checklist again, with the vehicle reported: each material answered, then start
        startWithTwoOfThreeMaterials(main);
        JsonArray started = args(166);
        assertEquals(501L, started.get(0).getAsLong());
        assertEquals(31L, started.get(1).getAsLong());
        assertEquals(3, started.get(3).getAsJsonArray().size());
        assertTrue(started.get(3).getAsJsonArray().get(0).getAsJsonObject().get("CheckedAtStartup").getAsBoolean());
        assertTrue(StartHarness.runUntil(() -> row("TripMGE", "Id", "501").has("RealStartDate"), WAIT));
    }

    /** The start checklist of a trip whose vehicle is reported: the torch and radio present, the first aid kit not, then start. */
    static void startWithTwoOfThreeMaterials(Activity main) {
        StartHarness.click(main, app().getString(R.string.mpost_trip_start));
        Activity ready = StartHarness.followTo(frm_trip_checklist.class);
        clickEntry(ready, "Torch", app().getString(R.string.mpost_yes));
        clickEntry(ready, "Radio", app().getString(R.string.mpost_yes));
        clickEntry(ready, "First aid kit", app().getString(R.string.mpost_no));
        StartHarness.press(ready.findViewById(R.id.id_7f080484));
    }

    /** Presses the shown control that shows this word, or the control that holds it; a user can press it only while it is enabled. */
    static void press(View root, String word) {
        View target = StartHarness.find(root, word);
        assertNotNull("no " + word, target);
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        assertTrue(word + " is not enabled", target.isEnabled());
        StartHarness.press(target);
    }

    /** Whether the job's row, as the trip screen shows it, is open: its site's address under a warning strip. */
    static boolean open(Activity main, String job) {
        shadowOf(Looper.getMainLooper()).idle();
        View title = StartHarness.find(main.getWindow().getDecorView(), job);
        return ((View) title.getParent()).findViewById(R.id.vAlarmWarning).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aTripsJobRowOpensOnATapAndClosesOnTheNext() {
        Activity main = openTrip();
        assertTrue(!open(main, "Check pier 4"));
        StartHarness.click(main, "Check pier 4");
        assertTrue(open(main, "Check pier 4"));
        StartHarness.click(main, "Check pier 4");
        assertTrue(!open(main, "Check pier 4"));
    }

    @Test
    public void aTripJobStartedFromItsScreenReachesTheServer() {
        Activity main = openTrip();
        clickEntry(main, "Check pier 4", app().getString(R.string.mpost_tripmain_job_view));
        Activity job = StartHarness.followTo(frm_trip_job.class);
        View screen = job.getWindow().getDecorView();
        // on the way, on site once the confirmation's countdown has run out, then started
        press(screen, app().getString(R.string.word_trip_job_on_the_way));
        press(screen, app().getString(R.string.mpost_tripjob_status_onsite));
        AlertDialog onsite = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(StartHarness.runUntil(() -> onsite.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled(), WAIT));
        press(onsite.getWindow().getDecorView(), TranslationManager.getTranslation(StringIds.mpost_yes));
        assertTrue(StartHarness.runUntil(() -> !onsite.isShowing(), WAIT));
        press(screen, TranslationManager.getTranslation(StringIds.mpost_tripjob_status_start));
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(168).size() == 3, WAIT));
        for (int i = 0; i < 3; i++) {
            JsonArray status = StartHarness.received(168).get(i).getAsJsonArray("Arguments");
            assertEquals(91L, status.get(0).getAsLong());
            assertEquals(i + 1, status.get(2).getAsInt());
        }
        assertTrue(StartHarness.runUntil(() -> row("TripMGE", "Id", "501").getAsJsonArray("Jobs").get(0).getAsJsonObject().get("Status").getAsInt() == 3, WAIT));
    }

    @Test
    public void aStartedTripWithItsJobsDoneEndsAfterItsEndChecklist() {
        // the stand-in's trip with both jobs done
        JsonObject state = StartHarness.server.getState().snapshot();
        JsonObject trip = state.getAsJsonObject("tables").getAsJsonArray("TripMGE").get(0).getAsJsonObject();
        for (JsonElement job : trip.getAsJsonArray("Jobs")) job.getAsJsonObject().addProperty("DoneOccurrenceCount", 1);
        StartHarness.server.getState().restore(state);
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Activity first = openTrip(menu);
        StartHarness.click(first, app().getString(R.string.mpost_trip_start));
        reportVehicle(StartHarness.followTo(frm_trip_checklist.class));
        startWithTwoOfThreeMaterials(first);
        assertTrue(StartHarness.runUntil(() -> row("TripMGE", "Id", "501").has("RealStartDate"), WAIT));
        // no synchronization in between: the start answers are the handset's own
        assertEquals(2, WorkTimeTest.count("SELECT Count(*) FROM TripMaterial WHERE CheckStart=1"));
        Activity main = openTrip(menu);
        StartHarness.click(main, app().getString(R.string.mpost_trip_end));
        Activity check = StartHarness.followTo(frm_trip_checklist.class);
        reportVehicle(check);
        // the vehicle reported again, at the end
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(172).size() == 2, WAIT));
        assertEquals(2, args(172).get(0).getAsJsonObject().get("Reason").getAsInt());
        StartHarness.click(main, app().getString(R.string.mpost_trip_end));
        Activity end = StartHarness.followTo(frm_trip_checklist.class);
        // only the two materials present at the start are asked back
        assertTrue(StartHarness.visibleTexts(end).containsAll(Arrays.asList("Torch", "Radio")));
        assertTrue(!StartHarness.visibleTexts(end).contains("First aid kit"));
        clickEntry(end, "Torch", app().getString(R.string.mpost_yes));
        clickEntry(end, "Radio", app().getString(R.string.mpost_no));
        // both answered and the vehicle reported: the end button shows
        assertTrue(end.findViewById(R.id.id_7f080484).isShown());
        StartHarness.press(end.findViewById(R.id.id_7f080484));
        JsonArray ended = args(167);
        assertEquals(501L, ended.get(0).getAsLong());
        JsonArray materials = ended.get(2).getAsJsonArray();
        assertEquals(2, materials.size());
        assertEquals(61L, materials.get(0).getAsJsonObject().get("Id").getAsLong());
        assertEquals(62L, materials.get(1).getAsJsonObject().get("Id").getAsLong());
        assertTrue(materials.get(0).getAsJsonObject().get("CheckedAtEnd").getAsBoolean());
        assertTrue(!materials.get(1).getAsJsonObject().get("CheckedAtEnd").getAsBoolean());
        assertTrue(StartHarness.runUntil(() -> row("TripMGE", "Id", "501").has("RealEndDate"), WAIT));
        // the ended trip leaves the device: the trip load that follows finds none on the server
        assertTrue(StartHarness.runUntil(() -> WorkTimeTest.count("SELECT Count(*) FROM Trip") == 0, WAIT));
    }
}
