package app.opus;

/**
 * Opus frame lengths in ascending order, from 2.5 ms up to 60 ms.
 */
public enum FrameDuration {

    /**
     * 2.5ms
     */
    D_2d5,

    /**
     * 5ms
     */
    D_5,

    /**
     * 10ms
     */
    D_10,

    /**
     * 20ms
     */
    D_20,

    /**
     * 40ms
     */
    D_40,

    /**
     * 60ms
     */
    D_60
}
