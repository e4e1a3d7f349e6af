/*
 * Holds the three sccMessageRead values in their write order; the constructor keeps the Date
 * reference it is given.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccMessageRead, written in this order.
 */
public class sccMessageReadParameters
{
    public final String messageID;
    public final String userID;
    public final Date readTime;

    public sccMessageReadParameters(String messageID, String userID, Date readTime)
    {
        this.messageID = messageID;
        this.userID = userID;
        this.readTime = readTime;
    }
}
