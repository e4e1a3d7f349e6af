/*
 * Reacts to a delivered Bluetooth profile by having the PushToTalkManager refresh audio routing
 * and then start its transmit and receive threads, in that order; any profile other than a headset
 * is ignored.
 */
package app.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import app.bluetooth.ptt.PttClient;

/**
 * Updates audio routing and starts the audio threads when the Bluetooth headset
 * profile is delivered.
 */
public final class BluetoothProfileListener implements PttClient.ProfileListener {

    public final PushToTalkManager channel;

    public BluetoothProfileListener(PushToTalkManager channel) {
        this.channel = channel;
    }

    @Override
    public final void onProfileChanged(BluetoothProfile profile) {
        PushToTalkManager channel = this.channel;
        // Throws NullPointerException here if the listener was built without a manager.
        channel.getClass();

        if (profile instanceof BluetoothHeadset) {
            channel.updateAudioRoute();
            channel.startTxThread();
            channel.startRxThread();
        }
    }
}
