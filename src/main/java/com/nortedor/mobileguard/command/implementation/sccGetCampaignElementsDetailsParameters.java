/*
 * Holds, in two final fields, the id list and include-codes flag that
 * sccGetCampaignElementsDetails reads and writes in that order.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.List;

/**
 * Parameters of sccGetCampaignElementsDetails, written in this order.
 */
public class sccGetCampaignElementsDetailsParameters
{
    public final List<String> ids;
    public final boolean includeCodes;

    public sccGetCampaignElementsDetailsParameters(List<String> ids, boolean includeCodes)
    {
        this.ids = ids;
        this.includeCodes = includeCodes;
    }
}
