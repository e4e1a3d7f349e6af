/*
 * Lists the two channel layouts, mono and stereo, as plain enum constants.
 */
package com.nortedor.opus;

public enum OpusChannels {

    Mono,
    Stereo

}
