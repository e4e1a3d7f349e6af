/*
 * Final fields for sccAcknowledgeInstruction: instruction ID, user ID and acknowledgment date,
 * serialized in that order. The Date is stored as given without copying, so later changes to that
 * object are visible here.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccAcknowledgeInstruction, written in this order.
 */
public class sccAcknowledgeInstructionParameters
{
    public final String instructionID;
    public final String userID;
    public final Date acknowledgmentDate;

    public sccAcknowledgeInstructionParameters(String instructionID, String userID, Date acknowledgmentDate)
    {
        this.instructionID = instructionID;
        this.userID = userID;
        this.acknowledgmentDate = acknowledgmentDate;
    }
}
