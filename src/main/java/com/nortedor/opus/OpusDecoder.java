/*
 * Wraps a native Opus decoder handle and a reusable PCM output buffer sized for the longest frame.
 * Each decode call fills that buffer and returns the sample count. A zero handle, which comes from
 * a failed create, the no-argument constructor or dispose, turns decode and setGain into no-ops.
 * dispose and finalize release the handle at most once and clear the buffer.
 */
package com.nortedor.opus;

public class OpusDecoder
{
    public long nativeHandle;
    public short[] pcmBuffer;
    public int bufferedSamples;

    public OpusDecoder() {
    }

    /**
     * The output buffer holds the longest frame (60 ms).
     */
    public OpusDecoder(OpusSamplingRate samplingRate, OpusChannels channels) {
        nativeHandle = OpusWrapper.decoderCreate(OpusWrapper.OpusValues.sampleRateHz(samplingRate), OpusWrapper.OpusValues.channelCount(channels));
        if (nativeHandle != 0) {
            // Samples per channel in a 60 ms frame: 48000 Hz gives 48000 * 120 / 2000 = 2880, and
            // the stereo buffer then holds 5760 shorts.
            bufferedSamples = OpusWrapper.OpusValues.sampleRateHz(samplingRate) * OpusWrapper.OpusValues.halfMillis(OpusDelay.D_60) / 2000;
            pcmBuffer = new short[OpusWrapper.OpusValues.channelCount(channels) * bufferedSamples];
        }
    }

    public short[] getOutputBuffer() {
        return pcmBuffer;
    }

    /**
     * Decodes length bytes of one packet into the output buffer and returns the sample count.
     */
    public int decode(byte[] data, int length) {
        // Returns 0 samples instead of calling native code with a released or never-created
        // handle.
        if (nativeHandle == 0) {
            return 0;
        }
        return OpusWrapper.decode(nativeHandle, data, length, pcmBuffer, bufferedSamples, 0);
    }

    public void dispose() {
        if (nativeHandle != 0) {
            OpusWrapper.decoderDestroy(nativeHandle);
            // Zeroing the handle makes a second dispose do nothing, and makes finalize skip the
            // destroy after dispose.
            nativeHandle = 0;
            pcmBuffer = null;
            bufferedSamples = 0;
        }
    }

    public void setGain(double Gain) {
        if (nativeHandle == 0) {
            return;
        }

        // Negative gains and gains of 128 or more are ignored and the current setting is kept.
        if (Gain < 0 || Gain >= 128) {
            return;
        }

        // Converts the linear factor to decibels times 256, matching the native GainQ8dB
        // parameter. Gain 1 gives 0, gain 2 gives 6.02 dB * 256 = 1541, and gain 0 gives -32768.
        int shortGain = (Gain > 0) ? (int)(Math.log10(Gain) * 20 * 256) : -32768;
        OpusWrapper.decoderSetGain(nativeHandle, shortGain);
    }

    @Override
    public void finalize() throws Throwable
    {
        if (nativeHandle != 0) {
            OpusWrapper.decoderDestroy(nativeHandle);
            nativeHandle = 0;
            pcmBuffer = null;
            bufferedSamples = 0;
        }

        super.finalize();
    }
}
