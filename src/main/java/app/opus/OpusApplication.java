/*
 * Lists the three Opus application modes: Voip, Audio and RestrictedLowDelay.
 */
package app.opus;

public enum OpusApplication {
    Voip,
    Audio,
    RestrictedLowDelay
}
