/*
 * Immutable session identifier and user identifier, written by the encoder as two strings with
 * sessionID first.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccTryAcceptTrainingSession, written in this order.
 */
public class sccTryAcceptTrainingSessionParameters
{
    public final String sessionID;
    public final String userID;

    public sccTryAcceptTrainingSessionParameters(String sessionID, String userID)
    {
        this.sessionID = sessionID;
        this.userID = userID;
    }
}
