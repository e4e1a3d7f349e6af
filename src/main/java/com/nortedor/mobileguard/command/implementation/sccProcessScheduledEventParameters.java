/*
 * Immutable holder for the three values sccProcessScheduledEvent writes, declared in the order
 * they go onto the wire.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccProcessScheduledEvent, written in this order.
 */
public class sccProcessScheduledEventParameters
{
    public final String eventID;
    public final String scheduledEventID;
    /**
     * The constructor stores the caller's Date reference without copying it, so changing that Date
     * before sending changes the time that is written.
     */
    public final Date acknowledgeTime;

    public sccProcessScheduledEventParameters(String eventID, String scheduledEventID, Date acknowledgeTime)
    {
        this.eventID = eventID;
        this.scheduledEventID = scheduledEventID;
        this.acknowledgeTime = acknowledgeTime;
    }
}
