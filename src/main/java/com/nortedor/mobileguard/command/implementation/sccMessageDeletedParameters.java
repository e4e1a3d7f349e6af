/*
 * Holds the message ID, group definition ID and delete time for sccMessageDeleted, declared in the
 * order they are written. The Date reference is kept as passed.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccMessageDeleted, written in this order.
 */
public class sccMessageDeletedParameters
{
    public final String messageID;
    public final String groupDefinitionID;
    public final Date deleteTime;

    public sccMessageDeletedParameters(String messageID, String groupDefinitionID, Date deleteTime)
    {
        this.messageID = messageID;
        this.groupDefinitionID = groupDefinitionID;
        this.deleteTime = deleteTime;
    }
}
