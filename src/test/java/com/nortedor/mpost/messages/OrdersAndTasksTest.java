/*
 * These tests cover post orders and tasks the server sends to the seed guard, driven under
 * Robolectric through StartHarness. The order tests check that opening and acknowledging an order,
 * or publishing one later, produce the expected calls and screens. The task tests build a task as
 * JSON, hand it to the server with assignTask, and then wait for the device's notification. They
 * open the proposal from that notification, accept it, work through each step on the running-task
 * screen, and finally read the server's state snapshot to check each step's status and encoded
 * Value. The static helpers step, acceptTask, task and dialogSaying are shared between these
 * tests; each test starts from a fresh process and server.
 */
package com.nortedor.mpost.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_order_show;
import com.nortedor.mpost.ui2.frm_orders_select;

/** Post orders and task proposals as the seed guard meets them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndTasksTest {

    /**
     * The harness's shared timeout, used as the bound for every runUntil in this class.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Resets the process before starting the server, so each test begins from a fresh install.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * Ends the harness's process after each test.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    @Test
    public void anOrderOpenedIsReadAndAcknowledgedOnTheServer() {
        frm_menu menu = StartHarness.signOnAndSettle();
        StartHarness.click(menu, R.string.mpost_menu_buttons_postorders);
        Activity orders = StartHarness.followTo(frm_orders_select.class);
        // The orders list is expected to show "Fire door checks" without any wait, and "Key
        // handover" is the order that gets opened.
        assertNotNull(StartHarness.find(orders.getWindow().getDecorView(), "Fire door checks"));
        StartHarness.click(orders, "Key handover");
        Activity order = StartHarness.followTo(frm_order_show.class);
        // Merely showing the order records call 332 with its id "order-keys"; the Acknowledge
        // button then records call 115 with the same id.
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(332).isEmpty(), WAIT));
        assertEquals("order-keys", StartHarness.received(332).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        StartHarness.click(order, "Acknowledge");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(115).isEmpty(), WAIT));
        assertEquals("order-keys", StartHarness.received(115).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }

    @Test
    public void aPostOrderPublishedLaterIsNotifiedOnTheMenuAndListedAsNew() {
        frm_menu menu = StartHarness.signOnAndSettle();
        // The card count is read before publishing, so the card text expected later can be
        // computed as before + 1, whatever the seed already holds.
        int before = menu.dashboardAdapter.postOrderCount;
        // The order JSON uses single quotes, which Gson's JsonParser accepts in its lenient
        // parsing.
        StartHarness.server.getState().publishPostOrder("user-guard", com.google.gson.JsonParser.parseString(
                "{'Id':'order-radio','Module':'$Global.InstructionModule.Security','Type':'$Global.InstructionType.Rule','Topic':'Radio',"
                + "'Title':'Radio checks','Body':'Call the gate office every hour.','Category':'Gate','Rank':3,'StateDate':'2026-01-06T08:00:00Z'}").getAsJsonObject());
        // the push (220) makes the poller fetch the order it lacks (79, 144); the menu's card counts it
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(144).stream().anyMatch(c -> c.get("Arguments").toString().contains("order-radio")), WAIT));
        // Builds the card's text with the same translation and format the app uses; for example,
        // with before = 2 the format is filled with 3, and find must then match that exact string.
        String card = String.format(app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_menu_new_postorders_text), before + 1);
        assertTrue(StartHarness.runUntil(() -> StartHarness.find(menu.getWindow().getDecorView(), card) != null, WAIT));
        StartHarness.click(menu, R.string.mpost_menu_buttons_postorders);
        Activity orders = StartHarness.followTo(frm_orders_select.class);
        assertNotNull(StartHarness.find(orders.getWindow().getDecorView(), "Radio checks"));
    }

    /** A step of a task as the server sends it: id, type and the type's data. */
    static com.google.gson.JsonObject step(long id, int type, byte[] data) {
        // TypeBuffer is the step's raw data in Base64; an empty array gives an empty string, which
        // the photo step uses.
        com.google.gson.JsonObject step = new com.google.gson.JsonObject();
        step.addProperty("TaskStepID", id);
        step.addProperty("Type", type);
        step.addProperty("TypeBuffer", java.util.Base64.getEncoder().encodeToString(data));
        return step;
    }

    /** A task for the guard with these steps, assigned by the stand-in; its proposal accepted, the running task's screen. */
    static Activity acceptTask(long id, String name, com.google.gson.JsonObject... steps) {
        // The same task shape that the dock-gate test builds inline: type 1, category "Patrol",
        // and the given steps appended in order to TaskSteps.
        com.google.gson.JsonObject assigned = new com.google.gson.JsonObject();
        assigned.addProperty("TaskID", id);
        assigned.addProperty("UserID", "user-guard");
        assigned.addProperty("Type", 1);
        assigned.addProperty("Name", name);
        assigned.addProperty("Category", "Patrol");
        assigned.addProperty("Description", "The gate alarm went off");
        assigned.add("TaskSteps", new com.google.gson.JsonArray());
        for (com.google.gson.JsonObject step : steps) assigned.getAsJsonArray("TaskSteps").add(step);
        StartHarness.server.getState().assignTask(assigned);

        // the proposal is notified; its notification opens the proposal
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification[] shown = new android.app.Notification[1];
        // The loop keeps the last notification whose EXTRA_TEXT equals the task name; runUntil
        // repeats it until one is found or WAIT runs out.
        assertTrue("no task notification", StartHarness.runUntil(() -> {
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
                if (name.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) shown[0] = n;
            }
            return shown[0] != null;
        }, WAIT));
        // The notification's saved intent is launched as a tap would; the proposal screen must
        // show the task name before Accept is clicked.
        Activity proposal = StartHarness.launch(org.robolectric.Shadows.shadowOf(shown[0].contentIntent).getSavedIntent());
        assertTrue(proposal instanceof com.nortedor.mpost.ui2.frm_task_proposal);
        assertNotNull(StartHarness.find(proposal.getWindow().getDecorView(), name));
        StartHarness.click(proposal, "Accept");
        return StartHarness.followTo(com.nortedor.mpost.ui2.frm_task_main.class);
    }

    @Test
    public void aTasksPhotoCommentAndReportStepsReachTheServer() throws Exception {
        // Declares a camera feature and grants the CAMERA permission, so the photo step can go on
        // to start an image-capture intent.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        StartHarness.signOnAndSettle();
        // The report step's buffer holds a single short string, "event-door", written with the
        // app's own ByteWriter.
        app.util.ByteArrayUtils.ByteWriter event = new app.util.ByteArrayUtils.ByteWriter();
        event.writeShortString("event-door");
        // Two steps: 7201 of type 1 with an empty buffer (the photo step), and 7202 of type 3 with
        // the event buffer (the report step).
        Activity running = acceptTask(7002, "Inspect the shed", step(7201, 1, new byte[0]), step(7202, 3, event.buffer.toByteArray()));
        android.widget.ListView steps = running.findViewById(R.id.tskstp_lstv_list);

        // the photo step: its photo is taken, which starts the step
        StartHarness.tap(steps, 1);
        StartHarness.click(running, RuntimeEnvironment.getApplication().getString(R.string.mpost_tour_roundentry_photo));
        android.content.Intent toPhoto = null;
        // Skips every started intent until the one aimed at frm_media_photo; the loop also ends if
        // nextStarted returns null, leaving toPhoto null.
        for (android.content.Intent next; toPhoto == null && (next = StartHarness.nextStarted(WAIT)) != null; ) {
            if (next.getComponent().getClassName().equals(com.nortedor.mpost.ui2.frm_media_photo.class.getName())) toPhoto = next;
        }
        com.nortedor.mpost.ui2.frm_media_photo photo = (com.nortedor.mpost.ui2.frm_media_photo) StartHarness.launch(toPhoto);
        // the camera app writes its picture where the photo screen asked
        android.content.Intent camera = StartHarness.nextStarted(WAIT);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a 64 x 48 RGB JPEG to the photo screen's pictureFilename, where a camera would
        // have stored its picture, before reporting RESULT_OK.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new java.io.File(photo.pictureFilename));
        org.robolectric.Shadows.shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        StartHarness.click(photo, "Done");
        // The photo screen's result goes back to the task screen under the toPhoto intent; call 57
        // then follows, with 7201 as its second argument.
        org.robolectric.Shadows.shadowOf(running).receiveResult(toPhoto, org.robolectric.Shadows.shadowOf(photo).getResultCode(), org.robolectric.Shadows.shadowOf(photo).getResultIntent());
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(57).stream().anyMatch(c -> c.getAsJsonArray("Arguments").get(1).getAsLong() == 7201), WAIT));

        // its note is the comment sent with the photo when the step ends
        StartHarness.click(running, "Note");
        // The note's editor appears asynchronously, so the test waits for it before typing.
        assertTrue(StartHarness.runUntil(() -> running.findViewById(R.id.tskstp_edtx_message) != null, WAIT));
        ((android.widget.EditText) running.findViewById(R.id.tskstp_edtx_message)).setText("Shed door dented");
        StartHarness.click(running, "OK");

        // the report step opens the event's report for the step, which starts it
        StartHarness.tap(steps, 2);
        StartHarness.click(running, "Report");
        Activity report = StartHarness.followTo(com.nortedor.mpost.ui2.frm_event_main.class);
        // The report screen receives the step id as the string "7202", not as a number.
        assertEquals("7202", report.getIntent().getStringExtra("TaskStepId"));
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(57).stream().anyMatch(c -> c.getAsJsonArray("Arguments").get(1).getAsLong() == 7202), WAIT));
        // the report sent (on standby: its door is not told) ends the step
        StartHarness.click(report, "OK");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Call 58 with 7202 as its second argument is awaited only after the confirmation dialog's
        // positive button has been clicked.
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(58).stream().anyMatch(c -> c.getAsJsonArray("Arguments").get(1).getAsLong() == 7202), WAIT));
        // the step's end carries the id the server gave its report
        String reportId = null;
        // String.valueOf of a numeric JSON element gives 7202 without quotes; a TaskStepID stored
        // as a JSON string would print with quotes and would not match.
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("EventOccurrenceMGE")) {
            if ("7202".equals(String.valueOf(e.getAsJsonObject().get("TaskStepID")))) reportId = e.getAsJsonObject().get("EventOccurrenceID").getAsString();
        }
        assertNotNull("the report with its step never reached the server", reportId);
        // The report step's Value decodes to one short string, which must equal the
        // EventOccurrenceID the server gave the report.
        String stepValue = task(7002).getAsJsonArray("TaskSteps").get(1).getAsJsonObject().get("Value").getAsString();
        assertEquals(reportId, new app.util.ByteArrayUtils.ByteReader(java.util.Base64.getDecoder().decode(stepValue)).readShortString());

        // every step done, the task ends without asking; the photo step ends with its photo and note
        StartHarness.click(running, "End task");
        assertTrue(StartHarness.runUntil(() -> "Ended".equals(task(7002).get("Status").getAsString()), WAIT));
        com.google.gson.JsonObject photoStep = task(7002).getAsJsonArray("TaskSteps").get(0).getAsJsonObject();
        assertEquals("Ended", photoStep.get("Status").getAsString());
        // The photo step's Value is read in order: the note as a string first, then the photo's
        // bytes, which must be non-empty.
        app.util.ByteArrayUtils.ByteReader value = new app.util.ByteArrayUtils.ByteReader(java.util.Base64.getDecoder().decode(photoStep.get("Value").getAsString()));
        assertEquals("Shed door dented", value.readString());
        assertTrue(value.readBytes().length > 0);
    }

    /** The task of the stand-in's state with this id. */
    static com.google.gson.JsonObject task(long id) {
        // Looks the task up by TaskID in the server's UserTaskMGE snapshot and returns null when
        // no row has that id.
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("UserTaskMGE")) {
            if (e.getAsJsonObject().get("TaskID").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The dialog shown with this message (others, such as a training reminder, may show too). */
    static android.app.AlertDialog dialogSaying(String message) {
        // Only AlertDialogs that are still showing and whose message matches exactly are returned;
        // anything else raises an AssertionError that names the message.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage()))) {
                return (android.app.AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + message);
    }

    @Test
    public void aTaskAssignedByTheServerIsAcceptedItsStepRunAndTheTaskEnded() {
        StartHarness.signOnAndSettle();
        app.util.ByteArrayUtils.ByteWriter place = new app.util.ByteArrayUtils.ByteWriter();
        // Seven short strings, written in order with the empty ones included, form the type-2
        // step's buffer.
        for (String part : new String[] {"Dock gate", "1 Quay Road", "", "Harbour", "", "", ""}) place.writeShortString(part);
        com.google.gson.JsonObject step = new com.google.gson.JsonObject();
        step.addProperty("TaskStepID", 7101);
        step.addProperty("Type", 2);
        step.addProperty("TypeBuffer", java.util.Base64.getEncoder().encodeToString(place.buffer.toByteArray()));
        com.google.gson.JsonObject assigned = new com.google.gson.JsonObject();
        assigned.addProperty("TaskID", 7001);
        assigned.addProperty("UserID", "user-guard");
        assigned.addProperty("Type", 1);
        assigned.addProperty("Name", "Check the dock gate");
        assigned.addProperty("Category", "Patrol");
        assigned.addProperty("Description", "The gate alarm went off");
        assigned.add("TaskSteps", new com.google.gson.JsonArray());
        assigned.getAsJsonArray("TaskSteps").add(step);
        StartHarness.server.getState().assignTask(assigned);

        // the proposal is notified; its notification opens the proposal
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification[] shown = new android.app.Notification[1];
        assertTrue("no task notification", StartHarness.runUntil(() -> {
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
                if ("Check the dock gate".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) shown[0] = n;
            }
            return shown[0] != null;
        }, WAIT));
        Activity proposal = StartHarness.launch(org.robolectric.Shadows.shadowOf(shown[0].contentIntent).getSavedIntent());
        assertTrue(proposal instanceof com.nortedor.mpost.ui2.frm_task_proposal);
        assertNotNull(StartHarness.find(proposal.getWindow().getDecorView(), "Check the dock gate"));
        StartHarness.click(proposal, "Accept");
        Activity running = StartHarness.followTo(com.nortedor.mpost.ui2.frm_task_main.class);
        // Accepting starts the task on the server, records call 57 for the step started with it,
        // and records call 53 exactly once.
        assertTrue(StartHarness.runUntil(() -> "Started".equals(task(7001).get("Status").getAsString()), WAIT));
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(57).isEmpty(), WAIT));
        assertEquals(1, StartHarness.received(53).size());

        // the step started with the task shows open; arriving (confirmed) ends it with its value
        StartHarness.click(running, RuntimeEnvironment.getApplication().getString(R.string.mpost_taskstep_goto_arrived));
        // The confirmation is found by its message instead of as the latest dialog, because other
        // dialogs may be showing at the same time.
        dialogSaying(RuntimeEnvironment.getApplication().getString(R.string.mpost_taskstep_goto_confirm)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(58).isEmpty(), WAIT));
        assertEquals("Ended", task(7001).getAsJsonArray("TaskSteps").get(0).getAsJsonObject().get("Status").getAsString());

        // with every step done, the task ends at once
        StartHarness.click(running, "End task");
        // With its only step ended, End task closes the screen, and the server's task row reaches
        // "Ended".
        assertTrue(StartHarness.runUntil(running::isFinishing, WAIT));
        assertTrue(StartHarness.runUntil(() -> "Ended".equals(task(7001).get("Status").getAsString()), WAIT));
    }
}
