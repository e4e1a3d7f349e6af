/*
 * Final fields for the step ID, the long position and the int code that sccStartTaskStep writes,
 * in this order.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartTaskStep, written in this order.
 */
public class sccStartTaskStepParameters
{
    public final String stepID;
    public final long position;
    public final int code;

    public sccStartTaskStepParameters(String stepID, long position, int code)
    {
        this.stepID = stepID;
        this.position = position;
        this.code = code;
    }
}
