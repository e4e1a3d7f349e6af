/*
 * Holds the three values sccGetScheduledEventsDetails writes, in the order it writes them.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;
import java.util.List;

/**
 * Parameters of sccGetScheduledEventsDetails, written in this order.
 */
public class sccGetScheduledEventsDetailsParameters
{
    public final Date from;
    public final Date to;
    /**
     * The constructor keeps the caller's list by reference, so changes made to it before sending
     * are what gets written.
     */
    public final List<String> scheduledEventsIDs;

    public sccGetScheduledEventsDetailsParameters(Date from, Date to, List<String> scheduledEventsIDs)
    {
        this.from = from;
        this.to = to;
        this.scheduledEventsIDs = scheduledEventsIDs;
    }
}
