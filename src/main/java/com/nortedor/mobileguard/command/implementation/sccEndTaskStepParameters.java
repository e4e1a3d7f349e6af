/*
 * Holds the five values sccEndTaskStep writes, in declaration order. closureID keeps the caller's
 * array reference, so changing that array before encoding changes what is sent.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndTaskStep, written in this order.
 */
public class sccEndTaskStepParameters
{
    public final String taskStepID;
    public final long position;
    public final int code;
    public final byte[] closureID;
    public final int type;

    public sccEndTaskStepParameters(String taskStepID, long position, int code, byte[] closureID, int type)
    {
        this.taskStepID = taskStepID;
        this.position = position;
        this.code = code;
        this.closureID = closureID;
        this.type = type;
    }
}
