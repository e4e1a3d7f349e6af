/*
 * Exercises the app's push-to-talk path end to end: each test signs the guard on with a live link,
 * acts through a screen, a broadcast or the channel's other member, then polls with
 * StartHarness.runUntil until PushToTalkManager's singleton state (recording, connected,
 * currentChannel) or the push-to-talk server's log shows the result. Log lines are matched as
 * text, a code then the user and, for joins, the channel, so the asserts depend on that exact
 * format. A few log codes are named in the test comments: 0 sign-on, 12 channel switch, 13 busy.
 * Codes 3 and 5 stand for asking for and giving back the lock, as the assertion messages name
 * them.
 */
package com.nortedor.mpost.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.audio.PushToTalkManager;

import com.nortedor.mpost.R;
import com.nortedor.mpost.start.StartHarness;
import com.nortedor.mpost.ui2.frm_ptt_main;

import standin.PushToTalkStandIn;
import standin.ShadowOpusWrapper;

/**
 * Push-to-talk as the seed guard meets it: after sign-on the app fetches its channels (213) and
 * access key (214) from the stand-in server, and its push-to-talk link joins the default channel
 * on the push-to-talk stand-in, where the chief's handset (a second member) listens.
 */
public class PushToTalkTest extends PushToTalkBase {
    /**
     * The guard presses to talk, the server grants the lock, and a frame the chief's socket
     * receives carries a 4-byte prefix compared with the client's currentChannel; releasing must
     * log the give-back.
     */
    @Test
    public void aTalkTurnGetsTheLockAndItsFramesReachTheOtherMember() throws Exception {
        Activity menu = signOnLinked();
        chiefJoins("ptt-patrol");
        StartHarness.press(menu.findViewById(R.id.statusbar_pttbuttoncall));
        Activity main = StartHarness.followNext(WAIT);
        assertTrue(main instanceof frm_ptt_main);
        // On this screen the talk key is the view with the id backButtonContainer, pressed and
        // released by touch events.
        android.view.View talk = main.findViewById(R.id.backButtonContainer);
        touch(talk, MotionEvent.ACTION_DOWN);
        // runUntil polls the condition until it is true or WAIT runs out and returns false then,
        // so the assert message carries the server log for diagnosis.
        assertTrue("the lock is granted " + ptt.log, StartHarness.runUntil(() -> PushToTalkManager.getInstance().recording, WAIT));
        // A 2048-byte buffer; a longer datagram would be cut to this size by receive.
        DatagramPacket frame = new DatagramPacket(new byte[2048], 2048);
        // A socket timeout counts as "not yet" and runUntil tries again; any other I/O error fails
        // the test at once.
        boolean heard = StartHarness.runUntil(() -> {
            try {
                chief.receive(frame);
                return true;
            } catch (SocketTimeoutException e) {
                return false;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }, WAIT);
        assertTrue("the chief hears the guard's frames", heard);
        // A relayed frame starts with the talker's id, as the app's playback reads it.
        byte[] d = frame.getData();
        // Big-endian int from the first four bytes: for example 00 00 01 2C gives 0x12C, that is
        // 300.
        int talker = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
        assertEquals(PushToTalkManager.getInstance().client.currentChannel, talker);
        touch(talk, MotionEvent.ACTION_UP);
        // The log is never cleared in this test, so the earlier ask (3) is still there when the
        // release (5) is checked below.
        assertTrue("the lock is given back", StartHarness.runUntil(() -> ptt.log.contains("5 user-guard"), WAIT));
        assertTrue(ptt.log.contains("3 user-guard"));
    }

    /**
     * A button-intent setting that arrives only after the link is up must still be picked up: the
     * value names the down action com.example.ptt.down that the broadcast sends.
     */
    @Test
    public void aHardwareKeySetAfterTheLinkStartedAsksForTheLock() throws Exception {
        signOnLinked();
        // the server's settings name the key's intents only now (a parameter update)
        app.ids.SoftwareVersionManager.applyChangedParameters(app(), java.util.Collections.singletonList(
                new app.util.Pair<>("PTT_BUTTON_INTENTS", "com.example.ptt/.down/.up")));
        app().sendBroadcast(new android.content.Intent("com.example.ptt.down"));
        assertTrue("the key asks for the lock " + ptt.log, StartHarness.runUntil(() -> ptt.log.contains("3 user-guard"), WAIT));
    }

    @Test
    public void theLockIsRefusedWhileAnotherMemberTalksAndGivenWhenTheyStop() throws Exception {
        Activity main = openPushToTalk(signOnLinked());
        int chief = chiefJoins("ptt-patrol");
        // ptt.talk returns whether the server granted the lock; the chief holds it first so the
        // guard's ask must wait.
        assertTrue("the chief takes the lock", ptt.talk(chief, true));
        touch(main.findViewById(R.id.backButtonContainer), MotionEvent.ACTION_DOWN);
        assertTrue(StartHarness.runUntil(() -> ptt.log.contains("3 user-guard"), WAIT));
        // A condition that is never true just keeps the loop running for 500 ms, giving a wrongly
        // granted lock time to show.
        StartHarness.runUntil(() -> false, 500);
        assertTrue("the guard waits", !PushToTalkManager.getInstance().recording);
        // Releasing the chief's lock must hand it to the guard's pending ask, with no new press.
        ptt.talk(chief, false);
        assertTrue("the lock passes to the guard", StartHarness.runUntil(() -> PushToTalkManager.getInstance().recording, WAIT));
    }

    @Test
    public void anSosAlarmMakesTheGuardBusySoTheChannelIsNotHeard() throws Exception {
        // lone-worker protection runs on a handset with an accelerometer
        shadowOf((android.hardware.SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        signOnLinked();
        int id = chiefJoins("ptt-patrol");
        assertTrue(ptt.talk(id, true));
        // an audio frame of the chief's: type 3, its id, then the (encrypted) data
        byte[] frame = {3, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, 0, 0, 0, 1, 9};
        DatagramPacket talk = new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), chiefPort);
        chief.send(talk);
        // Confirms relaying works before the alarm, so the later absence is due to the busy state.
        assertTrue(StartHarness.runUntil(() -> ptt.log.contains("relayed user-chief to user-guard"), WAIT));
        // A silent SOS alarm: the guard's handset goes busy (13) and hears the channel no more.
        app().sendBroadcast(new android.content.Intent("android.intent.action.SOS").putExtra("SOSKey", "down"));
        assertTrue("the guard is busy", StartHarness.runUntil(() -> ptt.log.contains("13 user-guard"), WAIT));
        // Cleared so only relays after the busy state count in the final check.
        ptt.log.clear();
        chief.send(talk);
        // A 500 ms window in which a relay, if the server made one, would be logged.
        StartHarness.runUntil(() -> false, 500);
        assertTrue(ptt.log.toString(), !ptt.log.contains("relayed user-chief to user-guard"));
    }

    @Test
    public void aLinkResetByTheServerIsOpenedAgain() throws Exception {
        signOnLinked();
        // the guard's key signs on from another handset: the server resets the app's link
        ptt.join("ptt-key-guard-5f2c", "ptt-patrol");
        // The link must first be seen down, then up again below; both are waits on the connected
        // flag.
        assertTrue("the link drops", StartHarness.runUntil(() -> !PushToTalkManager.getInstance().connected, WAIT));
        assertTrue("and is opened again " + ptt.log, StartHarness.runUntil(() -> PushToTalkManager.getInstance().connected, WAIT));
        // signed on three times: the app, the other handset, the app again
        assertEquals(3, ptt.log.stream().filter(l -> l.equals("0 user-guard ptt-patrol")).count());
    }

    /** The push-to-talk screen, opened from the status bar's push-to-talk button. */
    private Activity openPushToTalk(Activity menu) {
        StartHarness.press(menu.findViewById(R.id.statusbar_pttbuttoncall));
        Activity main = StartHarness.followNext(WAIT);
        assertTrue(main instanceof frm_ptt_main);
        return main;
    }

    /**
     * Polls the screen's visible texts until one equals the text; false on timeout rather than an
     * exception.
     */
    private static boolean showsText(Activity screen, String text) {
        return StartHarness.runUntil(() -> StartHarness.visibleTexts(screen).contains(text), WAIT);
    }

    @Test
    public void thePushToTalkScreenShowsTheChannelAndWhoIsOnIt() throws Exception {
        Activity menu = signOnLinked();
        chiefJoins("ptt-patrol");
        Activity main = openPushToTalk(menu);
        assertTrue("the channel's name", showsText(main, "Patrol"));
        assertTrue("the other member, from the push-to-talk server", showsText(main, "Carl Chief"));
    }

    @Test
    public void aMemberWithoutANameIsListedBesideTheOthers() throws Exception {
        Activity menu = signOnLinked();
        chiefJoins("ptt-patrol");
        Activity main = openPushToTalk(menu);
        assertTrue(showsText(main, "Carl Chief"));
        // the server names a third member with no display name, and the channel state changes
        app.audio.ChannelRegistry registry = PushToTalkManager.getInstance().channelRegistry;
        synchronized (registry.channels) {
            // The map is locked while a member with id 99 and no names is added, so the change
            // does not interleave with other code holding the same lock.
            registry.channels.get(PushToTalkManager.getInstance().currentChannel).members.put(99, registry.new MemberInfo(new app.model3.Item(null, 99, null)));
        }
        // The channel-state action makes the screen rebuild its participant rows from the
        // registry.
        app.util.StringUtils.sendAction(main, "PushToTalkManager.PTT_CHANNEL_STATE_CHANGE", null);
        assertTrue(StartHarness.runUntil(() -> ((frm_ptt_main) main).participantAdapter.rows.size() == 3, WAIT));
    }

    @Test
    public void anotherChannelChosenIsJoinedOnTheServer() {
        Activity main = openPushToTalk(signOnLinked());
        StartHarness.click(main, "Channels");
        Activity select = StartHarness.followNext(WAIT);
        assertTrue(select instanceof com.nortedor.mpost.ui2.frm_ptt_channel_select);
        android.widget.ListView list = select.findViewById(R.id.lstSearchResults);
        int gate = -1;
        // Each row is built with getView and no recycled view; the loop does not stop at the first
        // match, so the last Gate row found is the one tapped and recorded.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.getTag() instanceof com.nortedor.mpost.ui2.frm_ptt_channel_select.Channel
                    && "ptt-gate".equals(((com.nortedor.mpost.ui2.frm_ptt_channel_select.Channel) row.getTag()).channelId)) {
                StartHarness.tap(list, i);
                gate = i;
            }
        }
        assertTrue("the Gate channel is offered", gate >= 0);
        // the link is ready, so the switch goes on it (12) rather than starting it again (0)
        assertTrue("the guard joins the Gate channel on the push-to-talk server " + ptt.log,
                StartHarness.runUntil(() -> ptt.log.contains("12 user-guard ptt-gate"), WAIT));
        // Both the manager's current channel and its connected flag must agree before the switch
        // counts as done.
        assertTrue(StartHarness.runUntil(() -> "ptt-gate".equals(PushToTalkManager.getInstance().currentChannel)
                && PushToTalkManager.getInstance().connected, WAIT));
    }

    @Test
    public void theChannelHistoryListsItsRecordings() {
        Activity main = openPushToTalk(signOnLinked());
        StartHarness.click(main, app.sync.TranslationManager.getTranslation(app.ids.StringIds.mpost_ptt_main_open_history));
        Activity history = StartHarness.followNext(WAIT);
        assertTrue(history instanceof com.nortedor.mpost.ui2.frm_ptt_history);
        // each recording: its length, time, and who spoke (with their team)
        assertTrue(showsText(history, "Carl Chief (Day team)"));
        assertTrue(showsText(history, "Gail Guard (Day team)"));
        // The first call with code 344 the server got must have the patrol channel's id as its
        // first argument.
        assertEquals("ptt-patrol", StartHarness.received(344).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }

    @Test
    public void theChannelHistoryLoadingWhenTheHandsetTurnsIsListedOnTheTurnedScreen() {
        openPushToTalk(signOnLinked());
        // A second history screen built directly, separate from the one the menu flow opens.
        org.robolectric.android.controller.ActivityController<com.nortedor.mpost.ui2.frm_ptt_history> turned = org.robolectric.Robolectric
                .buildActivity(com.nortedor.mpost.ui2.frm_ptt_history.class).setup();
        try {
            // Waits for its first load to finish so the next load is the only one running.
            assertTrue(StartHarness.runUntil(() -> turned.get().loadTask == null, WAIT));
            // pulled to refresh, then turned while that load runs
            turned.get().loadHistory(false);
            turned.recreate();
            assertTrue(showsText(turned.get(), "Carl Chief (Day team)"));
        } finally {
            // Tears the screen down even when an assert fails, so it does not outlive the test.
            turned.pause().stop().destroy();
        }
    }

}
