/*
 * Immutable holder for the two values sccSendTag writes.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccSendTag, written in this order.
 */
public class sccSendTagParameters
{
    /**
     * Written first, through CommandData.writeString.
     */
    public final String userID;
    /**
     * Written second, with putInt.
     */
    public final int groupDefinitionID;

    public sccSendTagParameters(String userID, int groupDefinitionID)
    {
        this.userID = userID;
        this.groupDefinitionID = groupDefinitionID;
    }
}
