/*
 * Holds one immutable bundle of audio parameters plus the AudioDeviceInfo they target; the
 * constructor sets every field once and does not validate or default any of them.
 */
package app.audio;

import android.media.AudioDeviceInfo;

/**
 * Immutable set of audio parameters together with the audio device they apply to.
 */
public final class AudioDeviceConfig {

    public final int sampleRate;
    public final int channelMode;
    public final int bitrate;
    public final AudioDeviceInfo audioDevice;
    public final int frameSize;
    public final int complexity;
    public final int packetLoss;

    public AudioDeviceConfig(int sampleRate, int channelCount, int bitRate, AudioDeviceInfo info, int frameSize, int complexity, int packetLoss) {
        this.sampleRate = sampleRate;
        // The channel count argument is stored, unchanged, under the name channelMode.
        this.channelMode = channelCount;
        this.bitrate = bitRate;
        this.audioDevice = info;
        this.frameSize = frameSize;
        this.complexity = complexity;
        this.packetLoss = packetLoss;
    }
}
