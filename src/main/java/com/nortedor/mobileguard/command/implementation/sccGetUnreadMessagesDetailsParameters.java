/*
 * Holds the date and message IDs that sccGetUnreadMessagesDetails_2 writes, in the order it writes
 * them.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;
import java.util.List;

/**
 * Parameters of sccGetUnreadMessagesDetails_2, written in this order.
 */
public class sccGetUnreadMessagesDetailsParameters
{
    public final Date after;
    /**
     * Kept by reference, so the list's contents at send time are what gets written.
     */
    public final List<String> messagesIDs;

    public sccGetUnreadMessagesDetailsParameters(Date after, List<String> messagesIDs)
    {
        this.after = after;
        this.messagesIDs = messagesIDs;
    }
}
