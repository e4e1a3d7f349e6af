package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartLWPTest, written in this order.
 */
public class sccStartLWPTestParameters
{
    public final String testID;
    public final int code;

    public sccStartLWPTestParameters(String testID, int code)
    {
        this.testID = testID;
        this.code = code;
    }
}
