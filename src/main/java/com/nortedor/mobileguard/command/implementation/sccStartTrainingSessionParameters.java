/*
 * Immutable pair of a session identifier and an int reason, read field by field when the matching
 * command encodes its payload.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartTrainingSession, written in this order.
 */
public class sccStartTrainingSessionParameters
{
    public final String sessionID;
    public final int interruptReason;

    public sccStartTrainingSessionParameters(String sessionID, int interruptReason)
    {
        this.sessionID = sessionID;
        this.interruptReason = interruptReason;
    }
}
