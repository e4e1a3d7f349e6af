package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccGetTagDetails, written in this order.
 */
public class sccGetTagDetailsParameters
{
    public final String tagID;

    public sccGetTagDetailsParameters(String tagID)
    {
        this.tagID = tagID;
    }
}
