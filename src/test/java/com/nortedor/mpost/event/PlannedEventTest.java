/*
 * Runs one planned event from end to end under Robolectric, against a fresh process and a running
 * server for each test. The test signs the seed guard on and then edits the server's state to add
 * a scheduled event. It pushes code 169, and then expects two things: a notification whose text is
 * the event's name, and a call 85 that names the schedule id. The guard then opens the planned
 * list and starts the event, and call 118 must carry both the schedule id and the guard's user id.
 * The after hook ends the process, so the next test starts clean.
 */
package com.nortedor.mpost.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import app.sync.ReportManager;
import app.sync.SessionManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_event_start;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_planned_events;

/** Planned events: the server plans one, the guard is reminded of it, and starts it from the planned list. */
@RunWith(RobolectricTestRunner.class)
public class PlannedEventTest {

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        // ReportManager.current is a static field, so it is cleared here rather than left at
        // whatever an earlier test in the same JVM set.
        ReportManager.current = null;
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    /**
     * Scans every notification the shadowed manager has posted and compares its EXTRA_TEXT
     * exactly. String.valueOf turns a missing text into "null", so a notification without text
     * never matches a real event name.
     */
    static boolean notified(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return true;
        }
        return false;
    }

    @Test
    public void aDueEventIsRemindedAndStartedFromThePlannedEvents() {
        frm_menu menu = (frm_menu) StartHarness.signOnAs(StartHarness.SEED_LOGIN, StartHarness.SEED_PASSWORD);
        // Waits for an active session before editing server state, so the guard is signed on when
        // the plan change is pushed.
        StartHarness.runUntil(() -> SessionManager.getSession() != null && SessionManager.getSession().isActive, StartHarness.WAIT);
        // the server plans a report due ten minutes ago and tells the device its plan changed (169)
        JsonObject state = StartHarness.server.getState().snapshot();
        JsonObject planned = new JsonObject();
        planned.addProperty("Id", "sched-fire-drill");
        planned.addProperty("Name", "Fire drill report");
        planned.addProperty("Type", "Event");
        planned.addProperty("ObjectId", "event-fire");
        // Due 600 s before now, so the event is already overdue when the device reads it.
        // Instant.toString gives an ISO-8601 UTC string.
        planned.addProperty("ScheduledDateUtc", Instant.now().minusSeconds(600).toString());
        state.getAsJsonObject("tables").getAsJsonArray("ScheduledEventMGE").add(planned);
        // The edited snapshot takes effect only once restored. Restoring comes before the push, so
        // the device's reread after code 169 finds the new row.
        StartHarness.server.getState().restore(state);
        StartHarness.server.getState().push("user-guard", null, 169);

        assertTrue("no reminder", StartHarness.runUntil(() -> notified("Fire drill report"), StartHarness.WAIT));
        // Argument 2 of the first call 85 is an array whose first element must be the schedule id.
        assertEquals("sched-fire-drill", StartHarness.received(85).get(0).getAsJsonArray("Arguments").get(2).getAsJsonArray().get(0).getAsString());

        EventReportTest.openMenuEntry(menu, R.string.mpost_menu_leftdrawer_planned);
        frm_planned_events list = (frm_planned_events) StartHarness.launch(EventReportTest.nextOf(frm_planned_events.class));
        ListView events = list.eventList;
        // The list fills asynchronously, so the test waits for the row before clicking it.
        StartHarness.runUntil(() -> EventReportTest.withText(events, "Fire drill report") != null, StartHarness.WAIT);
        EventReportTest.clickRow(events, "Fire drill report");
        frm_event_start start = (frm_event_start) StartHarness.launch(EventReportTest.nextOf(frm_event_start.class));
        StartHarness.click(start, "Start");
        // Launching the event's main screen completes the start; call 118 is only expected after
        // that.
        StartHarness.launch(EventReportTest.nextOf(frm_event_main.class));

        // the planned event is done on the server (118) and leaves its plan
        assertTrue("not sent", StartHarness.runUntil(() -> !StartHarness.received(118).isEmpty(), StartHarness.WAIT));
        // Argument 0 of call 118 is the schedule id and argument 1 is the user id.
        assertEquals("sched-fire-drill", StartHarness.received(118).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        assertEquals("user-guard", StartHarness.received(118).get(0).getAsJsonArray("Arguments").get(1).getAsString());
    }
}
