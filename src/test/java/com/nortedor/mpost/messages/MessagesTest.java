/*
 * These tests drive the messaging screens end to end under Robolectric, from the main menu to the
 * inbox, mail reading, compose, recipient picking, search and the certified message. Each test
 * signs the seed guard on with signOnAndSettle, moves between activities with click and followTo,
 * and then checks two things: what the screens show, and which calls the harness's server recorded
 * under each number, with which arguments. The app sends its calls asynchronously, so every
 * server-side check polls with runUntil, bounded by WAIT. StartHarness holds the process, the
 * server and the recorded calls, and the @Before and @After methods reset and end them around each
 * test.
 */
package com.nortedor.mpost.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.nortedor.mpost.start.StartHarness.click;
import static com.nortedor.mpost.start.StartHarness.find;
import static com.nortedor.mpost.start.StartHarness.followTo;
import static com.nortedor.mpost.start.StartHarness.signOnAndSettle;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.messaging.frm_messages;
import com.nortedor.mpost.ui2.messaging.frm_messages_compose;

import java.util.List;

/** Messages as the seed guard meets them, from the main menu's drawer. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The harness's own timeout, so every runUntil here has the same bound; only the negative
     * search test passes a shorter literal.
     */
    static final long WAIT = StartHarness.WAIT;

    /**
     * Runs before each test: the process is reset first and the server started after it, so each
     * test begins from a fresh install.
     */
    @Before
    public void freshInstall() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
    }

    /**
     * Ends the harness's process after each test, whether the test passed or failed.
     */
    @After
    public void endProcess() {
        StartHarness.endProcess();
    }

    @Test
    public void theInboxShowsTheServersMailsAndReadingOneReachesTheServer() {
        // By the time signOnAndSettle returns the menu, the sign-on's first exchange has already
        // recorded calls 272 and 322, so these two are checked without waiting.
        frm_menu menu = signOnAndSettle();
        assertFalse(StartHarness.received(272).isEmpty());
        assertFalse(StartHarness.received(322).isEmpty());
        click(menu, R.string.mpost_menu_buttons_messages);
        // followTo returns the activity started by the previous click; the instanceof check fails
        // fast if a different screen opened.
        Activity messages = followTo(frm_messages.class);
        assertTrue(messages instanceof frm_messages);
        // The inbox fills asynchronously, so the test waits for the subject to show before
        // clicking it; clicking earlier would find no view.
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(messages).contains("Night shift"), WAIT));
        click(messages, "Night shift");
        Activity read = followTo(com.nortedor.mpost.ui2.messaging.frm_messages_read.class);
        assertTrue(read instanceof com.nortedor.mpost.ui2.messaging.frm_messages_read);
        // a mail not yet replied to shows its sender and its star
        TextView sender = read.findViewById(R.id.popup_header).findViewById(R.id.id_7f080590);
        assertTrue(sender.isShown() && sender.getText().toString().startsWith("Carl Chief"));
        assertTrue(read.findViewById(R.id.id_7f0805e3).isShown());
        // Opening the mail records call 116 once the app reaches the server; its first argument is
        // the seeded mail's id "mail-in-1".
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(116).isEmpty(), WAIT));
        assertEquals("mail-in-1", StartHarness.received(116).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        // the star in the header stars the mail on the server
        StartHarness.press(read.findViewById(R.id.popup_header).findViewById(R.id.id_7f0805e3));
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(276).isEmpty(), WAIT));
        // Reads the server's state directly, not through the app: after the open and the star, the
        // first MailMessageMGE row must carry both flags.
        com.google.gson.JsonObject mail = StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("MailMessageMGE").get(0).getAsJsonObject();
        assertTrue(mail.get("Read").getAsBoolean());
        assertTrue(mail.get("Starred").getAsBoolean());

        // back on the list, the row's delete action deletes the mail once its undo bar is gone
        click(messages, "Delete");
        // Advances the main looper's clock by ten seconds without a real wait, so the delay the
        // undo bar holds the delete for has passed before call 275 is awaited.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(275).isEmpty(), WAIT));
        assertEquals("mail-in-1", StartHarness.received(275).get(0).getAsJsonArray("Arguments").get(0).getAsString());
        // The row stays in the table after the delete; deleting only adds "user-guard" to its
        // DeletedBy array, which is why the same get(0) row is polled.
        assertTrue(StartHarness.runUntil(() -> StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("MailMessageMGE")
                .get(0).getAsJsonObject().getAsJsonArray("DeletedBy").contains(new com.google.gson.JsonPrimitive("user-guard")), WAIT));
    }

    @Test
    public void aReplyLeavesItsMailRepliedAfterTheNextSynchronization() {
        frm_menu menu = signOnAndSettle();
        click(menu, R.string.mpost_menu_buttons_messages);
        Activity messages = followTo(frm_messages.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(messages).contains("Night shift"), WAIT));
        click(messages, "Night shift");
        click(followTo(com.nortedor.mpost.ui2.messaging.frm_messages_read.class), "Reply");
        Activity compose = followTo(frm_messages_compose.class);
        ((android.widget.EditText) compose.findViewById(R.id.frm_messages_compose_body_text)).setText("On my way.");
        click(compose, "Send");
        // Call 271 is how the reply shows up on the server; the sync below must start only after
        // it, or the reload could run before the reply exists.
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(271).isEmpty(), WAIT));
        // the drawer's synchronization reloads the mails from the server: the mail answered is still replied
        click(menu, R.string.mpost_menu_leftdrawer_synchronization);
        Activity sync = followTo(com.nortedor.mpost.ui2.frm_synchronize.class);
        assertTrue(StartHarness.runUntil(sync::isFinishing, WAIT));
        // Robolectric does not hand an activity's result back to its caller, so the sync screen's
        // result code is delivered to the menu by hand together with the intent that started it.
        org.robolectric.Shadows.shadowOf(menu).receiveResult(sync.getIntent(), org.robolectric.Shadows.shadowOf(sync).getResultCode(), null);
        // Waits until the local SynchronizedObject queue is empty (Count(*) equals 0), meaning
        // every change queued on the device has been uploaded.
        assertTrue(StartHarness.uploadUntil(() -> app.db.DatabaseManager.queryIntWith(RuntimeEnvironment.getApplication(), "SELECT Count(*) FROM SynchronizedObject", null) == 0));
        click(messages, "Night shift");
        // The read screen is opened again from the reloaded list; the sender view is checked after
        // the reload as well.
        assertTrue(followTo(com.nortedor.mpost.ui2.messaging.frm_messages_read.class).findViewById(R.id.message_read_sender).isShown());
    }

    @Test
    public void aMessageWrittenToAChosenUserReachesTheServer() {
        frm_menu menu = signOnAndSettle();
        click(menu, R.string.mpost_menu_buttons_messages);
        Activity messages = followTo(frm_messages.class);
        // The compose button is pressed directly on its view, not found by text as most other
        // steps are.
        StartHarness.press(messages.findViewById(R.id.messages_button_compose));
        Activity compose = followTo(frm_messages_compose.class);
        click(compose, "To");
        // nextStarted returns the intent compose started for the recipient picker; the test
        // launches it itself and keeps it, because the same intent must come back with the result.
        android.content.Intent pick = StartHarness.nextStarted(WAIT);
        Activity picker = StartHarness.launch(pick);
        assertTrue(StartHarness.runUntil(() -> find(picker.getWindow().getDecorView(), "Gail Guard") != null, WAIT));
        // two checked, then cleared: none stays checked and Clear hides
        click(picker, "Carl Chief");
        click(picker, "Gail Guard");
        click(picker, "Clear");
        // A 50 ms idle lets the list rebind after Clear, before the checkboxes are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        android.view.ViewGroup list = picker.findViewById(R.id.recipient_list);
        // Rows that have no id_7f0806f0 view are accepted as they are; every row that has one must
        // be unchecked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.id_7f0806f0);
            assertTrue(box == null || !((android.widget.Checkable) box).isChecked());
        }
        assertFalse(picker.findViewById(R.id.clear_filter_button).isShown());
        click(picker, "Carl Chief");
        click(picker, "Done");
        org.robolectric.shadows.ShadowActivity shownPicker = org.robolectric.Shadows.shadowOf(picker);
        // The picker's result code and data are passed to compose by hand, keyed by the original
        // pick intent, since the test framework does not route results between activities.
        org.robolectric.Shadows.shadowOf(compose).receiveResult(pick, shownPicker.getResultCode(), shownPicker.getResultIntent());
        assertNotNull("the chosen user is not shown", find(compose.getWindow().getDecorView(), "Carl Chief"));
        ((android.widget.EditText) compose.findViewById(R.id.frm_messages_compose_subject_text)).setText("Dock lights");
        ((android.widget.EditText) compose.findViewById(R.id.frm_messages_compose_body_text)).setText("Two lights are out at the dock.");
        click(compose, "Send");
        // Send finishes the compose screen at once, before the server has the message; that is why
        // call 271 is awaited afterwards.
        assertTrue(compose.isFinishing());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(271).isEmpty(), WAIT));
        // The first argument of the first 271 call is the whole message: its subject, its
        // recipients (each with an Id, here "user-chief") and CreatorID (the signed-on
        // "user-guard").
        com.google.gson.JsonObject sent = StartHarness.received(271).get(0).getAsJsonArray("Arguments").get(0).getAsJsonObject();
        assertEquals("Dock lights", sent.get("Subject").getAsString());
        assertEquals("user-chief", sent.getAsJsonArray("Recipients").get(0).getAsJsonObject().get("Id").getAsString());
        assertEquals("user-guard", sent.get("CreatorID").getAsString());
    }

    @Test
    public void theFilterPanelFiltersTheInboxAndSearchesMailsByTheirText() {
        frm_menu menu = signOnAndSettle();
        click(menu, R.string.mpost_menu_buttons_messages);
        Activity messages = followTo(frm_messages.class);
        assertTrue(StartHarness.runUntil(() -> StartHarness.visibleTexts(messages).contains("Fence repair"), WAIT));
        // important mails only, applied: the other mail leaves the inbox
        StartHarness.press(messages.findViewById(R.id.statusbar_apointments_timer));
        click(messages, "Important only");
        click(messages, "Apply");
        assertEquals(View.GONE, messages.findViewById(R.id.popup).getVisibility());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.visibleTexts(messages).contains("Fence repair"), WAIT));
        assertTrue(StartHarness.visibleTexts(messages).contains("Night shift"));

        // A second press shows the panel again; the search entry is reached from inside it.
        StartHarness.press(messages.findViewById(R.id.statusbar_apointments_timer));
        assertEquals(View.VISIBLE, messages.findViewById(R.id.popup).getVisibility());
        click(messages, R.string.mpost_messages_search);
        Activity search = followTo(com.nortedor.mpost.ui2.messaging.frm_messages_search.class);
        ((android.widget.EditText) search.findViewById(R.id.search_text_search_text)).setText("dock");
        // Searching "dock" must list "Night shift" while no view shows exactly "Re: Night shift";
        // find returns null only when no view holds that exact text.
        assertTrue(StartHarness.runUntil(() -> find(search.getWindow().getDecorView(), "Night shift") != null, WAIT));
        assertNull(find(search.getWindow().getDecorView(), "Re: Night shift"));
    }

    /** Signs on, opens the messages' search from the filter panel and types the text. */
    private Activity searchMessagesFor(String text) {
        // Opens the filter panel before clicking search, because the search entry is reached from
        // inside that panel, as in the filter test.
        frm_menu menu = signOnAndSettle();
        click(menu, R.string.mpost_menu_buttons_messages);
        Activity messages = followTo(frm_messages.class);
        StartHarness.press(messages.findViewById(R.id.statusbar_apointments_timer));
        click(messages, R.string.mpost_messages_search);
        Activity search = followTo(com.nortedor.mpost.ui2.messaging.frm_messages_search.class);
        ((android.widget.EditText) search.findViewById(R.id.search_text_search_text)).setText(text);
        return search;
    }

    @Test
    public void aSearchForASendersFullNameFindsHisMails() {
        // The sender's full name, typed as search text, must bring up that sender's mail "Fence
        // repair".
        Activity search = searchMessagesFor("Carl Chief");
        assertTrue(StartHarness.runUntil(() -> find(search.getWindow().getDecorView(), "Fence repair") != null, WAIT));
    }

    @Test
    public void aSearchOfSpacesFindsNoMail() {
        Activity search = searchMessagesFor(" ");
        // A negative check: runUntil must return false, so its bound here is 3000 instead of WAIT,
        // which keeps the test short; it passes only if "Night shift" never appears within that
        // time.
        assertFalse(StartHarness.runUntil(() -> find(search.getWindow().getDecorView(), "Night shift") != null, 3000));
    }

    @Test
    public void theCertifiedMessageShownAfterSignOnIsAnsweredToTheServer() {
        signOnAndSettle();
        // The certified message screen opens by itself after sign-on, so there is no click before
        // followTo.
        Activity certified = followTo(com.nortedor.mpost.ui2.frm_certifiedmessage.class);
        assertNotNull(find(certified.getWindow().getDecorView(), "Report to the gate office"));
        click(certified, "Yes");
        ((android.widget.EditText) certified.findViewById(R.id.answer)).setText("On my way");
        click(certified, "Send");
        assertTrue(certified.isFinishing());
        assertTrue(StartHarness.runUntil(() -> !StartHarness.received(125).isEmpty(), WAIT));
        com.google.gson.JsonArray answer = StartHarness.received(125).get(0).getAsJsonArray("Arguments");
        // The answer call 125 carries three arguments: the recipient id (4100000001), 1 for "Yes",
        // and the typed text; the second answer below sends 0 for "No".
        assertEquals(4100000001L, answer.get(0).getAsLong());
        assertEquals(1, answer.get(1).getAsInt());
        assertEquals("On my way", answer.get(2).getAsString());
        // the server has the answer and no longer holds the message for delivery
        assertEquals(0, StartHarness.server.getState().snapshot().getAsJsonObject("tables").getAsJsonArray("CertifiedMessageMGE").size());
        assertFalse(StartHarness.received(124).isEmpty());

        // one the server sends later is pushed (123) and notified; its notification opens it
        com.google.gson.JsonObject pushed = new com.google.gson.JsonObject();
        pushed.addProperty("Message", "Close the north gate");
        pushed.addProperty("CertifiedMessageRecipientID", 4100000002L);
        pushed.addProperty("ExpirationTime", "2036-03-01T18:00:00Z");
        // Sends a second message to "user-guard" through the server's state; the notification is
        // then awaited on the device.
        StartHarness.server.getState().sendCertifiedMessage("user-guard", pushed);
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // A one-element array lets the polling lambda keep the notification it found, since a
        // local variable used in a lambda must be effectively final.
        android.app.Notification[] shown = new android.app.Notification[1];
        assertTrue("no certified message notification", StartHarness.runUntil(() -> {
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
                // String.valueOf turns a missing text into the string "null", which never matches,
                // so notifications without text are skipped.
                if ("Close the north gate".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) shown[0] = n;
            }
            return shown[0] != null;
        }, WAIT));
        // The content intent's saved intent is launched directly, which stands in for tapping the
        // notification.
        Activity second = StartHarness.launch(org.robolectric.Shadows.shadowOf(shown[0].contentIntent).getSavedIntent());
        click(second, "No");
        click(second, "Send");
        // Waiting for size() == 2 makes sure the second answer is a new call rather than the first
        // one read again.
        assertTrue(StartHarness.runUntil(() -> StartHarness.received(125).size() == 2, WAIT));
        assertEquals(4100000002L, StartHarness.received(125).get(1).getAsJsonArray("Arguments").get(0).getAsLong());
        assertEquals(0, StartHarness.received(125).get(1).getAsJsonArray("Arguments").get(1).getAsInt());
    }
}
