/*
 * Immutable pair of user identifier and start date, read by the command encoder, which writes
 * userID before startTime.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccStartUserActivity, written in this order.
 */
public class sccStartUserActivityParameters
{
    public final String userID;
    public final Date startTime;

    public sccStartUserActivityParameters(String userID, Date startTime)
    {
        this.userID = userID;
        this.startTime = startTime;
    }
}
