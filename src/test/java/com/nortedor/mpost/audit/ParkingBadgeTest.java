/*
 * Robolectric tests of the parking screens (plate lookup, violations, adding vehicles, scanned
 * tags) and of the badge check, each reached from the menu drawer by the seed guard after a fresh
 * process and server start. Tests that need data the seed lacks add server rows before signing on.
 * Results are checked on screen texts, toasts, started intents, the device database and the calls
 * the server recorded under each number. openFromDrawer and texts also serve AuditFieldCheckTest.
 */
package com.nortedor.mpost.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_parkingvehicle_add;
import com.nortedor.mpost.ui2.frm_parkingvehicle_select;
import com.nortedor.mpost.ui2.frm_parkingvehicle_violation;
import com.nortedor.mpost.ui2.frm_parkingvehicle_status;
import com.nortedor.mpost.ui2.badgecheck.frm_badge_check;

/** Parking and badge check as the seed guard meets them from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ParkingBadgeTest {

    /**
     * Timeout passed to most runUntil polls here; the short fixed waits below use their own
     * values.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Runs before each test: a fresh process first, then the fake server started on seed data.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * Ends the process after each test so its screens and state do not reach the next one.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Clicks the drawer entry with this caption and starts the screen of this class it asks for;
     * while the sign-on's rights are still on their way, the menu is refreshed as on its resume.
     */
    static Activity openFromDrawer(Activity menu, int caption, Class<? extends Activity> screen) {
        // The caption is resolved from the app's resources, the same text the drawer row shows.
        String text = RuntimeEnvironment.getApplication().getString(caption);
        ListView drawer = ((frm_menu) menu).drawerList;
        // A one-element array, because the lambda may only capture effectively final locals but
        // must report the index it found.
        int[] entry = {-1};
        StartHarness.runUntil(() -> {
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                View row = drawer.getAdapter().getView(i, null, drawer);
                // A text must equal one of the row's texts exactly; if several rows match, the
                // last one wins.
                if (texts(row).contains(text)) entry[0] = i;
            }
            if (entry[0] < 0) ((frm_menu) menu).refreshMainMenu();
            return entry[0] >= 0;
        }, WAIT);
        // runUntil's own result is not used; this check fails with the menu's visible texts when
        // the entry never appeared.
        if (entry[0] < 0) throw new AssertionError("no drawer entry " + text + " in " + StartHarness.visibleTexts(menu));
        StartHarness.tap(drawer, entry[0]);
        return StartHarness.followTo(screen);
    }

    static java.util.List<String> texts(View view) {
        // The walk is depth first, with a view's own text before its children's. Buttons and edit
        // fields count too, as they are TextViews. A view that is neither yields an empty list.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) out.add(String.valueOf(((android.widget.TextView) view).getText()));
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void aTypedPlateShowsTheSyncedVehicleWithItsViolations() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Activity select = openFromDrawer(menu, R.string.mpost_menu_leftdrawer_parking_main, frm_parkingvehicle_select.class);
        ((EditText) select.findViewById(R.id.frm_parkingvehicle_select_plateinput)).setText("ab-123-cd");
        StartHarness.click(select, "Show the vehicle");
        // The started intent is checked before the screen is launched, so the test can read the
        // VehicleID passed along.
        Intent next = StartHarness.nextStarted(WAIT);
        assertEquals(frm_parkingvehicle_status.class.getName(), next.getComponent().getClassName());
        assertEquals(501L, next.getLongExtra("VehicleID", 0));
        Activity status = StartHarness.launch(next);
        String shown = String.join("\n", StartHarness.visibleTexts(status));
        assertTrue(shown, shown.contains("AB-123-CD"));
        assertTrue(shown, shown.contains("Blocked exit"));
        // Showing the vehicle also caused call 182 to the server.
        assertFalse(StartHarness.received(182).isEmpty());
    }

    @Test
    public void aViolationChosenByTypeIsSentWithTheRulesSanction() {
        Activity violation = recordViolation(StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD), "XY-987-ZT", "Disabled bay");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(185).isEmpty(), WAIT));
        com.google.gson.JsonObject sent = StartHarness.received(185).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals(502L, sent.get("VehicleID").getAsLong());
        // The chosen type and the sanction its rule gives travel as ids.
        assertEquals(8L, sent.get("ViolationTypeID").getAsLong());
        assertEquals(5L, sent.get("ViolationSanctionID").getAsLong());
        // the server's id is kept for the violation stored on the device
        assertTrue(StartHarness.runUntil(() -> app.db.DatabaseManager.countRecords(violation, app.model4.ParkingViolation.class, "Id=602", null) == 1, WAIT));
    }

    /**
     * From the parking screen, a violation of the vehicle with this plate, of the type the picker
     * lists under this name (the types under their category), saved.
     */
    static Activity recordViolation(Activity menu, String plate, String type) {
        // The plate is typed on the parking screen before "Record a violation", which opens the
        // violation screen for that plate.
        Activity select = openFromDrawer(menu, R.string.mpost_menu_leftdrawer_parking_main, frm_parkingvehicle_select.class);
        ((EditText) select.findViewById(R.id.frm_parkingvehicle_select_plateinput)).setText(plate);
        StartHarness.click(select, "Record a violation");
        Activity violation = StartHarness.followTo(frm_parkingvehicle_violation.class);
        StartHarness.click(violation, "Violation type");
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ListView types = picker.getListView();
        int position = -1;
        // The type must equal one of a row's texts exactly; the last match in the picker is
        // clicked.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (texts(types.getAdapter().getView(i, null, types)).contains(type)) position = i;
        }
        assertTrue("no type " + type + " offered", position >= 0);
        org.robolectric.Shadows.shadowOf(picker).clickOnItem(position);
        // The save is only started; callers wait for the send themselves.
        StartHarness.click(violation, "Save the violation");
        return violation;
    }

    @Test
    public void aViolationTypeAndItsRuleAddedOnTheServerReachTheApp() {
        // a fire lane under Safety, whose rule clamps the wheel
        StartHarness.server.getState().addRow("ParkingViolationTypeMGE", com.google.gson.JsonParser.parseString("{\"Id\": 9, \"Name\": \"Fire lane\","
                + " \"Category\": \"Safety\", \"Description\": \"Parked in the fire lane\", \"ParkingViolationTypeGroupID\": 2,"
                + " \"StateDate\": \"2026-01-06T08:00:00Z\", \"Active\": true}").getAsJsonObject());
        // A rule for type 9 that gives sanction 5 for occurrence counts from 1 to 99. Like the
        // type, it is added before signing on.
        StartHarness.server.getState().addRow("ParkingViolationRuleMGE", com.google.gson.JsonParser.parseString("{\"Id\": 13,"
                + " \"ParkingViolationTypeID\": 9, \"ParkingViolationSanctionID\": 5, \"MinOccurrences\": 1, \"MaxOccurrences\": 99,"
                + " \"StateDate\": \"2026-01-06T08:00:00Z\", \"Active\": true}").getAsJsonObject());
        recordViolation(StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD), "XY-987-ZT", "Fire lane");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(185).isEmpty(), WAIT));
        com.google.gson.JsonObject sent = StartHarness.received(185).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals(9L, sent.get("ViolationTypeID").getAsLong());
        assertEquals(5L, sent.get("ViolationSanctionID").getAsLong());
    }

    @Test
    public void aViolationRepeatedWithinTheGroupsDaysCountsTheFirstAndItsRuleOpensAReport() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // a disabled bay: sanctioned by its rule, no report
        recordViolation(menu, "AB-123-CD", "Disabled bay");
        // The first violation must be stored under the server's id before the second is recorded,
        // so the second's count includes it.
        assertTrue(StartHarness.runUntil(() -> app.db.DatabaseManager.countRecords(menu, app.model4.ParkingViolation.class, "Id=602", null) == 1, WAIT));
        // then a blocked exit, the second of the group within its 30 days: the rule for two to five asks for the fire alarm report
        recordViolation(menu, "AB-123-CD", "Blocked exit");
        // The matching rule opens a report screen right after the save.
        Activity report = StartHarness.followTo(com.nortedor.mpost.ui2.frm_event_main.class);
        assertTrue(String.join("\n", StartHarness.visibleTexts(report)).contains("Fire alarm"));
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(185).size() == 2, WAIT));
        com.google.gson.JsonObject sent = StartHarness.received(185).get(1).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals(7L, sent.get("ViolationTypeID").getAsLong());
        // The second violation is sent with a considered count of 2.
        assertEquals(2, sent.get("ConsideredCount").getAsInt());
        // the report, saved, reaches the server
        // the report's own OK (a field's row may show one too)
        StartHarness.press(report.findViewById(R.id.DoneButton));
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), WAIT));
    }

    @Test
    public void anAddedVehicleIsSentAndStoredUnderTheServersId() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        frm_parkingvehicle_select select = (frm_parkingvehicle_select) openFromDrawer(menu, R.string.mpost_menu_leftdrawer_parking_main, frm_parkingvehicle_select.class);
        select.plateInput.setText("gh-555-jk");
        // Pressing this icon shows a choice dialog; the button in its row opens the add screen for
        // the typed plate.
        StartHarness.press(select.timerIcon);
        android.app.AlertDialog choice = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        choice.findViewById(R.id.frm_main_popup_audiorow).findViewById(R.id.button_icon).performClick();
        Activity add = StartHarness.followTo(frm_parkingvehicle_add.class);
        ((EditText) add.findViewById(R.id.animalNumberEdit2)).setText("Peugeot");
        ((EditText) add.findViewById(R.id.animalNumberEdit3)).setText("208");
        ((EditText) add.findViewById(R.id.animalNumberEdit4)).setText("Red");
        StartHarness.click(add, "Add the vehicle");
        assertTrue(add.isFinishing());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(184).isEmpty(), WAIT));
        com.google.gson.JsonObject sent = StartHarness.received(184).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        // The plate is sent in upper case.
        assertEquals("GH-555-JK", sent.get("LicensePlate").getAsString());
        assertEquals("Peugeot", sent.get("Make").getAsString());
        // The vehicle is stored on the device under the server's id 503.
        assertTrue(StartHarness.runUntil(() -> app.db.DatabaseManager.countRecords(add, app.model4.ParkingVehicle.class, "Id=503", null) == 1, WAIT));
    }

    @Test
    public void enterOnAKeyboardAddsTheVehicleWithoutSayingItExists() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        frm_parkingvehicle_select select = (frm_parkingvehicle_select) openFromDrawer(menu, R.string.mpost_menu_leftdrawer_parking_main, frm_parkingvehicle_select.class);
        select.plateInput.setText("gh-555-jk");
        StartHarness.press(select.timerIcon);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).findViewById(R.id.frm_main_popup_audiorow).findViewById(R.id.button_icon).performClick();
        Activity add = StartHarness.followTo(frm_parkingvehicle_add.class);
        EditText color = add.findViewById(R.id.animalNumberEdit4);
        // Enter is sent as a key down and key up pair on the last field, as a hardware keyboard
        // would send it.
        color.onKeyDown(android.view.KeyEvent.KEYCODE_ENTER, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        color.onKeyUp(android.view.KeyEvent.KEYCODE_ENTER, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        assertTrue(add.isFinishing());
        // No toast at all was shown while adding.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedBadgeShowsItsHolderFromTheServer() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Activity check = openFromDrawer(menu, R.string.mpost_menu_leftdrawer_badge_check, frm_badge_check.class);
        android.os.Bundle scan = new android.os.Bundle();
        // The badge number goes under the extra key the broadcast carries, and the broadcast is
        // sent from the check screen.
        scan.putString("NFCManager.ExtraBadgeNumber", "B-1001");
        app.util.StringUtils.sendBroadcast(check, "Broadcast.BADGE_DISCOVERED", scan);
        assertTrue(StartHarness.runUntil(() -> String.join("\n", StartHarness.visibleTexts(check)).contains("Dora Driver"), WAIT));
        // One lookup call (279) for the screen's own scan.
        assertEquals(1, StartHarness.received(279).size());
        // the menu behind heard the badge too: the check it opens on it looks the badge up at once
        Activity fromMenu = StartHarness.followTo(frm_badge_check.class);
        assertEquals("B-1001", fromMenu.getIntent().getStringExtra("ScannedBadgeNumber"));
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(fromMenu).contains("Dora Driver"), WAIT));
        // The screen the menu opened makes a second lookup.
        assertEquals(2, StartHarness.received(279).size());
    }

    @Test
    public void anUnknownPlateIsToldAndItsViolationSendsTheVehicleFirst() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Activity select = openFromDrawer(menu, R.string.mpost_menu_leftdrawer_parking_main, frm_parkingvehicle_select.class);
        ((EditText) select.findViewById(R.id.frm_parkingvehicle_select_plateinput)).setText("qr-111-st");
        // no vehicle of that plate on the device: the guard is told and stays on the screen
        StartHarness.click(select, "Show the vehicle");
        // The toast text is the app's own translation for an unknown vehicle.
        assertEquals(app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_parkingvehicle_select_unknown_vehicle),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Every intent started so far is drained, and none may be the status screen.
        for (Intent next; (next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName(), next.getComponent().getClassName().equals(frm_parkingvehicle_status.class.getName()));
        }
        // a violation of that plate: the vehicle goes to the server (184), then the violation under the server's id (185)
        StartHarness.click(select, "Record a violation");
        Activity violation = StartHarness.followTo(frm_parkingvehicle_violation.class);
        StartHarness.click(violation, "Violation type");
        // The second type in the picker is chosen.
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        StartHarness.click(violation, "Save the violation");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(185).isEmpty(), WAIT));
        // The vehicle's plate goes out upper-cased in call 184, and the violation then names the
        // id 503 that the server gave the vehicle.
        assertEquals("QR-111-ST", StartHarness.received(184).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("LicensePlate").getAsString());
        assertEquals(503L, StartHarness.received(185).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject().get("VehicleID").getAsLong());
    }

    @Test
    public void aScannedTagOpensTheVehicleOfItsViolationAndAnUnknownTagIsTold() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        frm_parkingvehicle_select select = (frm_parkingvehicle_select) openFromDrawer(menu, R.string.mpost_menu_leftdrawer_parking_main, frm_parkingvehicle_select.class);
        StartHarness.scanTag("PK-0000");
        // A condition that never holds turns runUntil into a plain 200 ms wait, so the unknown
        // tag's toast has time to appear.
        StartHarness.runUntil(() -> false, 200);
        assertEquals(app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_parkingvehicle_select_unknown_tag),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the tag linked to a synced violation: its vehicle's status opens
        StartHarness.scanTag("PK-7781");
        Activity status = StartHarness.followTo(frm_parkingvehicle_status.class);
        // The parking screen's plate field takes the plate of the violation's vehicle.
        assertEquals("AB-123-CD", select.plateInput.getText().toString());
        String shown = String.join("\n", StartHarness.visibleTexts(status));
        assertTrue(shown, shown.contains("AB-123-CD") && shown.contains("Disabled bay"));
    }

    static void scanBadge(Activity check, String number) {
        // The same broadcast that aRefusedBadgeAndAnUnknownOne… relies on, reused for several
        // scans.
        android.os.Bundle scan = new android.os.Bundle();
        scan.putString("NFCManager.ExtraBadgeNumber", number);
        app.util.StringUtils.sendBroadcast(check, "Broadcast.BADGE_DISCOVERED", scan);
    }

    @Test
    public void aRefusedBadgeAndAnUnknownOneAreToldAndTheNextScanWaitsForCheckAnother() {
        Activity menu = StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Activity check = openFromDrawer(menu, R.string.mpost_menu_leftdrawer_badge_check, frm_badge_check.class);
        scanBadge(check, "B-1002");
        String refused = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_badgecheck_badge_invalid);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(check).contains(refused), WAIT));
        assertTrue(StartHarness.visibleTexts(check).contains("Eli Ex"));
        // with a result shown, a badge scanned is not looked up until the guard asks to check another
        scanBadge(check, "B-9999");
        // A fixed 500 ms wait, long enough for a lookup to have been made if the scan had been
        // taken.
        StartHarness.runUntil(() -> false, 500);
        assertEquals(1, StartHarness.received(279).size());
        StartHarness.click(check, "Check another badge");
        // "Check another badge" clears the shown result, so the next scan is looked up.
        assertFalse(StartHarness.visibleTexts(check).contains("Eli Ex"));
        scanBadge(check, "B-9999");
        String unknown = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_badgecheck_badge_unknown);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(check).contains(unknown), WAIT));
        java.util.List<String> shown = StartHarness.visibleTexts(check);
        assertTrue(shown.toString(), shown.contains("B-9999") && shown.contains(app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_badgecheck_unknown)));
        // Only two lookups in all: the refused badge and the second scan of the unknown one.
        assertEquals(2, StartHarness.received(279).size());
    }
}
