package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccLockRemove, written in this order.
 */
public class sccLockRemoveParameters
{
    public final String userID;
    public final Date time;

    public sccLockRemoveParameters(String userID, Date time)
    {
        this.userID = userID;
        this.time = time;
    }
}
