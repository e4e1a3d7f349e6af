package app.audio;

import app.opus.SampleRate;

/**
 * Maps an arbitrary audio sample-rate integer to a supported {@link SampleRate}
 * constant used by the Opus codec.
 */
public final class SampleRateMapper {

    /**
     * Picks a bucket by thresholds. For example, 11025 gives SR_12000, 22050 gives SR_24000 and
     * 44100 gives SR_48000.
     */
    public static SampleRate sampleRateFor(int requestedSampleRate) {
        return requestedSampleRate < 10000 ? SampleRate.SR_8000 : requestedSampleRate < 14000 ? SampleRate.SR_12000 : requestedSampleRate < 20000 ? SampleRate.SR_16000 : requestedSampleRate < 36000 ? SampleRate.SR_24000 : SampleRate.SR_48000;
    }
}
