/*
 * Holds the four values of a starred-message command: message ID, group definition ID, the starred
 * flag and the time of the change, all fixed at construction.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccMessageStarred, written in this order.
 */
public class sccMessageStarredParameters
{
    public final String messageID;
    public final String groupDefinitionID;
    public final boolean starred;
    /**
     * Kept as a Date object; the shown code does no conversion of it.
     */
    public final Date starredTime;

    public sccMessageStarredParameters(String messageID, String groupDefinitionID, boolean starred, Date starredTime)
    {
        this.messageID = messageID;
        this.groupDefinitionID = groupDefinitionID;
        this.starred = starred;
        this.starredTime = starredTime;
    }
}
