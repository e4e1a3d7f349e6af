package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccEndUserShift_2, written in this order.
 */
public class sccEndUserShiftParameters
{
    public final String muid;
    public final Date time;

    public sccEndUserShiftParameters(String muid, Date time)
    {
        this.muid = muid;
        this.time = time;
    }
}
