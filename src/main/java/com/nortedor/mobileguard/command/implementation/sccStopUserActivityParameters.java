/*
 * Immutable activity log identifier and end date; the encoder writes the identifier before the
 * date, as the fields are declared.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccStopUserActivity, written in this order.
 */
public class sccStopUserActivityParameters
{
    public final String activityLogID;
    public final Date endTime;

    public sccStopUserActivityParameters(String activityLogID, Date endTime)
    {
        this.activityLogID = activityLogID;
        this.endTime = endTime;
    }
}
