package com.nortedor.mpost.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sync.TranslationManager;
import app.util.ServiceLocator;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_add_tag;
import com.nortedor.mpost.ui2.frm_add_tour;
import com.nortedor.mpost.ui2.frm_ibeacon_select;
import com.nortedor.mpost.ui2.frm_tag_scan;
import com.nortedor.mpost.ui2.identifytag.frm_tag_identify;

/**
 * Tags and tour creation: the drawer's add tour, add tag and tag identifier entries, the
 * beacon picker and the tag wait screen, each from the guard's menu to what reaches the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * Shares the harness's timeout, so every runUntil here waits as long as the start and tour
     * tests do.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * The order matters: the process is reset and TourManager's statics are cleared before the
     * server starts, so no tour left by an earlier test can be picked up by this one's sign-on.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        TourTest.freshTourManager();
        StartHarness.startServer();
    }

    /**
     * Pairs with freshProcess in freshInstall, so each test leaves the shared JVM as it found it.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /** Signed on as the guard, the drawer's entry with this word opens its screen. */
    static Activity fromDrawer(int word, Class<? extends Activity> screen) {
        // the entries follow the session's rights: once its loads are in, the menu shows them (at the latest on
        // its next refresh, as on its resume)
        Activity menu = StartHarness.signOnAndSettle();
        // The drawer shows translated words, so the entry is looked up by the text of its id, not
        // by a fixed string.
        String text = TranslationManager.getTranslation(word);
        // Polls the menu's whole view tree until the word shows or WAIT runs out; the entries
        // appear only once the session's rights are loaded.
        assertTrue("no drawer entry " + text, StartHarness.runUntil(() -> StartHarness.find(menu.getWindow().getDecorView(), text) != null, WAIT));
        StartHarness.click(menu, text);
        // Returns the screen of the given class that the click started, or fails the caller's
        // instanceof check if another one opened.
        return StartHarness.followTo(screen);
    }

    static JsonObject courseNamed(String name) {
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("CourseMGE")) {
            if (name.equals(e.getAsJsonObject().get("Name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aTourMadeOfScannedStopsIsCreatedOnTheServer() {
        Activity screen = fromDrawer(app.ids.StringIds.mpost_menu_leftdrawer_addtour, frm_add_tour.class);
        assertTrue(String.valueOf(screen), screen instanceof frm_add_tour);
        TourTest.scan("04E1E2E3");
        // A whitespace-only scan, sent between two real ones so that it has to be skipped in the
        // middle of the list.
        TourTest.scan("   ");
        TourTest.scan("04D5E6F8");
        // a whitespace-only id is no stop
        assertEquals(2, ((frm_add_tour) screen).tourData.stops.size());
        ((EditText) screen.findViewById(R.id.appfrm_add_tour_input_title)).setText("Quay round");
        StartHarness.click(screen, "Save");
        assertTrue(screen.isFinishing());
        assertTrue("the course never reached the stand-in", StartHarness.runUntil(() -> courseNamed("Quay round") != null, WAIT));
        JsonObject created = courseNamed("Quay round");
        // Stops keep scan order: index 0 is the first tag scanned. Its Name is never typed here,
        // so it is the name the site's data gives that tag.
        assertEquals("04E1E2E3", created.getAsJsonArray("Strips").get(0).getAsJsonObject().get("Reference").getAsString());
        assertEquals("Dock crane", created.getAsJsonArray("Strips").get(0).getAsJsonObject().get("Name").getAsString());
        assertEquals("04D5E6F8", created.getAsJsonArray("Strips").get(1).getAsJsonObject().get("Reference").getAsString());
    }

    @Test
    public void aTourNameTypedAfterTheHandsetTurnedIsKeptWhenItTurnsAgain() {
        StartHarness.signOnAndSettle();
        // Built by hand rather than from the drawer, so the test holds the controller and can
        // recreate the screen as a turn would.
        org.robolectric.android.controller.ActivityController<frm_add_tour> turned = org.robolectric.Robolectric
                .buildActivity(frm_add_tour.class, new Intent(RuntimeEnvironment.getApplication(), frm_add_tour.class)).setup();
        try {
            // The first turn comes before any typing, so the text goes into the recreated screen's
            // field; the second turn checks that this field's text survives.
            turned.recreate();
            turned.get().tourNameInput.setText("Quay round");
            turned.recreate();
            assertEquals("Quay round", turned.get().tourNameInput.getText().toString());
        } finally {
            // Tears the controller down even when an assertion fails, so the screen is not left
            // running into endProcess.
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void aScannedTagIsAddedToTheSite() {
        Activity screen = fromDrawer(app.ids.StringIds.mpost_menu_leftdrawer_addtag, frm_add_tag.class);
        assertTrue(String.valueOf(screen), screen instanceof frm_add_tag);
        TourTest.scan("04F0F1F2");
        assertEquals("04F0F1F2", ((TextView) screen.findViewById(R.id.appfrm_add_tag_label1)).getText().toString());
        StartHarness.click(screen, "Add the tag");
        assertTrue(StartHarness.runUntil(() -> ((frm_add_tag) screen).addTask == null, WAIT));
        assertEquals(1, StartHarness.received(28).size());
        com.google.gson.JsonArray siteTags = StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("SiteTagMGE");
        // The newest row is the last one, so the test does not rely on which tags the seed already
        // holds.
        JsonObject tag = siteTags.get(siteTags.size() - 1).getAsJsonObject();
        assertEquals("04F0F1F2", tag.get("Reference").getAsString());
        // NFC because the tag came from a scan; the beacon test below gets BLE for a picked
        // beacon.
        assertEquals("NFC", tag.get("Type").getAsString());
        assertEquals("gr-gate", tag.get("GuardroomID").getAsString());
        // done: the screen is ready for the next tag, with no error
        assertEquals(0, ((frm_add_tag) screen).stripError);
        assertEquals(null, ((frm_add_tag) screen).stripReference);
    }

    @Test
    public void aTagBeingAddedWhenTheHandsetTurnsIsAddedOnTheTurnedScreen() {
        StartHarness.signOnAndSettle();
        org.robolectric.android.controller.ActivityController<frm_add_tag> turned = org.robolectric.Robolectric
                .buildActivity(frm_add_tag.class, new Intent(RuntimeEnvironment.getApplication(), frm_add_tag.class)).setup();
        try {
            TourTest.scan("04F0F1F2");
            // The add is started and the screen recreated while it runs; turned.get() afterwards
            // is the new instance, which must see the add finish.
            StartHarness.click(turned.get(), "Add the tag");
            turned.recreate();
            assertTrue(StartHarness.runUntil(() -> turned.get().addTask == null, WAIT));
            assertEquals(null, turned.get().stripReference);
        } finally {
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void aLostTagIsIdentifiedByTheServer() {
        Activity screen = fromDrawer(app.ids.StringIds.mpost_menu_leftdrawer_tag_identifier, frm_tag_identify.class);
        assertTrue(String.valueOf(screen), screen instanceof frm_tag_identify);
        TourTest.scan("04D5E6F7");
        assertTrue(StartHarness.runUntil(() -> ((frm_tag_identify) screen).tagAdapter.getItemCount() == 1, WAIT));
        // The scanned id is the request's first argument.
        assertEquals("04D5E6F7", StartHarness.received(331).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        String texts = StartHarness.visibleTexts(screen).toString();
        assertTrue(texts, texts.contains("Gate post"));
    }

    @Test
    public void aBeaconSeenNearbyCanBePickedAsTheTag() {
        // Permissions, the LE feature and an enabled adapter are all set before the screen opens,
        // so the app finds Bluetooth usable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // a handset with Bluetooth LE, turned on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Cleared so that an answer worked out before these shadows were set is not reused.
        ServiceLocator.config.bluetoothAvailable = null;
        Activity addTag = fromDrawer(app.ids.StringIds.mpost_menu_leftdrawer_addtag, frm_add_tag.class);
        StartHarness.click(addTag, "Add a beacon");
        Activity screen = StartHarness.followTo(frm_ibeacon_select.class);
        Intent pick = screen.getIntent();
        // the radio reports a beacon
        ScanResult seen = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C4:7C:8D:6A:11:22"), null, -60, System.nanoTime());
        ServiceLocator.config.scanner.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen);
        ListView beacons = screen.findViewById(R.id.BeaconList);
        assertTrue(StartHarness.runUntil(() -> beacons.getAdapter().getCount() == 1, WAIT));
        assertTrue(StartHarness.visibleTexts(screen).toString(), StartHarness.visibleTexts(screen).contains("C4:7C:8D:6A:11:22"));
        StartHarness.tap(beacons, 0);
        StartHarness.click(screen, "OK");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not carry the picker's result back on its own, so it is delivered to
        // the add-tag screen with the intent that opened the picker.
        shadowOf(addTag).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // The picked address becomes the tag reference with its colons removed: C4:7C:8D:6A:11:22
        // gives C47C8D6A1122.
        assertEquals("C47C8D6A1122", ((frm_add_tag) addTag).stripReference);
        assertEquals("BLE", ((frm_add_tag) addTag).stripTechnology);
        // Android stops the picker once it finished: the scan ends with it
        ((frm_ibeacon_select) screen).onStop();
        assertEquals(null, ServiceLocator.config.scanner);
    }

    @Test
    public void theTagWaitScreenReturnsTheScannedTagAndNotABlankOne() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        Intent wait = new Intent(RuntimeEnvironment.getApplication(), frm_tag_scan.class);
        wait.putExtra("frm_tag_scan.TITLE", "Visitor badge");
        wait.putExtra("frm_tag_scan.SUMMARY", "Scan the visitor's badge");
        Activity screen = StartHarness.launch(wait);
        // A blank scan must leave the wait screen open; only the real id below finishes it, with
        // RESULT_OK and the id in TagID.
        TourTest.scan("  ");
        assertFalse(screen.isFinishing());
        TourTest.scan("04A9B8C7");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("04A9B8C7", shadowOf(screen).getResultIntent().getStringExtra("TagID"));
    }
}
