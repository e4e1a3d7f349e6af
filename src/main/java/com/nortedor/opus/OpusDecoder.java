package com.nortedor.opus;

public class OpusDecoder
{
    public long nativeHandle;
    public short[] pcmBuffer;
    public int bufferedSamples;

    public void setGain(double Gain) {
        if (nativeHandle == 0) {
            return;
        }

        if (Gain < 0 || Gain >= 128) {
            return;
        }

        // Linear gain to Q8 dB: 2.0 gives 6.02 dB times 256, i.e. 1541; 0 gives -32768.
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
