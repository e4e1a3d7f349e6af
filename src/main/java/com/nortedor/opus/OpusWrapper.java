/*
 * Declares the native Opus entry points and maps the Java enums to the integers they take: sample
 * rate in Hz, channel count, and frame length in half milliseconds. OpusEncoder and OpusDecoder
 * use these helpers to size their buffers, using samples per channel = rate * halfMillis / 2000.
 * The native library is loaded once, when the class is initialized.
 */
package com.nortedor.opus;

import app.opus.ChannelMode;
import app.opus.SampleRate;

public class OpusWrapper
{
    /*
    ** Load the native library.
    */
    static
    {
        // A failed load is swallowed here, so the failure only shows up as an UnsatisfiedLinkError
        // when a native method is first called.
        try {
            System.loadLibrary("com_nortedor_opus");
        } catch (Throwable ex) {
            // ignore.
        }
    }

    /**
     * The create functions return a handle, and callers treat 0 as failure. Each handle must later
     * go back to the matching destroy function.
     */
    public static native long encoderCreate(int SampleRateHz, int ChannelCount, int Application);
    public static native void encoderDestroy(long hEncoder);
    public static native int encode(long hEncoder, short[] Pcm, int PcmOffset, byte[] Encoded, int EncodedOffset, int MaxEncodedBytes);
    public static native int encoderSetBitrate(long hEncoder, int BitrateBps);

    public static native long decoderCreate(int SampleRateHz, int ChannelCount);
    public static native void decoderDestroy(long hDecoder);
    public static native int decode(long hDecoder, byte[] Encoded, int Offset, short[] Pcm, int PcmOffset, int MaxSamples);
    public static native int decoderSetGain(long hDecoder, int GainQ8dB);

    public static final class OpusValues
    {
        public static int sampleRateHz(SampleRate sampleRate) {
            switch (sampleRate) {
                case SR_48000: return 48000;
                case SR_24000: return 24000;
                case SR_16000: return 16000;
                case SR_12000: return 12000;
                case SR_8000: return 8000;
            }

            return 0;
        }

        /**
         * Uses the same mapping as the SampleRate overload, for the OpusSamplingRate enum; a value
         * without a case gives 0.
         */
        public static int sampleRateHz(OpusSamplingRate samplingRate) {
            switch (samplingRate) {
                case SR_48000: return 48000;
                case SR_24000: return 24000;
                case SR_16000: return 16000;
                case SR_12000: return 12000;
                case SR_8000: return 8000;
            }

            return 0;
        }

        public static int channelCount(OpusChannels channels) {
            // Every value other than Stereo counts as one channel.
            return channels == OpusChannels.Stereo ? 2 : 1;
        }

        /**
         * A frame's length in half milliseconds: 2.5 ms is 5, 60 ms is 120.
         */
        public static int halfMillis(OpusDelay delay) {
            switch (delay) {
                case D_2d5: return 5;
                case D_5: return 10;
                case D_10: return 20;
                case D_20: return 40;
                case D_40: return 80;
                case D_60: return 120;
            }

            // Frame lengths are in half milliseconds so that 2.5 ms is a whole number; a value
            // without a case gives 0, which yields zero-length buffers.
            return 0;
        }

        public static int channelCount(ChannelMode channelMode) {
            switch (channelMode) {
                case Mono: return 1;
                case Stereo: return 2;
            }

            // Unlike the OpusChannels overload, a mode other than Mono or Stereo gives 0 channels.
            return 0;
        }
    }
}
