package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccGetScheduledEvents, written in this order.
 */
public class sccGetScheduledEventsParameters
{
    public final Date from;
    public final Date to;

    public sccGetScheduledEventsParameters(Date from, Date to)
    {
        this.from = from;
        this.to = to;
    }
}
