/*
 * Final fields for the two string IDs and the skip time, in the order getCommandInfo writes them.
 * The Date is stored as the reference passed in.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccSkipMissionTask, written in this order.
 */
public class sccSkipMissionTaskParameters
{
    public final String missionTaskOccurrenceID;
    public final String userID;
    public final Date skipTaskTime;

    public sccSkipMissionTaskParameters(String missionTaskOccurrenceID, String userID, Date skipTaskTime)
    {
        this.missionTaskOccurrenceID = missionTaskOccurrenceID;
        this.userID = userID;
        this.skipTaskTime = skipTaskTime;
    }
}
