/*
 * Carries the occurrence ID, user ID and end time that sccEndMission writes, in this order. The
 * Date reference is stored as given, not copied.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccEndMission, written in this order.
 */
public class sccEndMissionParameters
{
    public final String missionOccurrenceID;
    public final String userID;
    public final Date endTime;

    public sccEndMissionParameters(String missionOccurrenceID, String userID, Date endTime)
    {
        this.missionOccurrenceID = missionOccurrenceID;
        this.userID = userID;
        this.endTime = endTime;
    }
}
