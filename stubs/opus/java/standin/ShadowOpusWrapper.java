/*
 * Stand-in for the native Opus codec library (libcom_nortedor_opus, the app's JNI codec), which
 * can't be had off a handset: under Robolectric it answers OpusWrapper's native calls through
 * Concentus (io.github.jaredmdobson:concentus, a pure Java Opus codec), so the app's push-to-talk
 * capture and playback run on the JVM with real Opus frames. Handles are keys of the codecs made
 * here; 0 is none. Tests name it in @Config(shadows = ...).
 */
package standin;

import com.nortedor.opus.OpusWrapper;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(OpusWrapper.class)
public class ShadowOpusWrapper {

    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, OpusEncoder> encoders = new ConcurrentHashMap<>();
    private static final Map<Long, OpusDecoder> decoders = new ConcurrentHashMap<>();

    /** Opus's own application ids, as the app passes them: 2048 VoIP, 2049 audio, 2051 low delay. */
    @Implementation
    protected static long encoderCreate(int sampleRateHz, int channelCount, int application) {
        OpusApplication mode = application == 2049 ? OpusApplication.OPUS_APPLICATION_AUDIO
                : application == 2051 ? OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY
                : OpusApplication.OPUS_APPLICATION_VOIP;
        try {
            long handle = handles.incrementAndGet();
            encoders.put(handle, new OpusEncoder(sampleRateHz, channelCount, mode));
            return handle;
        } catch (OpusException e) {
            return 0;
        }
    }

    @Implementation
    protected static void encoderDestroy(long encoder) {
        encoders.remove(encoder);
    }

    @Implementation
    protected static int encoderSetBitrate(long encoder, int bitrate) {
        encoders.get(encoder).setBitrate(bitrate);
        return 0;
    }

    /** As the app calls it: the samples, their count, the output and its size, then an offset. */
    @Implementation
    protected static int encode(long encoder, short[] pcm, int samples, byte[] encoded, int maxBytes, int offset) {
        try {
            return encoders.get(encoder).encode(pcm, 0, samples, encoded, offset, maxBytes - offset);
        } catch (OpusException e) {
            return -1;
        }
    }

    @Implementation
    protected static long decoderCreate(int sampleRateHz, int channelCount) {
        try {
            long handle = handles.incrementAndGet();
            decoders.put(handle, new OpusDecoder(sampleRateHz, channelCount));
            return handle;
        } catch (OpusException e) {
            return 0;
        }
    }

    @Implementation
    protected static void decoderDestroy(long decoder) {
        decoders.remove(decoder);
    }

    /** The gain in dB as Q8 fixed point, as Opus takes it. */
    @Implementation
    protected static int decoderSetGain(long decoder, int gain) {
        decoders.get(decoder).setGain(gain);
        return 0;
    }

    /** As the app calls it: the frame and its length, the samples out and their room, then an offset. */
    @Implementation
    protected static int decode(long decoder, byte[] encoded, int length, short[] pcm, int maxSamples, int offset) {
        try {
            return decoders.get(decoder).decode(encoded, 0, length, pcm, offset, maxSamples - offset, false);
        } catch (OpusException e) {
            return -1;
        }
    }
}
