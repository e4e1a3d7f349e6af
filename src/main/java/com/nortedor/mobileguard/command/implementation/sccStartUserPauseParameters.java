/*
 * Immutable set of three strings and two int coordinates; the encoder writes the strings first,
 * then latitude and longitude as raw ints.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartUserPause_3, written in this order.
 */
public class sccStartUserPauseParameters
{
    public final String muid;
    public final String reason;
    public final String startTimeSource;
    /**
     * Held as int and sent as given; this class applies no scaling.
     */
    public final int latitude;
    public final int longitude;

    public sccStartUserPauseParameters(String muid, String reason, String startTimeSource, int latitude, int longitude)
    {
        this.muid = muid;
        this.reason = reason;
        this.startTimeSource = startTimeSource;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
