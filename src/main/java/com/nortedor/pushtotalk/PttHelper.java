/*
 * Static helpers that choose audio parameters for push-to-talk. They probe which sample rates the
 * recorder and player accept, map a rate to an Opus rate band, and list input devices. Three
 * factory methods build a PttAudioSetting for the phone, for a wired or USB headset, and for a
 * Bluetooth SCO headset. The Bluetooth one matches the device to an input by address on API 28+
 * and by name below that. Several paths depend on the API level, so on older devices the
 * device-specific fields stay null.
 */
package com.nortedor.pushtotalk;

import android.bluetooth.BluetoothDevice;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.annotation.Nullable;

import com.nortedor.opus.OpusSamplingRate;
import com.nortedor.shared.Tools;

final class PttHelper {

    /**
     * Returns the first rate, in the caller's order, for which AudioRecord reports anything other
     * than ERROR_BAD_VALUE for mono 16-bit PCM. Returns -1 when none passes or the array is null
     * or empty. Only ERROR_BAD_VALUE rejects a rate.
     */
    static int findValidRecordSampleRate(int[] sampleRatesToTest) {
        if(sampleRatesToTest != null) {

            for (int i = 0; i < sampleRatesToTest.length; i++) {

                int sampleRate = sampleRatesToTest[i];

                if (AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) != AudioRecord.ERROR_BAD_VALUE) {
                    return sampleRate;
                }
            }
        }

        return -1;
    }

    static int findValidPlaybackSampleRate(int[] sampleRatesToTest) {

        if(sampleRatesToTest != null) {

            for (int i = 0; i < sampleRatesToTest.length; i++) {

                int sampleRate = sampleRatesToTest[i];

                // Non-positive rates are skipped before probing; the record variant above has no
                // such check.
                if(sampleRate <= 0) {
                    continue;
                }

                if (AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT) != AudioTrack.ERROR_BAD_VALUE) {
                    return sampleRate;
                }
            }
        }

        return -1;
    }

    /**
     * Maps any rate to an Opus band using cut points between neighbouring rates: below 10000 gives
     * 8000, below 14000 gives 12000, below 20000 gives 16000, below 36000 gives 24000, and
     * anything else gives 48000. For example, 44100 maps to SR_48000, 22050 maps to SR_24000, and
     * zero or a negative value maps to SR_8000.
     */
    static OpusSamplingRate getOpusSamplingRate(int samplingRate) {

        if (samplingRate < 10000) {
            return OpusSamplingRate.SR_8000;
        }

        if (samplingRate < 14000) {
            return OpusSamplingRate.SR_12000;
        }

        if (samplingRate < 20000) {
            return OpusSamplingRate.SR_16000;
        }

        if (samplingRate < 36000) {
            return OpusSamplingRate.SR_24000;
        }

        return OpusSamplingRate.SR_48000;
    }

    static AudioDeviceInfo[] getAudioDeviceInputs(AudioManager audioManager) {

        if(audioManager != null) {

            // getDevices exists only from API 23, so older devices and a null manager both give
            // null.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
            }
        }

        return null;
    }

    /**
     * The phone route uses the media stream for output and the rates the caller passes in, with
     * the source filtered through validateAudioSource.
     */
    static PttAudioSetting getPhonePttAudioSetting(int recordAudioSource, int inputSamplingRate, int outputSamplingRate) {

        return new PttAudioSetting(
            PttAudioSetting.TYPE_PHONE,
            null,
            validateAudioSource(recordAudioSource),
            inputSamplingRate,
            null,
            AudioManager.STREAM_MUSIC,
            AudioAttributes.USAGE_MEDIA,
            outputSamplingRate);
    }

    /**
     * The Bluetooth SCO route uses fixed rates, 8000 Hz in and 16000 Hz out, whatever the device
     * supports. The preferred input is null when no SCO input matches.
     */
    static PttAudioSetting getBtHeadsetPttAudioSetting(@Nullable AudioDeviceInfo[] audioInputs, BluetoothDevice btDevice) {

        return new PttAudioSetting(
            PttAudioSetting.TYPE_BLUETOOTH_SCO,
            btDevice,
            MediaRecorder.AudioSource.MIC,
            8000,
            getAudioDeviceInfoForBtDevice(audioInputs, btDevice),
            AudioManager.STREAM_VOICE_CALL,
            AudioAttributes.USAGE_VOICE_COMMUNICATION,
            16000);
    }

    static PttAudioSetting getWiredHeadsetPttAudioSetting(AudioManager audioManager, @Nullable AudioDeviceInfo[] audioInputs, int inputSamplingRate, int outputSamplingRate) {

        boolean isConnected = false;
        AudioDeviceInfo preferredDeviceInput = null;

        // From API 23, presence is judged from the input list, taking the first wired or USB
        // headset. Below that, only the deprecated isWiredHeadsetOn flag is available and no
        // preferred device is set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (audioInputs != null) {

                for (AudioDeviceInfo input : audioInputs) {

                    if (input.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || input.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                        isConnected = true;
                        preferredDeviceInput = input;
                        break;
                    }
                }
            }
        }
        else {

            if(audioManager != null) {
                //noinspection deprecation
                isConnected = audioManager.isWiredHeadsetOn();
            }
        }

        // Returns null when no headset is found, so callers must fall back to another route.
        return isConnected
            ? new PttAudioSetting(
                PttAudioSetting.TYPE_WIRED,
                null,
                MediaRecorder.AudioSource.MIC,
                inputSamplingRate,
                preferredDeviceInput,
                AudioManager.STREAM_MUSIC,
                AudioAttributes.USAGE_MEDIA,
                outputSamplingRate)
            : null;
    }

    @Nullable
    private static AudioDeviceInfo getAudioDeviceInfoForBtDevice(@Nullable AudioDeviceInfo[] audioInputs, BluetoothDevice btDevice) {

        // btDevice must not be null here, because its address and name are read without a check.
        if (audioInputs != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            String addressToMatch = Tools.Strings.emptyIfNull(btDevice.getAddress());
            // The alias is used from API 30 and the plain name before that. Both are made
            // non-null, so the equals calls below cannot throw.
            String productNameToMatch = Tools.Strings.emptyIfNull(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? btDevice.getAlias() : btDevice.getName());

            for(AudioDeviceInfo input : audioInputs)
            {
                if(input.getType() != AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                    continue;
                }

                // AudioDeviceInfo.getAddress exists from API 28. Older levels compare the product
                // name instead, and in both cases the first matching SCO input wins.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    if(addressToMatch.equals(input.getAddress())) {
                        return input;
                    }
                }
                else {

                    CharSequence productName = input.getProductName();

                    if(productNameToMatch.equals(productName != null ? productName.toString() : null)) {
                        return input;
                    }
                }
            }
        }

        return null;
    }

    private PttHelper() {
    }

    /**
     * Passes through six known MediaRecorder sources; any other value becomes CAMCORDER.
     */
    private static int validateAudioSource(int audioSource) {

        switch (audioSource) {

            case MediaRecorder.AudioSource.DEFAULT:
            case MediaRecorder.AudioSource.MIC:
            case MediaRecorder.AudioSource.CAMCORDER:
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
            case MediaRecorder.AudioSource.UNPROCESSED:
                return audioSource;

            default:
                return MediaRecorder.AudioSource.CAMCORDER;
        }
    }
}
