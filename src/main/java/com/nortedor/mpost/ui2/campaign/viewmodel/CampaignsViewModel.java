/*
 * Keeps two cached list tabs, campaigns and campaign elements, and publishes a filtered view of
 * whichever tab is current, along with the filter box counts for that tab. On the first visit to a
 * tab, or on refresh, loadTabData runs a background task through TaskRunner on a single-thread
 * executor. The result callbacks store the full list, update the tab's FilterBoxModel counts and
 * post the list narrowed by that model's active filter. Later tab switches and filter changes work
 * only on the cached lists, using the static filter functions.
 */
package com.nortedor.mpost.ui2.campaign.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.CampaignDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.async.LoadElementItemsTask;
import com.nortedor.mpost.ui2.campaign.listitem.CampaignListItem;
import com.nortedor.mpost.ui2.campaign.listitem.CollapsibleListItem;
import com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel;
import com.nortedor.mpost.ui2.listitem.listitemadapter.CreateListItemsTask;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CampaignsViewModel extends MPostViewModel {

    private final MutableLiveData<List<ListItem>> listItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> detailsIdLiveData = new MutableLiveData<>();
    private final MutableLiveData<FilterBoxModel> filtersLiveData = new MutableLiveData<>();

    /**
     * Full, unfiltered lists from the last successful load of each tab. An empty list is treated
     * as not yet loaded, so a tab whose load returned nothing is fetched again on every setTab
     * call.
     */
    private List<ListItem> campaignListItems = new ArrayList<>(0);
    private List<ListItem> elementListItems = new ArrayList<>(0);
    private CampaignTab currentTab;

    /**
     * Label order is all, ready, in progress, anomalies. It matches the order of the four counts
     * that LoadCampaignItemsTask collects and that are passed to updateFilterCounts.
     */
    private final FilterBoxModel campaignsFiltersModel = new FilterBoxModel(
            TranslationManager.getString(R.string.mpost_campaign_filter_all),
            TranslationManager.getString(R.string.mpost_campaign_filter_ready),
            TranslationManager.getString(R.string.mpost_campaign_filter_in_progress),
            TranslationManager.getString(R.string.mpost_campaign_filter_anomalies)
    );

    private final FilterBoxModel elementsFiltersModel = new FilterBoxModel(
            TranslationManager.getString(R.string.mpost_campaign_details_filter_all),
            TranslationManager.getString(R.string.mpost_campaign_details_filter_inspected),
            TranslationManager.getString(R.string.mpost_campaign_details_filter_uninspected),
            TranslationManager.getString(R.string.mpost_campaign_details_filter_anomalies)
    );

    /**
     * Shows the cached list for the tab when one exists and otherwise starts a load. Moving to a
     * different tab resets that tab's filter to FILTER_ALL; selecting the same tab again keeps its
     * current filter.
     */
    public void setTab(CampaignTab tab) {
        // Computed before currentTab is overwritten. On the first call currentTab is null, so any
        // tab counts as changed.
        boolean tabChanged = currentTab != tab;
        currentTab = tab;
        switch (currentTab) {
            case Campaigns:
                if(campaignListItems == null || campaignListItems.isEmpty()) {
                    loadTabData(currentTab, null);
                } else {
                    if(tabChanged) {
                        campaignsFiltersModel.setActiveFilter(FilterBoxModel.FilterColor.FILTER_ALL);
                    }
                    // setValue delivers the list synchronously, so setTab must be called on the
                    // main thread.
                    listItemsLiveData.setValue(getFilteredCampaignsList(campaignsFiltersModel.getActiveFilter(), campaignListItems));
                    filtersLiveData.setValue(campaignsFiltersModel);
                }
                break;
            case Elements:
                if(elementListItems == null || elementListItems.isEmpty()) {
                    loadTabData(currentTab, null);
                } else {
                    if(tabChanged) {
                        elementsFiltersModel.setActiveFilter(FilterBoxModel.FilterColor.FILTER_ALL);
                    }
                    listItemsLiveData.setValue(getFilteredElementsList(elementsFiltersModel.getActiveFilter(), elementListItems));
                    filtersLiveData.setValue(elementsFiltersModel);
                }
                break;
        }
    }

    /**
     * collapsedIds maps item ids to the collapse state to restore, or is null on a first load. The
     * task is created fresh on each call, so its filter counters start at zero. Progress is
     * signalled through loadingLiveData, which onFinish clears.
     */
    private void loadTabData(CampaignTab tab, Map<String, CollapsibleListItem.CollapseState> collapsedIds) {
        try {
            currentTab = tab;
            // exeggutor is inherited from MPostViewModel and replaced on each load. The shutdown
            // in the finally block stops the executor from accepting new work, but a task already
            // submitted still runs to completion.
            exeggutor = Executors.newSingleThreadExecutor();
            TaskRunner taskRunner = new TaskRunner();
            switch (currentTab) {
                case Campaigns:
                    LoadCampaignItemsTask loadCampaignsTask = new LoadCampaignItemsTask(detailsIdLiveData, collapsedIds);
                    // Set before the task starts, so observers see the loading state before any
                    // result can be posted.
                    loadingLiveData.setValue(true);
                    taskRunner.execute(exeggutor, loadCampaignsTask, new Callback<List<ListItem>>() {
                        @Override
                        public void onResult(List<ListItem> result) {
                            // The callbacks use postValue, which LiveData accepts from a
                            // background thread, rather than setValue.
                            campaignListItems = result;

                            // The task fills these counts while it builds the items, so they are
                            // complete once the result arrives. Indexes 0 to 3 are all, ready, in
                            // progress and anomalies.
                            int[] data = loadCampaignsTask.getCampaignsFiltersData();
                            campaignsFiltersModel.updateFilterCounts(data[0], data[1], data[2], data[3]);

                            listItemsLiveData.postValue(getFilteredCampaignsList(campaignsFiltersModel.getActiveFilter(), campaignListItems));
                            filtersLiveData.postValue(campaignsFiltersModel);
                        }

                        @Override
                        public void onError(Exception error) {
                            errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                            Log.e("LoadCampaignItemsTask", "onError: ",error );
                            // Counts drop to zero, while the list posted is whatever campaign list
                            // was cached before, still narrowed by the active filter.
                            campaignsFiltersModel.updateFilterCounts(0, 0, 0, 0);
                            listItemsLiveData.postValue(getFilteredCampaignsList(campaignsFiltersModel.getActiveFilter(), campaignListItems));
                            filtersLiveData.postValue(campaignsFiltersModel);
                        }

                        @Override
                        public void onFinish() {
                            loadingLiveData.postValue(false);
                        }
                    });
                    break;
                case Elements:
                    // Typed as the shared LoadElementItemsTask base, which supplies
                    // getElementsFiltersData.
                    LoadElementItemsTask loadElementsTask = new LoadCampaignElementItemsTask(detailsIdLiveData, collapsedIds);
                    loadingLiveData.setValue(true);
                    taskRunner.execute(exeggutor, loadElementsTask, new Callback<List<ListItem>>() {
                        @Override
                        public void onResult(List<ListItem> result) {
                            elementListItems = result;
                            // As on the campaign tab, the element list is posted already narrowed
                            // by the active filter.
                            listItemsLiveData.postValue(getFilteredElementsList(elementsFiltersModel.getActiveFilter(), elementListItems));

                            int[] data = loadElementsTask.getElementsFiltersData();
                            elementsFiltersModel.updateFilterCounts(data[0], data[1], data[2], data[3]);
                            filtersLiveData.postValue(elementsFiltersModel);
                        }

                        @Override
                        public void onError(Exception error) {
                            errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                            Log.e("LoadElementItemsTask", "onError: ", error);
                            elementsFiltersModel.updateFilterCounts(0, 0, 0, 0);
                            // Only the filter counts are reset here; listItemsLiveData keeps its
                            // previous value.
                            filtersLiveData.postValue(elementsFiltersModel);
                        }

                        @Override
                        public void onFinish() {
                            loadingLiveData.postValue(false);
                        }
                    });
                    break;
            }
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Reloads the current tab while keeping each row's expanded or collapsed state. States are
     * taken from the list currently on display, which is the filtered view, so rows hidden by a
     * filter are not in the map.
     */
    public void refreshTabData() {
        Map<String, CollapsibleListItem.CollapseState> collapsedIds = new HashMap<>();
        // Requires a list to have been posted already, since getValue returns null before that.
        // Every item must also be a CollapsibleListItem, or the cast fails.
        for (ListItem listItem : listItemsLiveData.getValue()) {
            CollapsibleListItem collapsibleItem = (CollapsibleListItem) listItem;
            collapsedIds.put(collapsibleItem.getId(), collapsibleItem.getCollapseState());
        }
        loadTabData(currentTab, collapsedIds);
    }

    public CampaignTab getCurrentTab() {
        return currentTab;
    }

    /**
     * Re-filters the cached list for the current tab without reloading. The FilterBoxModel and its
     * counts are left unchanged.
     */
    public void setFilter(FilterBoxModel.FilterColor filter) {
        switch (currentTab) {
            case Campaigns:
                listItemsLiveData.setValue(getFilteredCampaignsList(filter, campaignListItems));
                break;
            case Elements:
                listItemsLiveData.setValue(getFilteredElementsList(filter, elementListItems));
                break;
        }
    }

    /**
     * For FILTER_ALL the source list itself is returned, not a copy, so callers share the cached
     * instance. The other filters build a new list that keeps the source order.
     */
    public static List<ListItem> getFilteredElementsList(FilterBoxModel.FilterColor filter, List<ListItem> sourceList) {
        List<ListItem> filteredList = new ArrayList<>();
        switch (filter) {
            case FILTER_ALL:
                // No filtering required.
                return sourceList;
            case FILTER_GREEN:
                for (ListItem item : sourceList) {
                    CollapsibleListItem listItem = (CollapsibleListItem) item;
                    // Status matching is exact and case-sensitive, unlike the capitalised campaign
                    // statuses below.
                    if(listItem.getStatus().equals("inspected"))
                        filteredList.add(item);
                }
                return filteredList;
            case FILTER_YELLOW:
                for (ListItem item : sourceList) {
                    CollapsibleListItem listItem = (CollapsibleListItem) item;
                    if(listItem.getStatus().equals("uninspected"))
                        filteredList.add(item);
                }
                return filteredList;
            case FILTER_RED:
                for (ListItem item : sourceList) {
                    CollapsibleListItem listItem = (CollapsibleListItem) item;
                    // The anomaly test is independent of status, so an element can appear under
                    // both a status filter and FILTER_RED.
                    if(listItem.isAnomaly())
                        filteredList.add(item);
                }
                return filteredList;
        }
        // Reached only for a filter value not handled above; the full list is returned unfiltered.
        return sourceList;
    }

    /**
     * Same pattern as getFilteredElementsList, but green and yellow match the campaign statuses
     * "Ready" and "InProgress", the same strings LoadCampaignItemsTask counts.
     */
    public static List<ListItem> getFilteredCampaignsList(FilterBoxModel.FilterColor filter, List<ListItem> sourceList) {
        List<ListItem> filteredList = new ArrayList<>();
        switch (filter) {
            case FILTER_ALL:
                // No filtering required.
                return sourceList;
            case FILTER_GREEN:
                for (ListItem item : sourceList) {
                    CollapsibleListItem listItem = (CollapsibleListItem) item;
                    if(listItem.getStatus().equals("Ready"))
                        filteredList.add(item);
                }
                return filteredList;
            case FILTER_YELLOW:
                for (ListItem item : sourceList) {
                    CollapsibleListItem listItem = (CollapsibleListItem) item;
                    if(listItem.getStatus().equals("InProgress"))
                        filteredList.add(item);
                }
                return filteredList;
            case FILTER_RED:
                for (ListItem item : sourceList) {
                    CollapsibleListItem listItem = (CollapsibleListItem) item;
                    if(listItem.isAnomaly())
                        filteredList.add(item);
                }
                return filteredList;
        }
        return sourceList;
    }

    public LiveData<List<ListItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }

    public LiveData<String> getDetailsIdLiveData() {
        return detailsIdLiveData;
    }

    public LiveData<FilterBoxModel> getFiltersLiveData() {
        return filtersLiveData;
    }

    public enum CampaignTab {
        Campaigns,
        Elements;
    }

    /**
     * Builds one CampaignListItem per published campaign and tallies the filter counts as a side
     * effect of getItem. For example, three active campaigns with statuses Ready, InProgress and
     * Ready, where only the second has anomalies, leave the counts at [3, 2, 1, 1].
     */
    private static class LoadCampaignItemsTask extends CreateListItemsTask<CampaignDAE, ListItem> {

        private final MutableLiveData<String> detailsLiveData;
        private final int[] campaignsFiltersData;
        private final Map<String, CollapsibleListItem.CollapseState> itemCollapsedState;

        public LoadCampaignItemsTask(MutableLiveData<String> detailsLiveData,
                                     Map<String, CollapsibleListItem.CollapseState> itemCollapsedState) {
            this.detailsLiveData = detailsLiveData;
            // Owned by this task instance and read by the view model only after the task finishes.
            this.campaignsFiltersData = new int[4];
            this.itemCollapsedState = itemCollapsedState;
        }

        @Override
        protected CollapsibleListItem getItem(CampaignDAE camp) {
            // Fetched before the active check, so it is looked up even for campaigns that are then
            // skipped.
            CampaignOccurrenceDAE lastOcc = CampaignManager.getLatestCampaignOccurrence(camp.getId());
            CampaignListItem item = null;
            CampaignOccurrenceDAE nextOcc = null;
            // Only active campaigns are listed
            if(camp.getActive()) {
                String status = lastOcc.getStatus();
                // Every active campaign counts toward "all". Only the statuses "Ready" and
                // "InProgress" have their own counters; any other status is counted in index 0
                // alone.
                campaignsFiltersData[0]++;
                switch (status) {
                    case "Ready":
                        campaignsFiltersData[1]++;
                        break;
                    case "InProgress":
                        campaignsFiltersData[2]++;
                        break;
                }

                // A campaign with several anomalies still adds just one to the anomalies count.
                int anomaliesCount = CampaignManager.getAnomaliesCountForCampaign(camp.getId());
                if(anomaliesCount > 0) {
                    campaignsFiltersData[3]++;
                }

                // The following occurrence is looked up from the latest one's planned start date.
                // When there is none, the item's next start and end dates are null.
                nextOcc = CampaignManager.getNextCampaignOccurrence(camp.getId(), lastOcc.getPlannedStartDate());
                item = new CampaignListItem(
                        camp.getId(),
                        status,
                        anomaliesCount,
                        lastOcc.getPlannedStartDate(),
                        lastOcc.getPlannedEndDate(),
                        nextOcc != null ? nextOcc.getPlannedStartDate() : null,
                        nextOcc != null ? nextOcc.getPlannedEndDate() : null,
                        camp.getName(),
                        CampaignManager.getCategoryNamesForCampaign(camp.getId()),
                        itemCollapsedState != null ? itemCollapsedState.get(camp.getId()) : null);
                CampaignOccurrenceDAE finalLastOcc = lastOcc;
                // Opening details posts the id of the latest occurrence, not the campaign id, and
                // postValue allows this to run from any thread.
                item.setViewDetailsTask(() -> detailsLiveData.postValue(finalLastOcc.getId()));
            }
            // Null for an inactive campaign, which also adds nothing to the filter counts.
            return item;
        }

        @Override
        protected List<CampaignDAE> getDataSource() {
            return CampaignManager.getPublishedCampaigns();
        }

        public int[] getCampaignsFiltersData() {
            return campaignsFiltersData;
        }
    }

    /**
     * Reuses the shared element-item building in LoadElementItemsTask and only supplies the
     * elements returned by CampaignManager.getElements as its source.
     */
    private static class LoadCampaignElementItemsTask extends LoadElementItemsTask {

        public LoadCampaignElementItemsTask(MutableLiveData<String> detailsLiveData,
                                            Map<String, CollapsibleListItem.CollapseState> collapsedState) {
            super(detailsLiveData, collapsedState, null);
        }

        @Override
        protected List<CampaignElementDAE> getDataSource() {
            return CampaignManager.getElements();
        }
    }
}
