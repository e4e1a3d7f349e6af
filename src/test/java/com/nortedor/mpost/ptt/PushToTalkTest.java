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
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpusWrapper.class)
public class PushToTalkTest {

    static final long WAIT = StartHarness.WAIT;
    private PushToTalkStandIn ptt;
    private DatagramSocket chief;

    @Before
    public void setUp() throws Exception {
        StartHarness.freshProcess();
        StartHarness.startServer();
        ptt = StartHarness.startPushToTalkServer();
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        chief = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        chief.setSoTimeout(200);
    }

    @After
    public void tearDown() {
        StartHarness.endProcess();
        chief.close();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs on as the guard and waits for the push-to-talk link to be ready on the default channel. */
    private Activity signOnLinked() {
        Activity menu = StartHarness.signOnAs("guard", "patrol-1");
        assertTrue("the push-to-talk link is ready", StartHarness.runUntil(() -> PushToTalkManager.getInstance().connected, WAIT));
        return menu;
    }

    /** The chief's handset joins the channel and sends its heartbeat from its own socket. Returns its id. */
    private int chiefJoins(String channel) throws Exception {
        int[] joined = ptt.join("ptt-key-chief-9a71", channel);
        byte[] heartbeat = {1, (byte) (joined[0] >> 24), (byte) (joined[0] >> 16), (byte) (joined[0] >> 8), (byte) joined[0]};
        chief.send(new DatagramPacket(heartbeat, heartbeat.length, InetAddress.getLoopbackAddress(), joined[1]));
        return joined[0];
    }

    private static void touch(android.view.View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void q1_aTalkTurnGetsTheLockAndItsFramesReachTheOtherMember() throws Exception {
        Activity menu = signOnLinked();
        chiefJoins("ptt-patrol");
        menu.findViewById(R.id.statusbar_pttbuttoncall).performClick();
        Activity main = StartHarness.followNext(WAIT);
        assertTrue(main instanceof frm_ptt_main);
        android.view.View talk = main.findViewById(R.id.backButtonContainer);
        touch(talk, MotionEvent.ACTION_DOWN);
        assertTrue("the lock is granted " + ptt.log, StartHarness.runUntil(() -> PushToTalkManager.getInstance().recording, WAIT));
        DatagramPacket frame = new DatagramPacket(new byte[2048], 2048);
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
        int talker = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
        assertEquals(PushToTalkManager.getInstance().client.currentChannel, talker);
        touch(talk, MotionEvent.ACTION_UP);
        assertTrue("the lock is given back", StartHarness.runUntil(() -> ptt.log.contains("5 user-guard"), WAIT));
        assertTrue(ptt.log.contains("3 user-guard"));
    }

    /** The push-to-talk screen, opened from the status bar's push-to-talk button. */
    private Activity openPushToTalk(Activity menu) {
        menu.findViewById(R.id.statusbar_pttbuttoncall).performClick();
        Activity main = StartHarness.followNext(WAIT);
        assertTrue(main instanceof frm_ptt_main);
        return main;
    }

    private static boolean showsText(Activity screen, String text) {
        return StartHarness.runUntil(() -> StartHarness.visibleTexts(screen).contains(text), WAIT);
    }

    @Test
    public void q2_thePushToTalkScreenShowsTheChannelAndWhoIsOnIt() throws Exception {
        Activity menu = signOnLinked();
        chiefJoins("ptt-patrol");
        Activity main = openPushToTalk(menu);
        assertTrue("the channel's name", showsText(main, "Patrol"));
        assertTrue("the other member, from the push-to-talk server", showsText(main, "Carl Chief"));
    }

    @Test
    public void q3_anotherChannelChosenIsJoinedOnTheServer() {
        Activity main = openPushToTalk(signOnLinked());
        main.findViewById(R.id.pm_ptt_button).performClick();
        Activity select = StartHarness.followNext(WAIT);
        assertTrue(select instanceof com.nortedor.mpost.ui2.frm_ptt_channel_select);
        android.widget.ListView list = select.findViewById(R.id.lstSearchResults);
        int gate = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (row.getTag() instanceof com.nortedor.mpost.ui2.frm_ptt_channel_select.Channel
                    && "ptt-gate".equals(((com.nortedor.mpost.ui2.frm_ptt_channel_select.Channel) row.getTag()).channelId)) {
                list.performItemClick(row, i, i);
                gate = i;
            }
        }
        assertTrue("the Gate channel is offered", gate >= 0);
        assertTrue("the switch reaches the push-to-talk server " + ptt.log, StartHarness.runUntil(() -> ptt.log.contains("12 user-guard"), WAIT));
        assertTrue(StartHarness.runUntil(() -> "ptt-gate".equals(PushToTalkManager.getInstance().currentChannel)
                && PushToTalkManager.getInstance().connected, WAIT));
    }

    @Test
    public void q4_theChannelHistoryListsItsRecordings() {
        Activity main = openPushToTalk(signOnLinked());
        main.findViewById(R.id.pm_channel_row).performClick();
        Activity history = StartHarness.followNext(WAIT);
        assertTrue(history instanceof com.nortedor.mpost.ui2.frm_ptt_history);
        // each recording: its length, time, and who spoke (with their team)
        assertTrue(showsText(history, "Carl Chief (Day team)"));
        assertTrue(showsText(history, "Gail Guard (Day team)"));
        assertEquals("ptt-patrol", StartHarness.received(344).get(0).getAsJsonArray("Arguments").get(0).getAsString());
    }

    @Test
    public void r5_aBluetoothHeadsetConnectingCarriesTheTalk() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app().getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        android.bluetooth.BluetoothHeadset headset = org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(android.bluetooth.BluetoothProfile.HEADSET, headset);
        shadowOf((android.media.AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        signOnLinked();
        assertEquals("the handset's microphone first", 0, PushToTalkManager.getInstance().audioRoute.sampleRate);
        // the headset connects: the system says so on its profile
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        app().sendBroadcast(new android.content.Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        assertTrue("the talk goes through the headset", StartHarness.runUntil(() -> PushToTalkManager.getInstance().audioRoute.sampleRate == 2, WAIT));
    }
}
