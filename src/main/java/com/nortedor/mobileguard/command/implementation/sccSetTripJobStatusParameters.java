/*
 * Holds the four sccSetTripJobStatus values in final fields that the constructor sets once. The
 * Date is kept as the reference the caller passed, so later changes the caller makes to that Date
 * stay visible here.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccSetTripJobStatus, written in this order.
 */
public class sccSetTripJobStatusParameters
{
    public final long tripID;
    public final int jobID;
    public final int status;
    public final Date time;

    public sccSetTripJobStatusParameters(long tripID, int jobID, int status, Date time)
    {
        this.tripID = tripID;
        this.jobID = jobID;
        this.status = status;
        this.time = time;
    }
}
