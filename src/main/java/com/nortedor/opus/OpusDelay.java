package com.nortedor.opus;

/**
 * Frame duration. It sets both the frame size and the per-frame byte budget in OpusEncoder.
 */
public enum OpusDelay {

    /** 2,5 ms */
    D_2d5,

    /** 5 ms */
    D_5,

    /** 10 ms */
    D_10,

    /** 20 ms */
    D_20,

    /** 40 ms */
    D_40,

    /** 60 ms */
    D_60

}
