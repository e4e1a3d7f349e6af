package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndUserTransit, written in this order.
 */
public class sccEndUserTransitParameters
{
    public final String muid;
    public final int endTime;

    public sccEndUserTransitParameters(String muid, int endTime)
    {
        this.muid = muid;
        this.endTime = endTime;
    }
}
