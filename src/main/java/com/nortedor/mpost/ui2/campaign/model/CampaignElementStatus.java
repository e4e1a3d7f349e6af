/*
 * String values of a campaign element's status; the map view holder colours INSPECTED and
 * UNINSPECTED, and NONE is the marker default.
 */
package com.nortedor.mpost.ui2.campaign.model;

public class CampaignElementStatus {
    public static final String NONE         = "none";
    public static final String INACTIVE     = "inactive";
    public static final String INSPECTED    = "inspected";
    public static final String UNINSPECTED  = "uninspected";
}
