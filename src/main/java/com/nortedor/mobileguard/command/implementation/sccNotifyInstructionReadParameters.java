/*
 * Holds the instruction ID and read time that sccNotifyInstructionRead writes, in that order, both
 * fixed at construction.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.Date;

/**
 * Parameters of sccNotifyInstructionRead, written in this order.
 */
public class sccNotifyInstructionReadParameters
{
    public final String instructionID;
    public final Date readTime;

    public sccNotifyInstructionReadParameters(String instructionID, Date readTime)
    {
        this.instructionID = instructionID;
        this.readTime = readTime;
    }
}
