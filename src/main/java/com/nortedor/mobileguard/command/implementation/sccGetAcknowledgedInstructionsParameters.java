/*
 * Holds the muid and device ID as public final fields, fixed at construction and read by
 * sccGetAcknowledgedInstructions.getCommandInfo.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetAcknowledgedInstructions, written in this order.
 */
public class sccGetAcknowledgedInstructionsParameters
{
    public final String muid;
    public final String deviceID;

    public sccGetAcknowledgedInstructionsParameters(String muid, String deviceID)
    {
        this.muid = muid;
        this.deviceID = deviceID;
    }
}
