/*
 * Lists five sampling rates, from 8000 to 48000 Hz, as plain enum constants.
 */
package com.nortedor.opus;

public enum OpusSamplingRate {

    SR_8000,
    SR_12000,
    SR_16000,
    SR_24000,
    SR_48000

}
