/*
 * String constants for the statuses of a campaign occurrence, from planned and ready through in
 * progress to paused or closed.
 */
package com.nortedor.mpost.ui2.campaign.model;

public class CampaignOccurrenceStatus {
    public static final String PLANNED      = "Planned";
    public static final String READY        = "Ready";
    public static final String INPROGRESS   = "InProgress";
    public static final String CLOSED       = "Closed";
    public static final String PAUSED       = "Paused";
}
