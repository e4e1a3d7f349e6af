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

/** Post orders (E5) and task proposals (E6) as the seed guard meets them. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndTasksTest {

    static final long WAIT = StartHarness.WAIT;

    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    @Test
    public void anOrderOpenedIsReadAndAcknowledgedOnTheServer() {
        frm_menu menu = StartHarness.signOnAndSettle();
        StartHarness.click(menu, R.string.mpost_menu_buttons_postorders);
        Activity orders = StartHarness.followTo(frm_orders_select.class);
        assertNotNull(StartHarness.find(orders.getWindow().getDecorView(), "Fire door checks"));
        StartHarness.click(orders, "Key handover");
        Activity order = StartHarness.followTo(frm_order_show.class);
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(332).isEmpty(), WAIT));
        assertEquals("order-keys", StartHarness.received(332).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        StartHarness.click(order, "Acknowledge");
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(115).isEmpty(), WAIT));
        assertEquals("order-keys", StartHarness.received(115).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }

    /** The task of the stand-in's state with this id. */
    static com.google.gson.JsonObject task(long id) {
        for (com.google.gson.JsonElement e : StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("UserTaskMGE")) {
            if (e.getAsJsonObject().get("TaskID").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The dialog shown with this message (others, such as a training reminder, may show too). */
    static android.app.AlertDialog dialogSaying(String message) {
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
        assertTrue(StartHarness.runUntil(() -> "Started".equals(task(7001).get("Status").getAsString()), WAIT));
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(57).isEmpty(), WAIT));
        assertEquals(1, StartHarness.received(53).size());

        // the step opens; arriving (confirmed) ends it with its value
        StartHarness.click(running, "Dock gate");
        StartHarness.click(running, RuntimeEnvironment.getApplication().getString(R.string.mpost_taskstep_goto_arrived));
        dialogSaying(RuntimeEnvironment.getApplication().getString(R.string.mpost_taskstep_goto_confirm)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(58).isEmpty(), WAIT));
        assertEquals("Ended", task(7001).getAsJsonArray("TaskSteps").get(0).getAsJsonObject().get("Status").getAsString());

        // with every step done, the task ends at once
        StartHarness.click(running, "End task");
        assertTrue(StartHarness.runUntil(running::isFinishing, WAIT));
        assertTrue(StartHarness.runUntil(() -> "Ended".equals(task(7001).get("Status").getAsString()), WAIT));
    }
}
