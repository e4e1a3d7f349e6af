/*
 * Holds an immutable set of input and output audio parameters for one push-to-talk route: phone,
 * wired headset or Bluetooth SCO. PttHelper builds these through the package-private constructor,
 * and callers read the values through the getters.
 */
package com.nortedor.pushtotalk;

import android.bluetooth.BluetoothDevice;
import android.media.AudioDeviceInfo;

import androidx.annotation.Nullable;

public class PttAudioSetting {

    /**
     * These are the route kinds stored in m_type, and PttHelper uses each one when it builds a
     * setting.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_WIRED = 1;
    public static final int TYPE_BLUETOOTH_SCO = 2;

    private final int m_type;
    /**
     * Set only for Bluetooth SCO routes; PttHelper passes null for the phone and wired routes.
     */
    private final BluetoothDevice m_btDevice;
    /**
     * Holds a MediaRecorder.AudioSource constant.
     */
    private final int m_inputAudioSource;
    private final int m_inputSamplingRate;
    /**
     * The input device to prefer when recording. It is null when no device was matched, and on API
     * levels below 23.
     */
    private final AudioDeviceInfo m_inputPreferredAudioDevice;
    /**
     * The stream type and usage are AudioManager and AudioAttributes constants. PttHelper pairs
     * STREAM_MUSIC with USAGE_MEDIA and STREAM_VOICE_CALL with USAGE_VOICE_COMMUNICATION.
     */
    private final int m_outputStreamType;
    private final int m_outputUsage;
    private final int m_outputSamplingRate;

    PttAudioSetting(
        int type,
        BluetoothDevice btDevice,
        int inputAudioSource,
        int inputSamplingRate,
        AudioDeviceInfo inputPreferredAudioDevice,
        int outputStreamType,
        int outputUsage,
        int outputSamplingRate) {

        m_type = type;
        m_btDevice = btDevice;
        m_inputAudioSource = inputAudioSource;
        m_inputSamplingRate = inputSamplingRate;
        m_inputPreferredAudioDevice = inputPreferredAudioDevice;
        m_outputStreamType = outputStreamType;
        m_outputUsage = outputUsage;
        m_outputSamplingRate = outputSamplingRate;
    }

    public int getType() {
        return m_type;
    }

    @Nullable
    public BluetoothDevice getBtDevice() {
        return m_btDevice;
    }

    public int getInputAudioSource() {
        return m_inputAudioSource;
    }

    public int getInputSamplingRate() {
        return m_inputSamplingRate;
    }

    @Nullable
    public AudioDeviceInfo getInputPreferredAudioDevice() {
        return m_inputPreferredAudioDevice;
    }

    public int getOutputStreamType() {
        return m_outputStreamType;
    }

    public int getOutputUsage() {
        return m_outputUsage;
    }

    public int getOutputSamplingRate() {
        return m_outputSamplingRate;
    }
}
