/*
 * Holds, in two final fields, the id list and include-codes flag that
 * sccGetCampaignOccurrencesDetails writes in that order.
 */
package com.nortedor.mobileguard.command.implementation;

import java.util.List;

/**
 * Parameters of sccGetCampaignOccurrencesDetails, written in this order.
 */
public class sccGetCampaignOccurrencesDetailsParameters
{
    public final List<String> ids;
    public final boolean includeCodes;

    public sccGetCampaignOccurrencesDetailsParameters(List<String> ids, boolean includeCodes)
    {
        this.ids = ids;
        this.includeCodes = includeCodes;
    }
}
