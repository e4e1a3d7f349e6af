package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndUserPost, written in this order.
 */
public class sccEndUserPostParameters
{
    public final String muid;
    public final int time;

    public sccEndUserPostParameters(String muid, int time)
    {
        this.muid = muid;
        this.time = time;
    }
}
