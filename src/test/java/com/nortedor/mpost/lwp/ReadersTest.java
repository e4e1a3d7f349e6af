/*
 * Drives the app's hardware readers end to end under Robolectric, feeding each one a fake input
 * and checking that the input reaches the app's result. An NFC badge read on the menu must lead to
 * a sign-on screen for that tag. A Code 128 label in a camera preview frame must pass through the
 * C71 engine screen, the camera screen and the scan screen to the tag identifier, which looks it
 * up on the server. A BLE iBeacon advertisement must appear in the beacon list. Each test starts
 * its own fresh process and server in setUp and ends the process in tearDown, so no state carries
 * between tests.
 */
package com.nortedor.mpost.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.SurfaceHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.barcode2.CameraScanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.barcode.frm_barcode_hardware_c71;
import com.nortedor.mpost.ui2.barcode.frm_barcode_software;
import com.nortedor.mpost.ui2.frm_ibeacon_select;
import com.nortedor.mpost.ui2.frm_signon;
import com.nortedor.mpost.ui2.identifytag.frm_tag_identify;

/** The readers: what the handset's NFC, camera and BLE give reaches the app's result (the speaker-mics and headset: the ptt package). */
@RunWith(RobolectricTestRunner.class)
public class ReadersTest {

    /**
     * One shared timeout from the harness, used by every polling wait below.
     */
    static final long WAIT = StartHarness.WAIT;

    @Before
    public void setUp() throws Exception {
        // The process has to be fresh before the server starts, so each test begins from a clean
        // state.
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void tearDown() {
        StartHarness.endProcess();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aUserTagReadByNfcOnTheMenuOffersToSignOnAsThatUser() {
        // The NFC feature and the shadow's hardware flag are set before sign-on, so the menu that
        // sign-on opens finds an NFC adapter.
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        StartHarness.signOnAs("chief", "watch-2");
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        // Dispatching a tag before the menu has entered reader mode would reach no reader, so the
        // test polls until reader mode is on.
        assertTrue("the menu reads tags", StartHarness.runUntil(() -> shadowOf(nfc).isInReaderMode(), WAIT));
        // the guard's badge (seed tag 04A1B2C3), an NFC-A tag
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}),
                ClassParameter.from(int[].class, new int[] {1}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 1L));
        // The mock tag carries the four id bytes, one technology entry and a single matching
        // extras bundle, because the technology and extras arrays are parallel.
        shadowOf(nfc).dispatchTagDiscovered(tag);
        // The offer dialog is identified by its translated title, so other dialogs shown on the
        // menu are ignored.
        String offerTitle = app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_change_user_title);
        assertTrue("the switch is offered", StartHarness.runUntil(() -> ShadowAlertDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && offerTitle.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))), WAIT));
        // This runs the same filter as the wait above, now only to fetch the dialog, which the
        // wait has shown to exist.
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && offerTitle.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).findFirst().get();
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Intents are taken in start order; if no sign-on screen turns up before the wait ends,
        // next becomes null and the assertion below fails.
        Intent next = StartHarness.nextStarted(WAIT);
        // screens the menu opened by itself before (e.g. a certified message) aside
        while (next != null && !frm_signon.class.getName().equals(next.getComponent().getClassName())) next = StartHarness.nextStarted(WAIT);
        assertNotNull("sign-on as the tag's user", next);
        // The extra is the tag id written as uppercase hex, so the bytes 04 A1 B2 C3 become
        // "04A1B2C3".
        assertEquals("04A1B2C3", next.getStringExtra("AutoLogTagID"));
    }

    @Test
    public void aBarcodeSeenByTheFallbackCameraIsLookedUpAsALostTag() throws Exception {
        // the handset's back camera, and the user's leave to use it
        shadowOf(app()).grantPermissions(android.Manifest.permission.CAMERA);
        // Registers one back-facing camera at index 0 so that the camera screen has a camera to
        // open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // a Chainway C71, whose scan engine's screen hands each scan on to the camera
        ShadowBuild.setManufacturer("Chainway");
        ShadowBuild.setModel("C71");
        ShadowBuild.setDevice("c71");
        Activity menu = StartHarness.signOnAndSettle();
        StartHarness.click(menu, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_leftdrawer_tag_identifier));
        Activity identify = StartHarness.followTo(frm_tag_identify.class);
        StartHarness.click(identify, "Scan a code");
        Intent toScan = StartHarness.nextStarted(WAIT);
        Activity scan = StartHarness.launch(toScan);
        Intent toEngine = StartHarness.nextStarted(WAIT);
        Activity engine = StartHarness.launch(toEngine);
        // The engine screen has to have finished straight away, leaving a result that hands the
        // scan on to the camera.
        assertTrue(String.valueOf(engine), engine instanceof frm_barcode_hardware_c71 && engine.isFinishing());
        // Robolectric does not deliver activity results by itself, so the engine's code and intent
        // are passed back to the scan screen by hand, and that screen then starts the camera
        // screen.
        shadowOf(scan).receiveResult(toEngine, shadowOf(engine).getResultCode(), shadowOf(engine).getResultIntent());
        Intent toCamera = StartHarness.nextStarted(WAIT);
        frm_barcode_software camera = (frm_barcode_software) StartHarness.launch(toCamera);
        CameraScanner scanner = camera.cameraHelper;
        // Waits until the camera is open and the preview view has a width, because surface
        // callbacks before layout would have nothing to draw into.
        assertTrue("the preview is laid out", StartHarness.runUntil(() -> scanner.camera != null && scanner.surfaceView.getWidth() > 0, WAIT));
        // the system creates the preview's surface
        for (SurfaceHolder.Callback callback : shadowOf(scanner.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            // The fake surface holder does not invoke its callbacks itself, so each registered
            // callback is told here that the surface exists.
            callback.surfaceCreated(scanner.surfaceHolder);
        }
        assertTrue("the preview runs", StartHarness.runUntil(() -> scanner.decodeController != null, WAIT));
        // the camera's preview frames (640x480, NV21: the grey plane first) show a tag's Code 128 label
        BitMatrix code = new Code128Writer().encode("04D5E6F7", BarcodeFormat.CODE_128, 300, 80);
        // The frame is 640*480*3/2 = 460800 bytes: the 307200-byte grey plane followed by the
        // colour planes. Every byte starts at a light 200.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 200);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Dark bars (40) are drawn into the grey plane at rows 200 to 279 and columns 170
                // to 469, fully inside the 640x480 image.
                if (code.get(x, y)) frame[(200 + y) * 640 + 170 + x] = 40;
            }
        }
        assertTrue("the code is read", StartHarness.runUntil(() -> {
            // The same frame is fed again on every poll until the decoder accepts it and the
            // camera screen finishes.
            shadowOf(scanner.camera).invokePreviewCallback(frame);
            return camera.isFinishing();
        }, WAIT));
        // the value goes back through the scan screen to the tag identifier, which asks the server
        shadowOf(scan).receiveResult(toCamera, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Once the camera's value comes back, the scan screen has to finish, so that its result
        // can go on to the tag identifier.
        assertTrue(scan.isFinishing());
        shadowOf(identify).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // One list item shows that the server's answer to the lookup has arrived.
        assertTrue(StartHarness.runUntil(() -> ((frm_tag_identify) identify).tagAdapter.getItemCount() == 1, WAIT));
        // The scanned value has to be the first argument of the first call that
        // StartHarness.received(331) returns.
        assertEquals("04D5E6F7", StartHarness.received(331).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertTrue(StartHarness.visibleTexts(identify).contains("Gate post"));
    }

    @Test
    public void aBeaconHeardByBluetoothIsListedForChoice() {
        // Location and the Android 12 Bluetooth permissions are granted up front, so the screen's
        // scan is not stopped by a permission request.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is switched on before the screen opens, so its scanner is available when the
        // screen starts scanning.
        adapter.enable();
        Activity select = StartHarness.launch(frm_ibeacon_select.class);
        // Polls until the screen has registered a scan callback, which is the only way the test
        // can deliver results.
        assertTrue("a BLE scan runs", StartHarness.runUntil(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(), WAIT));
        // Only the first registered callback receives the fake result.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // an iBeacon advertisement: Apple's company id, type 0x02 0x15, UUID, major 7, minor 42, power
        byte[] ad = new byte[27];
        // The bytes not set explicitly stay zero by Java's array default.
        ad[0] = 26;
        ad[1] = (byte) 0xFF;
        ad[2] = 0x4C;
        ad[4] = 0x02;
        ad[5] = 0x15;
        for (int i = 0; i < 16; i++) ad[6 + i] = (byte) (0x10 + i);
        ad[23] = 7;
        ad[25] = 42;
        ad[26] = (byte) 0xC5;
        // parseFromBytes is not public API, so it is called through reflection to build a real
        // ScanRecord from the raw advertisement.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, ad));
        // The result gives the device address, the parsed record, an RSSI of -60 and a timestamp
        // in nanoseconds.
        callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:2A"), record, -60, System.nanoTime()));
        assertTrue("the beacon is listed " + StartHarness.visibleTexts(select),
                StartHarness.runUntil(() -> StartHarness.visibleTexts(select).contains("C0:FF:EE:00:00:2A"), WAIT));
    }
}
