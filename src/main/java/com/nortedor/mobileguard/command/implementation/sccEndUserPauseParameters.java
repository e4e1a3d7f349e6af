/*
 * Holds the values for command 48. The three public final fields are set once by the constructor
 * and read by sccEndUserPause.getCommandInfo.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndUserPause, written in this order.
 */
public class sccEndUserPauseParameters
{
    public final String muid;
    public final int timeChangedLimit;
    public final String userChangeType;

    public sccEndUserPauseParameters(String muid, int timeChangedLimit, String userChangeType)
    {
        this.muid = muid;
        this.timeChangedLimit = timeChangedLimit;
        this.userChangeType = userChangeType;
    }
}
