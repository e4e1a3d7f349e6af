package com.nortedor.opus;

/**
 * Encoder application mode, passed to the native encoder through OpusWrapper.Helper.application.
 */
public enum OpusApplication {

    /** Best for most VoIP/videoconference applications where listening quality and intelligibility matter most. */
    Voip,

    /** Best for broadcast/high-fidelity application where the decoded audio should be as close as possible to the input. */
    Audio,

    /** Use low delay in exchange for degraded audio quality. */
    RestrictedLowDelay

}
