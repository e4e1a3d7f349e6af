/*
 * Adds a campaign's current and next inspection windows and its category list to the collapsible
 * item model, formatting dates with the parent's month/day/year formatter whenever a getter is
 * called. The two constructors mirror the parent's: one lets the parent create a fresh collapse
 * state, the other passes a given state through.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import java.util.Date;
import java.util.List;

public class CampaignListItemModel extends CollapsibleListItemModel {
    private Date startDate;
    private Date endDate;
    private Date nextStartDate;
    private Date nextEndDate;
    private List<String> categories;

    public CampaignListItemModel(String campaignId, String name, int anomalyCount, Date startDate, Date endDate, Date nextStartDate, Date nextEndDate, String status, List<String> categories) {
        // The anomaly flag comes from the count: 3 gives true, while 0 or any negative count gives
        // false.
        super(campaignId, status, name, anomalyCount > 0);
        this.startDate = startDate;
        this.endDate = endDate;
        this.nextStartDate = nextStartDate;
        this.nextEndDate = nextEndDate;
        this.categories = categories;
    }

    public CampaignListItemModel(
            String campaignId,
            String name,
            int anomalyCount,
            Date startDate,
            Date endDate,
            Date nextStartDate,
            Date nextEndDate,
            String status,
            List<String> categories,
            CollapseState state) {
        super(campaignId, status, name, anomalyCount > 0, state);
        this.startDate = startDate;
        this.endDate = endDate;
        this.nextStartDate = nextStartDate;
        this.nextEndDate = nextEndDate;
        this.categories = categories;
    }

    public String getStartDate() {
        return dateFormat.format(startDate);
    }

    public String getEndDate() {
        return dateFormat.format(endDate);
    }

    public String getNextStartDate(){
        // The next window is optional: a null date yields an empty string, which the view holder
        // reads as no next window.
        return nextStartDate != null ? dateFormat.format(nextStartDate) : "";
    }

    public String getNextEndDate(){
        return nextEndDate != null ? dateFormat.format(nextEndDate) : "";
    }

    /**
     * Returns the list reference passed to the constructor, which may be null or empty.
     */
    public List<String> getCategories() {
        return this.categories;
    }

}
