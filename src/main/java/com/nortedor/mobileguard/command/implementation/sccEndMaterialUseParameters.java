/*
 * Holds the four values sccEndMaterialUse writes, in declaration order: muid, materialStripID,
 * timeChangedLimit, externalReference. All are final and set once by the constructor, with no null
 * checks.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccEndMaterialUse, written in this order.
 */
public class sccEndMaterialUseParameters
{
    public final String muid;
    public final String materialStripID;
    public final int timeChangedLimit;
    public final String externalReference;

    public sccEndMaterialUseParameters(String muid, String materialStripID, int timeChangedLimit, String externalReference)
    {
        this.muid = muid;
        this.materialStripID = materialStripID;
        this.timeChangedLimit = timeChangedLimit;
        this.externalReference = externalReference;
    }
}
