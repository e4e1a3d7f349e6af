package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccNotifyFeatureUse, written in this order.
 */
public class sccNotifyFeatureUseParameters
{
    public final int time;
    public final String featureName;

    public sccNotifyFeatureUseParameters(int time, String featureName)
    {
        this.time = time;
        this.featureName = featureName;
    }
}
