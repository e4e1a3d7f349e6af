/*
 * Wraps a native Opus encoder handle. The caller writes one frame of PCM into the input buffer and
 * calls encode, which writes the packet into the output buffer and returns its byte count. The
 * frame length and bit rate are fixed at construction and set the size of both buffers. dispose
 * and finalize release the handle at most once, after which encode returns 0 and both buffers are
 * null.
 */
package com.nortedor.opus;

public class OpusEncoder
{
    public long nativeHandle;
    public short[] pcmBuffer;
    public byte[] encodedBuffer;
    public int sampleCount;

    public OpusEncoder() {
    }

    /**
     * One frame of the given delay is encoded at a time; the output buffer holds one frame at the
     * given bit rate.
     */
    public OpusEncoder(OpusSamplingRate samplingRate, OpusChannels channels, OpusApplication application, OpusDelay delay, int bitrate) {
        int applicationId;
        // Maps the application enum to the native integer id; an application without a case passes
        // 0.
        switch (application) {
            case Voip: applicationId = 2048; break;
            case Audio: applicationId = 2049; break;
            case RestrictedLowDelay: applicationId = 2051; break;
            default: applicationId = 0; break;
        }
        // Bit rates are capped at 512000 bps; there is no lower bound.
        bitrate = Math.min(bitrate, 512000);
        nativeHandle = OpusWrapper.encoderCreate(OpusWrapper.OpusValues.sampleRateHz(samplingRate), OpusWrapper.OpusValues.channelCount(channels), applicationId);
        // If the native create fails, the bit rate is not set and both buffers stay null.
        if (nativeHandle != 0) {
            OpusWrapper.encoderSetBitrate(nativeHandle, bitrate);
            int halfMillis = OpusWrapper.OpusValues.halfMillis(delay);
            // Samples per channel in one frame: at 48000 Hz with a 20 ms delay (40 half-ms), 48000
            // * 40 / 2000 = 960.
            sampleCount = OpusWrapper.OpusValues.sampleRateHz(samplingRate) * halfMillis / 2000;
            pcmBuffer = new short[OpusWrapper.OpusValues.channelCount(channels) * sampleCount];
            // Uses rounded-up division; 64000 bps with 40 half-ms gives (2560000 + 7999) / 8000 =
            // 320 bytes.
            encodedBuffer = new byte[(bitrate * halfMillis + 7999) / 8000];
        }
    }

    public short[] getInputBuffer() {
        return pcmBuffer;
    }

    public byte[] getOutputBuffer() {
        return encodedBuffer;
    }

    /**
     * Encodes the frame in the input buffer into the output buffer and returns the byte count.
     */
    public int encode() {
        // Returns 0 bytes rather than calling native code without a live handle.
        if (nativeHandle == 0) {
            return 0;
        }
        return OpusWrapper.encode(nativeHandle, pcmBuffer, sampleCount, encodedBuffer, encodedBuffer.length, 0);
    }

    public void dispose() {
        if (nativeHandle != 0) {
            OpusWrapper.encoderDestroy(nativeHandle);
            // Zeroing the handle makes later dispose and finalize calls skip the destroy.
            nativeHandle = 0;
            pcmBuffer = null;
            encodedBuffer = null;
            sampleCount = 0;
        }
    }

    @Override
    public void finalize() throws Throwable
    {
        if (nativeHandle != 0) {
            OpusWrapper.encoderDestroy(nativeHandle);
            nativeHandle = 0;
            pcmBuffer = null;
            encodedBuffer = null;
            sampleCount = 0;
        }

        super.finalize();
    }
}
