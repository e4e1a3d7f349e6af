/*
 * Holds the three values that sccNotifyTourProgressChange writes to the wire.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccNotifyTourProgressChange, written in this order.
 */
public class sccNotifyTourProgressChangeParameters
{
    public final String tourStripID;
    /**
     * Encoded as one byte, 1 for true and 0 for false.
     */
    public final boolean completed;
    public final int time;

    public sccNotifyTourProgressChangeParameters(String tourStripID, boolean completed, int time)
    {
        this.tourStripID = tourStripID;
        this.completed = completed;
        this.time = time;
    }
}
