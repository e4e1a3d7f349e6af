/*
 * String constants for a campaign's status: published, unpublished or closed.
 */
package com.nortedor.mpost.ui2.campaign.model;

public class CampaignStatus {
    public static final String STATUS_PUBLISHED     = "Published";
    public static final String STATUS_UNPUBLISHED   = "Unpublished";
    public static final String STATUS_CLOSED        = "Closed";
}
