/*
 * Immutable holder for the five values sccSetGpsLocation writes.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccSetGpsLocation, written in this order.
 */
public class sccSetGpsLocationParameters
{
    public final double latitude;
    public final double longitude;
    /**
     * Boxed, so null can be passed here and for altitude, unlike the primitive latitude and
     * longitude.
     */
    public final Float accuracy;
    public final Float altitude;
    /**
     * Plain int, written with putInt after the two optional floats.
     */
    public final int timeout;

    public sccSetGpsLocationParameters(double latitude, double longitude, Float accuracy, Float altitude, int timeout)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.timeout = timeout;
    }
}
