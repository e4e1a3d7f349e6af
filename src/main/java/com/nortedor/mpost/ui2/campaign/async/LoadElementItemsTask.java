/*
 * Turns campaign elements into ElementListItem rows and counts them for filters. For each element,
 * getItem looks up the category, the status for the campaign occurrence, the zone name, the
 * attribute names and the anomaly count through CampaignManager. It then updates the counters,
 * restores any saved collapse state and attaches a details action. The counters accumulate across
 * every getItem call on the same task, so getElementsFiltersData is complete only after all
 * elements are converted.
 */
package com.nortedor.mpost.ui2.campaign.async;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.ui2.campaign.listitem.CollapsibleListItem;
import com.nortedor.mpost.ui2.campaign.listitem.ElementListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.CreateListItemsTask;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import java.util.Map;

public abstract class LoadElementItemsTask extends CreateListItemsTask<CampaignElementDAE, ListItem> {

    private final int[] elementsFiltersData;

    private final Map<String, CollapsibleListItem.CollapseState> itemCollapsedState;
    private final MutableLiveData<String> detailsLiveData;

    protected final String campaignOccurrenceId;

    public LoadElementItemsTask(
            MutableLiveData<String> detailsLiveData,
            Map<String, CollapsibleListItem.CollapseState> itemCollapsedState,
            String campaignOccurrenceId
    ) {
        this.detailsLiveData = detailsLiveData;
        // Four counters, indexed as listed in getItem; they start at zero and are never reset.
        this.elementsFiltersData = new int[4];
        this.itemCollapsedState = itemCollapsedState;
        this.campaignOccurrenceId = campaignOccurrenceId;
    }

    @Override
    protected CollapsibleListItem getItem(CampaignElementDAE element) {

        CampaignCategoryDAE category = CampaignManager.getCategory(element.getCampaignCategoryID());

        String status = CampaignManager.getElementStatus(element.getId(), category, campaignOccurrenceId);

        String zone = "";
        // Any failure while looking up the zone, including a null zone, leaves the zone as an
        // empty string.
        try {
            zone = CampaignManager.getZoneForMap(element.getCampaignMapID()).getName();
        } catch (Exception ignore) {
        }

        // Counters: [0] all, [1] inspected, [2] uninspected, [3] with anomalies
        elementsFiltersData[0]++;

        // Other status strings count only toward the total. For example, 10 elements with 6
        // inspected and 3 uninspected give 10, 6 and 3 in the first three slots.
        switch (status) {
            case "inspected":
                elementsFiltersData[1]++;
                break;
            case "uninspected":
                elementsFiltersData[2]++;
                break;
        }

        // Any element with at least one anomaly counts once in slot 3, whatever its status.
        if (CampaignManager.getAnomaliesCountForElement(element.getId()) > 0) {
            elementsFiltersData[3]++;
        }

        ElementListItem elementItem = new ElementListItem(
                element.getId(),
                status,
                element.getName(),
                "TODO: UNIQUE ID",
                zone,
                CampaignManager.getAttributeNamesForElement(element.getId(), element.getCampaignCategoryID()),
                category.getName(),
                element.getPhotoUrl(),
                CampaignManager.getAnomaliesCountForElement(element.getId()) > 0,
                itemCollapsedState != null ? itemCollapsedState.get(element.getId()) : null
        );

        elementItem.setViewDetailsTask(new Runnable() {
            @Override
            public void run() {
                // postValue lets the click be delivered from any thread; observers receive the
                // element id.
                detailsLiveData.postValue(element.getId());
            }
        });

        return elementItem;
    }

    /**
     * Returns the live array, not a copy, so later getItem calls keep changing what the caller
     * holds.
     */
    public int[] getElementsFiltersData() {
        return elementsFiltersData;
    }

}
