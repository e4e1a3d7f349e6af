package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndUserTraining, written in this order.
 */
public class sccEndUserTrainingParameters
{
    public final String muid;
    public final int endTime;

    public sccEndUserTrainingParameters(String muid, int endTime)
    {
        this.muid = muid;
        this.endTime = endTime;
    }
}
