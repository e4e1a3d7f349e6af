/*
 * Lists the two channel layouts, Mono and Stereo, for the Opus codec settings.
 */
package app.opus;

public enum ChannelMode {
    Mono,
    Stereo
}
