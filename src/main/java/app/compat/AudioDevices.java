package app.compat;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * AudioManager.getDevices, kept apart from its caller, which reaches it only on Android 6 and
 * later.
 */
public final class AudioDevices {
    private AudioDevices() {
    }

    /**
     * The input devices, among which the recorder's preferred device is chosen.
     */
    public static AudioDeviceInfo[] getDevices(AudioManager manager) {
        return manager.getDevices(AudioManager.GET_DEVICES_INPUTS);
    }
}
