package app.opus;

/**
 * Supported sampling frequencies (samples per second).
 */
public enum SampleRate {

    /**
     * Constants are in ascending rate order, and SampleRateMapper picks one of them by thresholds.
     */
    SR_8000,

    SR_12000,

    SR_16000,

    SR_24000,

    SR_48000
}
