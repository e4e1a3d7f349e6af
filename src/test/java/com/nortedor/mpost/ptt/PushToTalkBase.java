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
 * What the push-to-talk tests share: the stand-in server and the push-to-talk stand-in, the guard
 * signed on with the link ready, and the chief's handset as a second member of a channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOpusWrapper.class)
public abstract class PushToTalkBase {
    static final long WAIT = StartHarness.WAIT;
    PushToTalkStandIn ptt;
    DatagramSocket chief;
    /** The UDP port of the channel the chief joined. */
    int chiefPort;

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

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs on as the guard and waits for the push-to-talk link to be ready on the default channel,
     * once the session's channel sync (which starts the link again) has run.
     */
    Activity signOnLinked() {
        Activity menu = StartHarness.signOnAndSettle();
        assertTrue("the push-to-talk link is ready", StartHarness.runUntil(() -> PushToTalkManager.getInstance().connected, WAIT));
        return menu;
    }

    /** The chief's handset joins the channel and sends its heartbeat from its own socket. Returns its id. */
    int chiefJoins(String channel) throws Exception {
        int[] joined = ptt.join("ptt-key-chief-9a71", channel);
        chiefPort = joined[1];
        byte[] heartbeat = {1, (byte) (joined[0] >> 24), (byte) (joined[0] >> 16), (byte) (joined[0] >> 8), (byte) joined[0]};
        chief.send(new DatagramPacket(heartbeat, heartbeat.length, InetAddress.getLoopbackAddress(), joined[1]));
        return joined[0];
    }

    static void touch(android.view.View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

}
