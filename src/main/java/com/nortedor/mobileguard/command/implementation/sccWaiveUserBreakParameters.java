/*
 * Immutable holder of the three values sccWaiveUserBreak writes, in wire order: break allowance
 * ID, user ID and waive time. waiveTime keeps the caller's Date object, so changing that Date
 * before the request is built changes what gets written.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccWaiveUserBreak, written in this order.
 */
public class sccWaiveUserBreakParameters
{
    public final String breakAllowanceID;
    public final String userID;
    public final Date waiveTime;

    public sccWaiveUserBreakParameters(String breakAllowanceID, String userID, Date waiveTime)
    {
        this.breakAllowanceID = breakAllowanceID;
        this.userID = userID;
        this.waiveTime = waiveTime;
    }
}
