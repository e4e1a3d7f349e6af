/*
 * Drives a fire-alarm report through its Photo and Signature fields, each answered on the photo
 * screen with a faked camera picture whose result is handed back to the report by hand. Setup
 * reuses IncidentTest's fresh install, so the camera feature and permission exist before any
 * screen starts. Once the report is closed, the test waits for the report send (command 105) and
 * expects two uploads (104) before it. It then downloads the photo's URL through FileCache and
 * compares the stored file byte for byte with the first upload's content.
 */
package com.nortedor.mpost.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.sync.FileCache;
import app.util.StringUtils;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_media_photo;

/** A report's picture and signature answers, taken on the photo screen and sent with it (a class of its own: its JVM's first photo). */
@RunWith(RobolectricTestRunner.class)
public class EventPictureTest {

    @Before
    public void freshInstall() throws Exception {
        // IncidentTest's setup is used instead of EventReportTest's because it also grants the
        // camera. Unlike EventReportTest, it does not reset ReportManager.current.
        new IncidentTest().freshInstall();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /** The answer's row opened, its Edit opens the photo screen, the camera answers with a picture, and the screen closes with it. */
    static void takeFor(frm_event_main report, String field) throws Exception {
        // EventReportTest.edit taps the field's row and then its Edit button. For a picture field
        // that press asks for the photo screen, which nextOf picks out from other started screens.
        EventReportTest.edit(report, field);
        Intent toPhoto = EventReportTest.nextOf(frm_media_photo.class);
        frm_media_photo photo = (frm_media_photo) StartHarness.launch(toPhoto);
        // takePicture must run before the photo screen is checked, because it answers the camera
        // request that the screen made on launch.
        IncidentTest.takePicture(photo);
        // isFinishing shows the photo screen ended by itself once the picture came back, without a
        // Done press as in the incident test.
        assertTrue(photo.isFinishing());
        // Robolectric does not hand an activity result to the screen that asked for it. Without
        // this call the report never learns of the picture, and the answer stays empty.
        shadowOf(report).receiveResult(toPhoto, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    @Test
    public void aReportsPictureAndSignatureAnswersAreUploadedAndSentWithIt() throws Exception {
        frm_event_main report = EventReportTest.startReport("Fire alarm");
        EventReportTest.answer(report, "Zone", "Pump room");
        takeFor(report, "Photo");
        takeFor(report, "Signature");
        StartHarness.press(report.findViewById(R.id.DoneButton));
        // Item 0 of the completion choice closes the report.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertTrue("no report sent", StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        List<JsonObject> uploads = StartHarness.received(104);
        // One upload per picture answer: the photo and the signature.
        assertEquals(2, uploads.size());
        String picture = null;
        String signature = null;
        for (JsonElement value : EventReportTest.lastReport().getAsJsonArray("Values")) {
            JsonObject answer = value.getAsJsonObject();
            // The photo answer carries its link in PictureURL, but the signature keeps its upload
            // path in StringValue, checked below for the ~/uploads/ prefix.
            if ("field-fire-photo".equals(answer.get("FieldID").getAsString())) picture = answer.get("PictureURL").getAsString();
            if ("field-fire-sign".equals(answer.get("FieldID").getAsString())) signature = answer.get("StringValue").getAsString();
        }
        assertTrue(signature, signature != null && signature.startsWith("~/uploads/"));
        // the picture is served back at its URL, to the app's own download
        assertTrue(FileCache.ensurePostFile(RuntimeEnvironment.getApplication(), picture));
        // uploads.get(0) is taken to be the photo, which was answered first. Argument 3 holds its
        // Base64 content, compared with the file that ensurePostFile wrote under files/mPost,
        // named by StringUtils.fileNameOf.
        assertArrayEquals(Base64.getDecoder().decode(uploads.get(0).getAsJsonArray("Arguments").get(3).getAsString()),
                Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mPost/" + StringUtils.fileNameOf(picture)).toPath()));
    }
}
