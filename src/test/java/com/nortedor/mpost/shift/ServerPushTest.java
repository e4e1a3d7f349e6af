/*
 * Checks that commands the server pushes to the signed-on guard, or to the device, reach the app
 * and take effect: a task notified, a field check stored, the trip fetched again, a training
 * session and an open event loaded, a certified message notified. Each test seeds the server's
 * state when needed, queues a push with StartHarness.server.getState().push, waits until that push
 * is marked answered, then checks the effect in notifications or the database. pushed and answered
 * read the pushes the server state records, so a test sees only what its own push produced in that
 * fresh state.
 */
package com.nortedor.mpost.shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.mpost.start.StartHarness;

/** Server pushes: a command the stand-in's state makes due for the signed-on guard reaches the app's handler. */
@RunWith(RobolectricTestRunner.class)
public class ServerPushTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /** The pushes of the stand-in's state with this code, as it recorded them. */
    static JsonObject pushed(int code) {
        // Returns the first recorded push with this code, or null if none.
        for (JsonElement e : StartHarness.server.getState().snapshot().getAsJsonArray("pushes")) {
            if (e.getAsJsonObject().get("Code").getAsInt() == code) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean answered(int code) {
        JsonObject row = pushed(code);
        // A push counts as answered once its recorded row has an Answered field.
        return row != null && row.has("Answered");
    }

    static int queried(String sql) {
        return app.db.DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(), sql, null);
    }

    static boolean notified(String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Compares each notification's text; a notification without text yields "null" and
            // never equals a real message.
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void aTaskProposedToTheGuardIsNotified() {
        StartHarness.signOnAndSettle();
        StartHarness.server.getState().push("user-guard", null, 52, json("{\"TaskID\": 77, \"UserID\": \"user-guard\", \"Type\": 1,"
                + " \"Name\": \"Check the fence\", \"Category\": \"Patrol\", \"Description\": \"North side\","
                + " \"TaskSteps\": [{\"TaskStepID\": 1, \"Type\": 1}]}"));

        assertTrue("the app did not answer the push", StartHarness.runUntil(() -> answered(52), StartHarness.WAIT));
        // The answer's Result must report success, not just arrive.
        assertEquals(true, pushed(52).getAsJsonObject("Result").get("Success").getAsBoolean());
        assertTrue("no task notification", StartHarness.runUntil(() -> notified("Check the fence"), StartHarness.WAIT));
    }

    @Test
    public void aFieldCheckAssignedToTheGuardIsStored() {
        StartHarness.signOnAndSettle();
        StartHarness.server.getState().push("user-guard", null, 78, json("{\"FieldCheckListGUID\": \"fcl-gate\", \"FieldCheckGUID\": \"fc-1\","
                + " \"UserID\": \"user-guard\", \"ScheduledTimeUTC\": \"2036-01-05T10:00:00Z\"}"));

        assertTrue("the app did not answer the push", StartHarness.runUntil(() -> answered(78), StartHarness.WAIT));
        assertEquals(true, pushed(78).getAsJsonObject("Result").get("Success").getAsBoolean());
        // Storing may follow the answer, so this is polled as well.
        assertTrue("the field check was not stored", StartHarness.runUntil(
                () -> queried("SELECT Count(*) FROM FieldCheck WHERE Id='fc-1'") == 1, StartHarness.WAIT));
    }

    @Test
    public void aTripChangeReloadsTheGuardsTrip() {
        StartHarness.signOnAndSettle();
        // The trip-call count before the push, so only a reload it causes counts.
        int loads = StartHarness.received(163).size();
        StartHarness.server.getState().push("user-guard", null, 165);

        assertTrue(StartHarness.runUntil(() -> answered(165), StartHarness.WAIT));
        assertTrue("the trip was not reloaded", StartHarness.runUntil(() -> StartHarness.received(163).size() > loads, StartHarness.WAIT));
    }

    @Test
    public void aTrainingSessionChangeLoadsTheNewSession() {
        StartHarness.signOnAndSettle();
        // Session count before the push; the push must add exactly one.
        int sessions = queried("SELECT Count(*) FROM TrainingSession");
        StartHarness.server.getState().addRow("AdhocTrainingSessionMGE", json("{\"Id\": 501, \"Guid\": \"ts-flood\", \"Status\": \"Planned\","
                + " \"OfficerID\": \"user-chief\", \"OfficerName\": \"Carl Chief\", \"ScheduledDate\": \"2036-01-05T10:00:00Z\","
                + " \"StateDate\": \"2026-01-05T08:00:00Z\", \"Contents\": []}"));
        StartHarness.server.getState().push("user-guard", null, 130);

        assertTrue(StartHarness.runUntil(() -> answered(130), StartHarness.WAIT));
        assertTrue("the training session was not loaded", StartHarness.runUntil(
                () -> queried("SELECT Count(*) FROM TrainingSession") == sessions + 1, StartHarness.WAIT));
    }

    @Test
    public void anOpenEventAssignedToTheGuardIsLoaded() {
        StartHarness.signOnAndSettle();
        StartHarness.server.getState().addRow("OpenEventMGE", json("{\"EventOccurrenceID\": \"occ-9\", \"UserID\": \"user-guard\","
                + " \"EventName\": \"Fire alarm\", \"StartDate\": \"2026-01-05T09:00:00Z\", \"CustomFieldValues\": []}"));
        // Pushed to the device rather than to a user, with the user left null.
        StartHarness.server.getState().push(null, StartHarness.SEED_DEVICE, 158);

        assertTrue(StartHarness.runUntil(() -> answered(158), StartHarness.WAIT));
        assertTrue("the open event was not loaded", StartHarness.runUntil(
                () -> queried("SELECT Count(*) FROM AssignedOpenEvent WHERE Id='occ-9'") == 1, StartHarness.WAIT));
    }

    @Test
    public void aCertifiedMessageForTheGuardIsNotified() {
        // Signed on without waiting for the session to settle, unlike the other tests here.
        StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        StartHarness.server.getState().push("user-guard", null, 123, JsonParser.parseString(
                "{\"Message\": \"Close the north gate\", \"CertifiedMessageRecipientID\": 4100000002, \"ExpirationTime\": \"2036-03-01T18:00:00Z\"}"));

        assertTrue("the app did not answer the push", StartHarness.runUntil(() -> answered(123), StartHarness.WAIT));
        assertEquals(true, pushed(123).getAsJsonObject("Result").get("Success").getAsBoolean());
        // Checked once after the answer rather than polled, so the notification must already be
        // posted by then.
        assertTrue("no certified message notification", notified("Close the north gate"));
    }
}
