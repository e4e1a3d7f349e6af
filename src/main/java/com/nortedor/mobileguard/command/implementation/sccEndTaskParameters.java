/*
 * Holds the five values sccEndTask writes, in declaration order. position is a long and failed a
 * boolean, which the command encodes as 1 or 0. Fields are final and set once.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndTask, written in this order.
 */
public class sccEndTaskParameters
{
    public final String userTaskID;
    public final long position;
    public final boolean failed;
    public final String comment;
    public final int code;

    public sccEndTaskParameters(String userTaskID, long position, boolean failed, String comment, int code)
    {
        this.userTaskID = userTaskID;
        this.position = position;
        this.failed = failed;
        this.comment = comment;
        this.code = code;
    }
}
