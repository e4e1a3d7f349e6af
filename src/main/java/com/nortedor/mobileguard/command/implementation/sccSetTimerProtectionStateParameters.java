/*
 * Immutable holder for the four values sccSetTimerProtectionState writes.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccSetTimerProtectionState, written in this order.
 */
public class sccSetTimerProtectionStateParameters
{
    public final String sessionID;
    public final int timerID;
    /**
     * Boxed, so null is allowed; it is encoded by CommandData.writeInteger.
     */
    public final Integer sequence;
    public final int addedMinutes;

    public sccSetTimerProtectionStateParameters(String sessionID, int timerID, Integer sequence, int addedMinutes)
    {
        this.sessionID = sessionID;
        this.timerID = timerID;
        this.sequence = sequence;
        this.addedMinutes = addedMinutes;
    }
}
