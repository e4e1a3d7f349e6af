/*
 * Holds the session ID and int result that sccEndTrainingSession writes, ID first, in final fields
 * set once by the constructor.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndTrainingSession, written in this order.
 */
public class sccEndTrainingSessionParameters
{
    public final String sessionID;
    public final int result;

    public sccEndTrainingSessionParameters(String sessionID, int result)
    {
        this.sessionID = sessionID;
        this.result = result;
    }
}
