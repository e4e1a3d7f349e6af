/*
 * Covers daily-activity incidents from the DAR menu entry: an incident picked from its list, given
 * a comment and a photo, and saved, or refused while its report is empty. The camera is faked: the
 * capture intent is checked, a small JPEG is written to the path the photo screen chose, and OK is
 * returned. takePicture is also used by EventPictureTest and OpenEventTest. The saved incident is
 * read from command 59, and its photo's upload from command 104.
 */
package com.nortedor.mpost.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonObject;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_darentry_main;
import com.nortedor.mpost.ui2.frm_darentry_select;
import com.nortedor.mpost.ui2.frm_media_photo;
import com.nortedor.mpost.ui2.frm_menu;

/** Daily-activity incidents: chosen from the DAR button, written, with a photo, and sent. */
@RunWith(RobolectricTestRunner.class)
public class IncidentTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The camera feature and permission are set on the shadows before any screen is launched,
        // so the photo screen finds both when it starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    static frm_darentry_main openIncident(String name) {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_buttons_darentries);
        // There is no wait before clickRow, so the DAR list must be filled by the time the screen
        // launches, or the test fails with "no row".
        frm_darentry_select select = (frm_darentry_select) StartHarness.launch(EventReportTest.nextOf(frm_darentry_select.class));
        EventReportTest.clickRow((ListView) select.findViewById(R.id.frm_darentry_select_listview), name);
        return (frm_darentry_main) StartHarness.launch(EventReportTest.nextOf(frm_darentry_main.class));
    }

    /** The camera app's part: writes a picture where the photo screen asked, and answers OK. */
    static void takePicture(frm_media_photo photo) throws Exception {
        // The first intent started must be the image capture. Any other intent started first fails
        // the assertion.
        Intent camera = StartHarness.nextStarted(StartHarness.WAIT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 64 by 48 RGB image with one red pixel is enough to make a valid, non-blank JPEG.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, 0xff0000);
        // The file must exist at the path the screen chose before the OK result is delivered,
        // because the screen reads it when handling the result.
        ImageIO.write(image, "jpg", new File(photo.pictureFilename));
        // The result carries no data, since the picture is already in the file.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void anIncidentWithItsCommentAndPhotoReachesTheServer() throws Exception {
        frm_darentry_main incident = openIncident("Door left open");
        ((EditText) incident.findViewById(R.id.frm_darentry_main_input)).setText("Back door of the dock office");

        StartHarness.click(incident, "Photos");
        Intent toPhoto = EventReportTest.nextOf(frm_media_photo.class);
        frm_media_photo photo = (frm_media_photo) StartHarness.launch(toPhoto);
        takePicture(photo);
        // Here the photo screen ends only on Done. Its result goes to the incident by hand on the
        // next line.
        StartHarness.click(photo, "Done");
        assertTrue(photo.isFinishing());
        shadowOf(incident).receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());

        StartHarness.click(incident, "Save");
        // Save ends the incident screen at once, and the send is then awaited.
        assertTrue(incident.isFinishing());
        assertTrue("no incident sent", StartHarness.runUntil(() -> !StartHarness.received(59).isEmpty(), StartHarness.WAIT));
        JsonObject sent = StartHarness.received(59).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("incident-door", sent.get("RoundIncidentID").getAsString());
        assertEquals("Back door of the dock office", sent.get("Comment").getAsString());
        // the photo went first (104) and the incident carries the URL the server gave it
        List<JsonObject> uploads = StartHarness.received(104);
        // One upload, for the one photo.
        assertEquals(1, uploads.size());
        // the stand-in serves the photo back at that URL, to the app's own download
        String url = sent.get("PictureUrl").getAsString();
        assertTrue(app.sync.FileCache.ensurePostFile(RuntimeEnvironment.getApplication(), url));
        // Argument 3 of the upload is the picture's Base64 content, compared with the file that
        // ensurePostFile wrote under files/mPost.
        org.junit.Assert.assertArrayEquals(java.util.Base64.getDecoder().decode(uploads.get(0).getAsJsonArray("Arguments").get(3).getAsString()),
                java.nio.file.Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mPost/" + app.util.StringUtils.fileNameOf(url)).toPath()));
    }

    @Test
    public void anIncidentThatNeedsAReportIsNotSavedEmpty() {
        frm_darentry_main incident = openIncident("Door left open");
        StartHarness.click(incident, "Save");
        // Idling lets the Save press show its dialog. The incident stays open and no command 59 is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(incident.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(StartHarness.received(59).isEmpty());
    }
}
