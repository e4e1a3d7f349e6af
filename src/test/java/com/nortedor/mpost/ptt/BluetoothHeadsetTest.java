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

/** A Bluetooth headset (R5): its profile connecting takes the push-to-talk audio. Its own JVM: the Bluetooth hub is the process's. */
public class BluetoothHeadsetTest extends PushToTalkBase {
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
        // the system hands the app's Bluetooth link its headset profile
        app.bluetooth.ptt.BluetoothHub.activeManager.serviceListener.onServiceConnected(android.bluetooth.BluetoothProfile.HEADSET, headset);
        // the headset connects: the system says so on its profile
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        app().sendBroadcast(new android.content.Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        assertTrue("the talk goes through the headset", StartHarness.runUntil(() -> PushToTalkManager.getInstance().audioRoute.sampleRate == 2, WAIT));
        // it disconnects: the talk comes back to the handset
        shadowOf(headset).removeDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        app().sendBroadcast(new android.content.Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        assertTrue("the talk is back on the handset", StartHarness.runUntil(() -> PushToTalkManager.getInstance().audioRoute.sampleRate == 0, WAIT));
    }

}
