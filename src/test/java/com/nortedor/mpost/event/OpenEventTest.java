/*
 * Covers open events, which come from the server's OpenEventMGE rows and are listed on the pending
 * screen, as well as those the menu opens after sign-on. changeRow edits the server's tables
 * before sign-on, so the first sync downloads the altered rows. holdBackgroundTasks blocks the
 * serial AsyncTask executor, so a screen can be recreated or left while its loading is still
 * queued. Reports put on standby are taken up again from the pending list and then checked as
 * read-only or closed from there. nextPast skips the other screens that uploads start.
 */
package com.nortedor.mpost.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.db.DatabaseManager;
import app.model4.EventFieldValue;
import app.sync.ReportManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_event_select;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_media_photo;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_pending_events;

/** Open events: those assigned to the guard, taken over from the server, and those the menu opens by itself. */
@RunWith(RobolectricTestRunner.class)
public class OpenEventTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        // ReportManager.current is static and is cleared so a report from an earlier test in the
        // same JVM does not carry over.
        ReportManager.current = null;
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /** Changes the stand-in's state before the app asks: the fields given for the first row of the table with that id. */
    static void changeRow(String table, String idField, String id, String field, JsonElement value) {
        // The state is edited on a snapshot and then restored, not in place. Every row whose id
        // field matches gets the field added or replaced, not only the first.
        JsonObject state = StartHarness.server.getState().snapshot();
        for (JsonElement row : state.getAsJsonObject("tables").getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(idField).getAsString().equals(id)) {
                row.getAsJsonObject().add(field, value);
            }
        }
        // The change must be restored before sign-on, because the app reads these tables during
        // its first sync.
        StartHarness.server.getState().restore(state);
    }

    @Test
    public void anAssignedOpenEventIsTakenOverFromTheServerAndUpdated() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_leftdrawer_pending);
        frm_pending_events pending = (frm_pending_events) StartHarness.launch(EventReportTest.nextOf(frm_pending_events.class));
        ListView list = pending.resultsList;
        // Waits until Open door is laid out or two rows exist, whichever comes first.
        assertTrue("no open events listed", StartHarness.runUntil(
                () -> EventReportTest.withText(list, "Open door") != null || list.getAdapter() != null && list.getAdapter().getCount() >= 2, StartHarness.WAIT));
        // Command 157 must have been made by the time the list shows.
        assertTrue(!StartHarness.received(157).isEmpty());
        EventReportTest.clickRow(list, "Fire alarm");

        // open the report of that date?
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = EventReportTest.nextOf(frm_event_main.class);
        // Command 198 was made with the occurrence id as argument 0 before the report screen was
        // asked for.
        assertEquals("occ-open-fire", StartHarness.received(198).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        frm_event_main report = (frm_event_main) StartHarness.launch(next);
        // the answer given on the server shows
        assertTrue(StartHarness.visibleTexts(report).toString(), StartHarness.visibleTexts(report).contains("East gate"));
        EventReportTest.answer(report, "People evacuated", "4");
        StartHarness.press(report.findViewById(R.id.DoneButton));
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertTrue("no update sent", StartHarness.runUntil(() -> !StartHarness.received(105).isEmpty(), StartHarness.WAIT));
        JsonObject sent = EventReportTest.lastReport();
        assertEquals("occ-open-fire", sent.get("EventOccurrenceID").getAsString());
        // Only the answer given on the handset is sent. The East gate value from the server is not
        // sent again.
        assertEquals(1, sent.getAsJsonArray("Values").size());
    }

    /** Keeps the app's background tasks, which run one at a time, queued until the latch is released. */
    static CountDownLatch holdBackgroundTasks() {
        CountDownLatch held = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time, so while this task waits on the latch, every
        // AsyncTask queued after it waits too.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again, so the executor's thread keeps the interrupt
                // after the task returns.
                Thread.currentThread().interrupt();
            }
        });
        // Callers also count down in finally, so a failed test does not leave the executor
        // blocked.
        return held;
    }

    @Test
    public void theOpenEventsLoadingWhenTheHandsetTurnsAreListedOnTheTurnedScreen() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // The hold comes after sign-on so its loading is done, and before the screen is built so
        // the list's loading is queued behind it.
        CountDownLatch held = holdBackgroundTasks();
        org.robolectric.android.controller.ActivityController<frm_pending_events> turned = org.robolectric.Robolectric
                .buildActivity(frm_pending_events.class, new Intent(RuntimeEnvironment.getApplication(), frm_pending_events.class)).setup();
        try {
            // recreate imitates a rotation while the load is still held. Only after it is the hold
            // released, so the result must reach the recreated activity.
            turned.recreate();
            held.countDown();
            assertTrue("not listed", StartHarness.runUntil(() -> EventReportTest.withText(turned.get().resultsList, "Open door") != null, StartHarness.WAIT));
        } finally {
            held.countDown();
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void anOpenEventOpeningWhenTheHandsetTurnsIsOpenedFromTheTurnedScreen() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        org.robolectric.android.controller.ActivityController<frm_pending_events> turned = org.robolectric.Robolectric
                .buildActivity(frm_pending_events.class, new Intent(RuntimeEnvironment.getApplication(), frm_pending_events.class)).setup();
        // held stays null until the hold is placed, so the finally block releases only a latch
        // that exists.
        CountDownLatch held = null;
        try {
            assertTrue(StartHarness.runUntil(() -> EventReportTest.withText(turned.get().resultsList, "Fire alarm") != null, StartHarness.WAIT));
            // The list first loads unheld. The hold then catches only the opening of the chosen
            // occurrence.
            held = holdBackgroundTasks();
            EventReportTest.clickRow(turned.get().resultsList, "Fire alarm");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            turned.recreate();
            held.countDown();
            // The recreated screen must still start the report, with the occurrence id in the
            // EventOccurrenceId extra. nextPast skips other screens started in between.
            assertEquals("occ-open-fire", nextPast(frm_event_main.class).getStringExtra("EventOccurrenceId"));
        } finally {
            if (held != null) held.countDown();
            turned.pause().stop().destroy();
        }
    }

    @Test
    public void backWhileASearchedEventOpensKeepsTheWholeList() {
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        org.robolectric.android.controller.ActivityController<frm_pending_events> screen = org.robolectric.Robolectric
                .buildActivity(frm_pending_events.class, new Intent(RuntimeEnvironment.getApplication(), frm_pending_events.class)).setup();
        frm_pending_events pending = screen.get();
        CountDownLatch held = null;
        try {
            assertTrue(StartHarness.runUntil(() -> EventReportTest.withText(pending.resultsList, "Open door") != null, StartHarness.WAIT));
            // The full count is taken before the search narrows the list.
            int listed = pending.adapter.getCount();
            pending.searchBox.setText("fire");
            held = holdBackgroundTasks();
            EventReportTest.clickRow(pending.resultsList, "Fire alarm");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Back is pressed while the opening is still held. Clearing the search must then bring
            // every row back.
            pending.onBackPressed();
            pending.searchBox.setText("");
            assertEquals(listed, pending.adapter.getCount());
        } finally {
            if (held != null) held.countDown();
            screen.pause().stop().destroy();
        }
    }

    /** The next screen of this class, past any others: the seed's certified message comes up again on each upload's broadcast. */
    static Intent nextPast(Class<?> screen) {
        Intent next;
        do {
            // Unlike nextOf, any number of other screens is skipped. Only a null from nextStarted,
            // meaning nothing started within WAIT, ends the loop with an error.
            next = StartHarness.nextStarted(StartHarness.WAIT);
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        if (next == null) throw new AssertionError("not started: " + screen.getName());
        return next;
    }

    /** The reports button of the signed-on menu, the Fire alarm's row, then Start: the report screen. */
    static frm_event_main startFireAlarm(frm_menu menu) {
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_buttons_reports);
        frm_event_select select = (frm_event_select) StartHarness.launch(EventReportTest.nextOf(frm_event_select.class));
        // The wait's result is ignored, because clickRow fails if Fire alarm is missing.
        StartHarness.runUntil(() -> EventReportTest.withText(select.resultList, "Fire alarm") != null || select.resultList.getAdapter().getCount() > 2, StartHarness.WAIT);
        EventReportTest.clickRow(select.resultList, "Fire alarm");
        // No material is picked: the start screen is pressed straight on Start.
        StartHarness.click(StartHarness.launch(EventReportTest.nextOf(frm_event_start.class)), "Start");
        return (frm_event_main) StartHarness.launch(EventReportTest.nextOf(frm_event_main.class));
    }

    /** The report, its zone (needed to close) empty, put on standby after the confirmation and sent, then taken up from the pending list. */
    static frm_event_main standbyAndTakeUp(frm_menu menu, frm_event_main report) {
        // Zone is left empty, so Done leads only to the standby confirmation.
        StartHarness.press(report.findViewById(R.id.DoneButton));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // uploadUntil waits for both the 105 send and an empty EventOccurrence queue, so the
        // standby report has been handled before the pending list is loaded.
        assertTrue("not sent", StartHarness.uploadUntil(() -> !StartHarness.received(105).isEmpty() && DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(),
                "SELECT Count(*) FROM SynchronizedObject WHERE ObjectType='EventOccurrence'", null) == 0));

        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_leftdrawer_pending);
        // nextPast is needed here, because other screens can start between the upload and the
        // pending screen.
        frm_pending_events pending = (frm_pending_events) StartHarness.launch(nextPast(frm_pending_events.class));
        assertTrue("the report on standby is not pending", StartHarness.runUntil(() -> EventReportTest.withText(pending.resultsList, "Fire alarm") != null
                || pending.resultsList.getAdapter() != null && pending.resultsList.getAdapter().getCount() >= 2, StartHarness.WAIT));
        EventReportTest.clickRow(pending.resultsList, "Fire alarm");
        // The OK answers the question shown on the pending row, as in the takeover test.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return (frm_event_main) StartHarness.launch(nextPast(frm_event_main.class));
    }

    @Test
    public void aReportPutOnStandbyIsPendingUntilItIsClosedFromThere() {
        // the seeded fire alarm goes to the chief: the guard's own is the only one of that name
        changeRow("OpenEventMGE", "EventOccurrenceID", "occ-open-fire", "UserID", new com.google.gson.JsonPrimitive("user-chief"));
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // A new report is started, instead of the seeded one taken over.
        frm_event_main report = startFireAlarm(menu);
        EventReportTest.answer(report, "People evacuated", "3");
        report = standbyAndTakeUp(menu, report);
        // The value 3 answered before standby shows again on the taken-up report.
        assertTrue(StartHarness.visibleTexts(report).toString(), StartHarness.visibleTexts(report).contains("3"));
        EventReportTest.answer(report, "Zone", "North dock");
        StartHarness.press(report.findViewById(R.id.DoneButton));
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The second 105 call is the closing one, so its argument 1 is true.
        assertTrue("not sent closed", StartHarness.uploadUntil(() -> StartHarness.received(105).size() == 2));
        assertTrue(StartHarness.received(105).get(1).getAsJsonArray("Arguments").get(1).getAsBoolean());

        // closed, it is no longer pending: the open door alone is left
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_leftdrawer_pending);
        ListView list = ((frm_pending_events) StartHarness.launch(nextPast(frm_pending_events.class))).resultsList;
        assertTrue(StartHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, StartHarness.WAIT));
        // Exactly one row is left, and it is Open door.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(EventReportTest.withText(list.getAdapter().getView(0, null, list), "Open door") != null);
    }

    /** The class's one photo: FileProvider keeps the first camera test's paths for the JVM. */
    @Test
    public void theAnswersOfAReportTakenUpFromStandbyAreOnlyLookedAt() throws Exception {
        // The camera is granted here, as in IncidentTest's setup, because this class's setup does
        // not grant it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the server's fire alarm given to the chief, the pending Fire alarm row is the
        // report made here.
        changeRow("OpenEventMGE", "EventOccurrenceID", "occ-open-fire", "UserID", new com.google.gson.JsonPrimitive("user-chief"));
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        frm_event_main report = startFireAlarm(menu);
        EventPictureTest.takeFor(report, "Photo");
        EventReportTest.answer(report, "Panel code", "P-17");
        EventReportTest.pick(report, "Cause", "Smoke");
        report = standbyAndTakeUp(menu, report);
        // the text: its box takes nothing, and OK keeps the first value even with a change put in
        StartHarness.press(EventReportTest.rowOf(report, "Panel code").findViewById(R.id.answer_view));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog look = ShadowAlertDialog.getLatestAlertDialog();
        EditText box = look.findViewById(R.id.itembox_text);
        assertEquals("P-17", box.getText().toString());
        // A null key listener means the box cannot be typed into. setText still changes it, which
        // is how the test puts in a change.
        assertNull(box.getKeyListener());
        box.setText("P-99");
        look.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the row and the stored EventFieldValue for field-fire-code keep P-17 after OK.
        assertEquals("P-17", ((TextView) EventReportTest.rowOf(report, "Panel code").findViewById(R.id.answer_value)).getText().toString());
        assertEquals("P-17", DatabaseManager.findFirst(RuntimeEnvironment.getApplication(), EventFieldValue.class,
                "SELECT * FROM EventFieldValue WHERE FK_Field=? AND FK_EventOccurrence=?", "field-fire-code", report.occurrence.getId()).value);
        // the list answer: its picked value in a box that takes nothing, neither stored again nor sent
        String occurrence = report.occurrence.getId();
        // The supplier queries again on every call, so the stored cause can be compared before and
        // after OK.
        java.util.function.Supplier<String> cause = () -> DatabaseManager.findFirst(RuntimeEnvironment.getApplication(), EventFieldValue.class,
                "SELECT * FROM EventFieldValue WHERE FK_Field=? AND FK_EventOccurrence=?", "field-fire-cause", occurrence).value;
        String picked = cause.get();
        // The 105 count is taken before OK. A viewed list answer must not add another send.
        int sends = StartHarness.received(105).size();
        StartHarness.press(EventReportTest.rowOf(report, "Cause").findViewById(R.id.answer_view));
        shadowOf(Looper.getMainLooper()).idle();
        look = ShadowAlertDialog.getLatestAlertDialog();
        box = look.findViewById(R.id.itembox_text);
        assertEquals("Smoke", box.getText().toString());
        assertNull(box.getKeyListener());
        look.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, cause.get());
        assertEquals(sends, StartHarness.received(105).size());
        // the picture: the photo screen, view only
        StartHarness.press(EventReportTest.rowOf(report, "Photo").findViewById(R.id.answer_view));
        // The photo row opens the photo screen, with capture and remove hidden.
        frm_media_photo photo = (frm_media_photo) StartHarness.launch(nextPast(frm_media_photo.class));
        assertEquals(View.GONE, photo.captureButton.getVisibility());
        assertEquals(View.GONE, photo.removeButton.getVisibility());
        // the picture the stand-in holds, kept as a JPEG again on the handset: each colour within a few steps
        byte[] held = Base64.getDecoder().decode(StartHarness.received(104).get(0).getAsJsonArray("Arguments").get(3).getAsString());
        Bitmap sent = BitmapFactory.decodeByteArray(held, 0, held.length);
        Bitmap shown = ((BitmapDrawable) photo.pictureView.getDrawable()).getBitmap();
        // Sizes are compared first, so the pixel loop below stays in range for both bitmaps.
        assertEquals(sent.getWidth() + "x" + sent.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        for (int x = 0; x < sent.getWidth(); x++) {
            for (int y = 0; y < sent.getHeight(); y++) {
                // Shifts of 0, 8 and 16 pick blue, green and red from each ARGB pixel; alpha is
                // not compared. Each channel may differ by at most 4 to allow for JPEG
                // re-encoding. For example, red 255 against 252 passes, but 255 against 250 fails.
                for (int bits = 0; bits < 24; bits += 8) {
                    assertTrue(x + "," + y, Math.abs((shown.getPixel(x, y) >> bits & 255) - (sent.getPixel(x, y) >> bits & 255)) <= 4);
                }
            }
        }
    }

    @Test
    public void openEventsFollowTheirAssignee() {
        // the fire alarm goes to the chief, the open door to the handset, whoever signs on there
        changeRow("OpenEventMGE", "EventOccurrenceID", "occ-open-fire", "UserID", new com.google.gson.JsonPrimitive("user-chief"));
        // UserID is set to JSON null and DeviceID to the handset's id, so the open door is
        // assigned only to the device.
        changeRow("OpenEventMGE", "EventOccurrenceID", "occ-open-door", "UserID", com.google.gson.JsonNull.INSTANCE);
        changeRow("OpenEventMGE", "EventOccurrenceID", "occ-open-door", "DeviceID", new com.google.gson.JsonPrimitive(StartHarness.SEED_DEVICE));
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_leftdrawer_pending);
        frm_pending_events pending = (frm_pending_events) StartHarness.launch(EventReportTest.nextOf(frm_pending_events.class));
        ListView list = pending.resultsList;
        assertTrue("no open events listed", StartHarness.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, StartHarness.WAIT));
        // The chief's fire alarm must not show for the guard. Only the device's open door is
        // listed.
        assertEquals("the chief's open event is listed too", 1, list.getAdapter().getCount());
        assertTrue(EventReportTest.withText(list.getAdapter().getView(0, null, list), "Open door") != null);
    }

    @Test
    public void theMenuOpensTheAssignedAutoOpenEvent() {
        // AutoOpen on the event-door event, set before sign-on so the first sync downloads it.
        changeRow("EventMGE", "Id", "event-door", "AutoOpen", new com.google.gson.JsonPrimitive(true));
        // once the session's loads are in, the menu opens it (at the latest on its next refresh, as on its resume)
        StartHarness.signOnAndSettle();
        // nextOf lets up to five other started screens pass before the report.
        Intent opened = EventReportTest.nextOf(frm_event_main.class);
        assertEquals("occ-open-door", opened.getStringExtra("EventOccurrenceId"));
        frm_event_main report = (frm_event_main) StartHarness.launch(opened);
        assertTrue(StartHarness.visibleTexts(report).contains("Dock office"));
    }

    @Test
    public void theMenuOpensTheMandatoryEventOfTheSignOn() {
        // the seeded rule asks the supervisors for an Open door report; here it is due at sign-on
        changeRow("DueReportRuleMGE", "ReportID", "event-door", "Trigger", new com.google.gson.JsonPrimitive("Login"));
        StartHarness.signOnAs("chief", "watch-2");
        Intent opened = EventReportTest.nextOf(frm_event_main.class);
        assertEquals("event-door", opened.getStringExtra("EventId"));
        // A sign-on rule opens a new report of the event, named by EventId and flagged with
        // IsMandatory, rather than an existing occurrence.
        assertTrue(opened.getBooleanExtra("IsMandatory", false));
        frm_event_main report = (frm_event_main) StartHarness.launch(opened);
        assertTrue(StartHarness.visibleTexts(report).contains("Open door"));
    }
}
