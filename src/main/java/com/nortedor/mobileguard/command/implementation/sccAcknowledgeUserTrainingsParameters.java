/*
 * Final fields for sccAcknowledgeUserTrainings, written as user ID, then ID list, then date. The
 * list and Date references are kept without copying, so edits made to them before serialization
 * end up in the buffer.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;
import java.util.List;

/**
 * Parameters of sccAcknowledgeUserTrainings, written in this order.
 */
public class sccAcknowledgeUserTrainingsParameters
{
    public final String userID;
    public final List<String> userTrainingIDs;
    public final Date acknowledgeDate;

    public sccAcknowledgeUserTrainingsParameters(String userID, List<String> userTrainingIDs, Date acknowledgeDate)
    {
        this.userID = userID;
        this.userTrainingIDs = userTrainingIDs;
        this.acknowledgeDate = acknowledgeDate;
    }
}
