/*
 * Checks that an incident's video is uploaded to an S3 bucket served by the test harness and read
 * back from it. It also checks that a stored video's download still shows after the player is
 * backgrounded or recreated. The S3 server starts once per class. Before each test, the setup
 * starts a fresh process, clears the static storage token by reflection, starts the app server,
 * and grants camera support plus camera and audio permissions. The first test walks the incident
 * screens and feeds a generated clip through the camera result. It compares the bucket object with
 * the clip, then points a pending report at the same key and plays it back.
 */
package com.nortedor.mpost.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.sync.ReportManager;

import standin.S3StandIn;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui.CustomVideoCaptureActivity;
import com.nortedor.mpost.ui2.frm_darentry_main;
import com.nortedor.mpost.ui2.frm_darentry_select;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_media_video;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_pending_events;

/** Videos go to the S3 store (the S3 stand-in, stubs/server/java/standin/S3StandIn) and are read back from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    static S3StandIn s3;

    /** The S3 stand-in (stubs/server/java/standin/S3StandIn) that the harness points the app at. */
    @BeforeClass
    public static void startS3() throws Exception {
        s3 = StartHarness.startS3Server();
    }

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        ReportManager.current = null;
        // a new process holds no storage token yet
        java.lang.reflect.Field token = com.nortedor.mpost.aws.AWSManager.class.getDeclaredField("m_token");
        token.setAccessible(true);
        // A null target is allowed because the field is static; the value is set to null so no
        // token from an earlier test is reused.
        token.set(null, null);
        StartHarness.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // The shadowed package manager reports a camera, and the app holds the camera and
        // microphone permissions before any screen checks for them.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    @Test
    public void anIncidentsVideoReachesTheS3StoreAndPlaysBackInAReport() throws Exception {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_buttons_darentries);
        frm_darentry_select select = (frm_darentry_select) StartHarness.launch(EventReportTest.nextOf(frm_darentry_select.class));
        // The row is found by its visible text, so the seed data must hold an incident type named
        // Light out.
        EventReportTest.clickRow((android.widget.ListView) select.findViewById(R.id.frm_darentry_select_listview), "Light out");
        frm_darentry_main incident = (frm_darentry_main) StartHarness.launch(EventReportTest.nextOf(frm_darentry_main.class));
        ((EditText) incident.findViewById(R.id.frm_darentry_main_input)).setText("Lamp at the north fence");
        StartHarness.click(incident, "Video");
        // The intent is kept so the video screen's result can later be handed back to the incident
        // screen against this same request.
        Intent toVideo = EventReportTest.nextOf(frm_media_video.class);
        frm_media_video video = (frm_media_video) StartHarness.launch(toVideo);
        // the camera records a clip
        Intent camera = EventReportTest.nextOf(CustomVideoCaptureActivity.class);
        File clip = File.createTempFile("VID_", ".mp4");
        // Fills 20000 bytes with i*31 truncated to a byte, for example i=9 gives 279, stored as
        // 23. The content can then be compared byte for byte after the upload and download.
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(clip.toPath(), bytes);
        // The capture activity never runs; its result is injected with the clip's path under the
        // VideoFilename extra.
        shadowOf(video).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("VideoFilename", clip.getPath()));
        StartHarness.click(video, "Save");
        // Results are not routed between activities launched by hand, so the video screen's result
        // code and intent are passed to the incident screen explicitly.
        shadowOf(incident).receiveResult(toVideo, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        StartHarness.click(incident, "Save");

        // Call 59 carries the incident, and exactly one call 60 must have arrived. The incident's
        // AwsVideo field holds the object key in the bucket.
        assertTrue("no incident sent", StartHarness.runUntil(() -> !StartHarness.received(59).isEmpty(), StartHarness.WAIT));
        assertEquals(1, StartHarness.received(60).size());
        JsonObject sent = StartHarness.received(59).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        String key = sent.get("AwsVideo").getAsString();
        // the clip is in the S3 stand-in's bucket under that key
        assertTrue(key, java.util.Arrays.equals(bytes, s3.object("mpost-video", key)));

        // a report on the server holds the clip; the guard takes it over and plays the clip
        JsonObject state = StartHarness.server.getState().snapshot();
        // Adds the uploaded key as AWSVideo to the first value of the seeded occurrence
        // occ-open-door; all other rows are left as they are.
        for (com.google.gson.JsonElement row : state.getAsJsonObject("tables").getAsJsonArray("EventOccurrenceMGE")) {
            if (row.getAsJsonObject().get("EventOccurrenceID").getAsString().equals("occ-open-door")) {
                JsonArray values = row.getAsJsonObject().getAsJsonArray("Values");
                values.get(0).getAsJsonObject().add("AWSVideo", new JsonPrimitive(key));
            }
        }
        StartHarness.server.getState().restore(state);
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_leftdrawer_pending);
        frm_pending_events pending = (frm_pending_events) StartHarness.launch(EventReportTest.nextOf(frm_pending_events.class));
        StartHarness.runUntil(() -> EventReportTest.withText(pending.resultsList, "Open door") != null, StartHarness.WAIT);
        EventReportTest.clickRow(pending.resultsList, "Open door");
        // Taking over a pending report asks for confirmation; the positive button accepts.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        frm_event_main report = (frm_event_main) StartHarness.launch(EventReportTest.nextOf(frm_event_main.class));
        StartHarness.press(EventReportTest.rowOf(report, "Door").findViewById(R.id.answer_video));
        frm_media_video player = (frm_media_video) StartHarness.launch(EventReportTest.nextOf(frm_media_video.class));
        // The test treats the video view turning visible as the sign that the clip was fetched.
        assertTrue("not read back", StartHarness.runUntil(() -> player.videoView.getVisibility() == View.VISIBLE, StartHarness.WAIT));
        // The downloaded copy lands in the app's mPost cache directory under the key's last path
        // segment. For example, the key videos/a.mp4 gives the file a.mp4.
        File played = new File(app.sync.FileCache.getOrCreateDirectory(RuntimeEnvironment.getApplication(), "mPost"), key.substring(key.lastIndexOf('/') + 1));
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(played.toPath())));
    }

    /** The player of a video kept in the S3 store, as the audit's detail opens it; its download starts. */
    static org.robolectric.android.controller.ActivityController<frm_media_video> playerOfStoredVideo() {
        // The media entity points at videos/rio-fence.mp4 in the store and at rio-fence.mp4
        // locally. The record is saved and serialised into the intent as AwsFileHolder, marked
        // locked.
        app.model2.MediaFile file = new app.model2.MediaFile(app.model2.MediaType.video);
        ((app.model4.AWSFile) file.entity).localeFilename = "rio-fence.mp4";
        ((app.model4.AWSFile) file.entity).awsFilename = "videos/rio-fence.mp4";
        file.save();
        app.model2.MediaRecord record = new app.model2.MediaRecord();
        record.media = file;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), frm_media_video.class)
                .putExtra("AwsFileHolder", record.toBytes()).putExtra("IsLocked", true);
        // setup runs create through resume, so the player is already running before the caller
        // changes its lifecycle.
        return org.robolectric.Robolectric.buildActivity(frm_media_video.class, intent).setup();
    }

    @Test
    public void aVideoDownloadingWhileTheUserStepsAwayIsShownOnReturn() {
        StartHarness.signOnAndSettle();
        // The latch is counted down only after the lifecycle steps below, so those steps run
        // before the held background work is released.
        java.util.concurrent.CountDownLatch held = OpenEventTest.holdBackgroundTasks();
        org.robolectric.android.controller.ActivityController<frm_media_video> player = playerOfStoredVideo();
        try {
            // Backgrounds the activity and brings the same instance back.
            player.pause().stop().restart().start().resume();
            held.countDown();
            assertTrue("not shown", StartHarness.runUntil(() -> player.get().videoView.getVisibility() == View.VISIBLE, StartHarness.WAIT));
        } finally {
            // Counts down again in case the steps above threw first. On a latch whose count is
            // already zero, countDown does nothing.
            held.countDown();
            player.pause().stop().destroy();
        }
    }

    @Test
    public void aVideoDownloadingWhenTheHandsetTurnsIsShownOnTheTurnedScreen() {
        StartHarness.signOnAndSettle();
        java.util.concurrent.CountDownLatch held = OpenEventTest.holdBackgroundTasks();
        org.robolectric.android.controller.ActivityController<frm_media_video> player = playerOfStoredVideo();
        try {
            // recreate replaces the activity with a new instance, so player.get() in the wait
            // below returns the new screen.
            player.recreate();
            held.countDown();
            assertTrue("not shown", StartHarness.runUntil(() -> player.get().videoView.getVisibility() == View.VISIBLE, StartHarness.WAIT));
        } finally {
            held.countDown();
            player.pause().stop().destroy();
        }
    }
}
