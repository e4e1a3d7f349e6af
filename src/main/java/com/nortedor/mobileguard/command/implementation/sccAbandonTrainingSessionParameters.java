/*
 * Final fields for the two values sccAbandonTrainingSession writes: a session ID string followed
 * by an int interrupt reason.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccAbandonTrainingSession, written in this order.
 */
public class sccAbandonTrainingSessionParameters
{
    public final String sessionID;
    public final int interruptReason;

    public sccAbandonTrainingSessionParameters(String sessionID, int interruptReason)
    {
        this.sessionID = sessionID;
        this.interruptReason = interruptReason;
    }
}
