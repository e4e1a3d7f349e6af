package com.nortedor.opus;

public class OpusEncoder
{
    public long nativeHandle;
    public short[] pcmBuffer;
    public byte[] encodedBuffer;
    public int sampleCount;

    @Override
    public void finalize() throws Throwable
    {
        // Handle reset to 0 so the native encoder is destroyed only once.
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
