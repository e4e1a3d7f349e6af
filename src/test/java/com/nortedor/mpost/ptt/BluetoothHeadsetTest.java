/*
 * Two Robolectric tests build a shadowed Bluetooth adapter, headset profile and devices, then sign
 * on through signOnLinked from PushToTalkBase. They drive the app's Bluetooth link directly, by
 * calling its service listener and GATT callback and by sending the headset connection-state
 * broadcast. The first test follows PushToTalkManager's audio route sampleRate from 0 to 2 on
 * connect and back to 0 on disconnect. The second checks that a speaker-mic matched to a bonded
 * BLE device opens a BleConnection, that a key characteristic change sets recording, and that a
 * dropped link makes the push-to-talk server log "5 user-guard".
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

/** A Bluetooth headset: its profile connecting takes the push-to-talk audio. Its own JVM: the Bluetooth hub is the process's. */
public class BluetoothHeadsetTest extends PushToTalkBase {
    @Test
    public void aBluetoothHeadsetConnectingCarriesTheTalk() {
        // The permission and the enabled adapter are set up before sign-on, so they are already in
        // place when the app's Bluetooth link starts.
        shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app().getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        // One shadow-built headset serves as the adapter's profile proxy and as the object given
        // to onServiceConnected, so both see the same connected devices.
        android.bluetooth.BluetoothHeadset headset = org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(android.bluetooth.BluetoothProfile.HEADSET, headset);
        shadowOf((android.media.AudioManager) app().getSystemService(android.content.Context.AUDIO_SERVICE)).setIsBluetoothScoAvailableOffCall(true);
        signOnLinked();
        // Before any headset connects, sampleRate must be 0.
        assertEquals("the handset's microphone first", 0, PushToTalkManager.getInstance().audioRoute.sampleRate);
        // the system hands the app's Bluetooth link its headset profile
        app.bluetooth.ptt.BluetoothHub.activeManager.serviceListener.onServiceConnected(android.bluetooth.BluetoothProfile.HEADSET, headset);
        // the headset connects: the system says so on its profile
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        // The broadcast has no extras; the device was added to the headset shadow just before, so
        // that list must already hold it.
        app().sendBroadcast(new android.content.Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        // Polled because the route changes after the broadcast, not during sendBroadcast.
        assertTrue("the talk goes through the headset", StartHarness.runUntil(() -> PushToTalkManager.getInstance().audioRoute.sampleRate == 2, WAIT));
        // it disconnects: the talk comes back to the handset
        shadowOf(headset).removeDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        app().sendBroadcast(new android.content.Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        assertTrue("the talk is back on the handset", StartHarness.runUntil(() -> PushToTalkManager.getInstance().audioRoute.sampleRate == 0, WAIT));
    }

    @Test
    public void aBleSpeakerMicLosingItsLinkWhileHeldGivesTheLockBack() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        android.bluetooth.BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) app().getSystemService(android.content.Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        // the speaker-mic is paired as a BLE device and connects as a headset under the same name
        android.bluetooth.BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:66");
        // The bonded BLE device and the connecting headset device have different addresses, so
        // they can only be matched by name.
        shadowOf(bonded).setName("XCOMM1-LE");
        shadowOf(bonded).setType(android.bluetooth.BluetoothDevice.DEVICE_TYPE_LE);
        // The bonded set holds only this BLE device.
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(bonded));
        android.bluetooth.BluetoothDevice mic = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(mic).setName("XCOMM1");
        android.bluetooth.BluetoothHeadset headset = org.robolectric.shadow.api.Shadow.newInstanceOf(android.bluetooth.BluetoothHeadset.class);
        shadowOf(adapter).setProfileProxy(android.bluetooth.BluetoothProfile.HEADSET, headset);
        signOnLinked();
        // Kept in a local so the polling lambda and the calls below all use the same manager.
        app.bluetooth.ptt.BluetoothLinkManager links = app.bluetooth.ptt.BluetoothHub.activeManager;
        links.serviceListener.onServiceConnected(android.bluetooth.BluetoothProfile.HEADSET, headset);
        shadowOf(headset).addConnectedDevice(mic);
        app().sendBroadcast(new android.content.Intent("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));
        // Polled until the manager's session is a BleConnection, whose gatt and callback the rest
        // of the test uses.
        assertTrue("the speaker-mic's BLE link is opened", StartHarness.runUntil(() -> links.session instanceof bluetooth.ptt.BleConnection, WAIT));
        bluetooth.ptt.BleConnection ble = (bluetooth.ptt.BleConnection) links.session;
        // its key held: the app asks for the channel's lock
        android.bluetooth.BluetoothGattCharacteristic keys = new android.bluetooth.BluetoothGattCharacteristic(bluetooth.ptt.BleConnection.CHARACTERISTIC_UUID, 0, 0);
        keys.setValue(new byte[] {1});
        ble.gattCallback.onCharacteristicChanged(ble.gatt, keys);
        // recording becomes true once the lock is granted.
        assertTrue("the lock is granted", StartHarness.runUntil(() -> PushToTalkManager.getInstance().recording, WAIT));
        // the link drops while the key is still held: the lock is given back
        ble.gattCallback.onConnectionStateChange(ble.gatt, 0, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED);
        // The server's log is put into the message so a failure shows what it did record.
        assertTrue("the lost link gives the lock back " + ptt.log, StartHarness.runUntil(() -> ptt.log.contains("5 user-guard"), WAIT));
    }

}
