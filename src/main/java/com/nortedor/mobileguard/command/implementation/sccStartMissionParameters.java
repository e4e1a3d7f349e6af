/*
 * Final fields for the occurrence ID and the start time that sccStartMission writes in that order.
 * The Date reference is kept as given.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccStartMission, written in this order.
 */
public class sccStartMissionParameters
{
    public final String missionOccurrenceID;
    public final Date startTime;

    public sccStartMissionParameters(String missionOccurrenceID, Date startTime)
    {
        this.missionOccurrenceID = missionOccurrenceID;
        this.startTime = startTime;
    }
}
