/*
 * Holds the three strings and the int limit that sccStartMaterialUse writes, in that order, in
 * final fields set once by the constructor.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccStartMaterialUse, written in this order.
 */
public class sccStartMaterialUseParameters
{
    /**
     * Written first in the request payload.
     */
    public final String muid;
    public final String materialStripID;
    /**
     * Written as an int between materialStripID and externalReference.
     */
    public final int timeChangedLimit;
    public final String externalReference;

    public sccStartMaterialUseParameters(String muid, String materialStripID, int timeChangedLimit, String externalReference)
    {
        this.muid = muid;
        this.materialStripID = materialStripID;
        this.timeChangedLimit = timeChangedLimit;
        this.externalReference = externalReference;
    }
}
