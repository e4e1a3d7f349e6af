/*
 * Carries the occurrence ID and finish time that sccCompleteManualMissionTask writes, ID first.
 * Both fields are final and set once by the constructor.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccCompleteManualMissionTask, written in this order.
 */
public class sccCompleteManualMissionTaskParameters
{
    public final String missionTaskOccurrenceID;
    public final Date finishedTime;

    public sccCompleteManualMissionTaskParameters(String missionTaskOccurrenceID, Date finishedTime)
    {
        this.missionTaskOccurrenceID = missionTaskOccurrenceID;
        this.finishedTime = finishedTime;
    }
}
