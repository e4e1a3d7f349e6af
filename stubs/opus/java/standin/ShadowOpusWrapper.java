/*
 * Stand-in for the native Opus codec library (libcom_nortedor_opus, the app's JNI codec), which
 * can't be had off a handset: under Robolectric it answers OpusWrapper's native calls, so the
 * app's push-to-talk capture and playback run. It is not Opus: a frame "encodes" to the high byte
 * of each sample (8-bit PCM), as many samples as the buffer holds, and decodes back to 16 bits.
 * Tests name it in @Config(shadows = ...).
 */
package standin;

import com.nortedor.opus.OpusWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OpusWrapper.class)
public class ShadowOpusWrapper {

    @Implementation
    protected static long encoderCreate(int sampleRateHz, int channelCount, int application) {
        return 1;
    }

    @Implementation
    protected static void encoderDestroy(long encoder) {
    }

    @Implementation
    protected static int encoderSetBitrate(long encoder, int bitrate) {
        return 0;
    }

    /** As the app calls it: the samples, their count, the output and its size, then an offset. */
    @Implementation
    protected static int encode(long encoder, short[] pcm, int samples, byte[] encoded, int maxBytes, int offset) {
        int n = Math.min(samples, maxBytes - offset);
        for (int i = 0; i < n; i++) encoded[offset + i] = (byte) (pcm[i] >> 8);
        return n;
    }

    @Implementation
    protected static long decoderCreate(int sampleRateHz, int channelCount) {
        return 1;
    }

    @Implementation
    protected static void decoderDestroy(long decoder) {
    }

    @Implementation
    protected static int decoderSetGain(long decoder, int gain) {
        return 0;
    }

    /** As the app calls it: the frame and its length, the samples out and their room, then an offset. */
    @Implementation
    protected static int decode(long decoder, byte[] encoded, int length, short[] pcm, int maxSamples, int offset) {
        int n = Math.min(length, maxSamples - offset);
        for (int i = 0; i < n; i++) pcm[offset + i] = (short) (encoded[i] << 8);
        return n;
    }
}
