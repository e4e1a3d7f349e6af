/*
 * Final fields for the task ID, the long position and the int code that sccStartTask writes, in
 * this order.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartTask, written in this order.
 */
public class sccStartTaskParameters
{
    public final String userTaskID;
    public final long position;
    public final int code;

    public sccStartTaskParameters(String userTaskID, long position, int code)
    {
        this.userTaskID = userTaskID;
        this.position = position;
        this.code = code;
    }
}
