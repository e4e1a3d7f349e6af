/*
 * Holds the campaign and element lists for a screen that switches between two modes, and filters
 * them by status. setMode either shows a cached list or calls loadItems. loadItems runs a loader
 * on a single-thread executor and hands the result to CampaignItemsCallback or
 * ElementItemsCallback. Both modes share the campaignItems and filterState LiveData, so only the
 * current mode's list and filter appear. Each mode keeps its own cached rows, in campaigns or
 * elements, and its own FilterItem. CampaignItemsLoader counts rows by status as it builds them,
 * and the callback copies those counts into the campaign filter.
 */
package app.campaign2;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.model4.Campaign;
import app.model4.CampaignElement;
import app.model4.CampaignOccurrence;

import app.items.CampaignItem;
import app.items.CampaignScheduleItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import app.campaign.InspectionItemFactory;
import app.campaign.ui.FilterItem;
import app.db.DatabaseManager;
import app.dispatch.DispatchRunnable;
import app.list.ItemListTask;
import app.listeners.AsyncViewModel;
import app.sync.AppBootstrap;
import app.sync.CampaignData;
import executor.MainThreadExecutor;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class CampaignListViewModel extends AsyncViewModel {
    public enum ListMode {
        Campaigns,
        Elements
    }

    /**
     * Cache of the last loaded campaign rows, replaced by CampaignItemsCallback; setMode treats an
     * empty cache as the cue to load.
     */
    public List<ListItem> campaigns;
    /**
     * Cache of the last loaded element rows, replaced by ElementItemsCallback on success.
     */
    public List<ListItem> elements;
    public final FilterItem campaignFilter;
    public final FilterItem elementFilter;
    /**
     * One list LiveData for both modes; setMode and both callbacks write whichever mode's rows are
     * current into it.
     */
    public final MutableLiveData<List<ListItem>> campaignItems = new MutableLiveData<>();
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final MutableLiveData<FilterItem> filterState = new MutableLiveData<>();
    /**
     * Mode of the last setMode or loadItems call; null before the first, so the first setMode
     * always counts as a change of mode.
     */
    public ListMode mode;

    public CampaignListViewModel() {
        this.campaigns = new ArrayList<>(0);
        this.elements = new ArrayList<>(0);
        this.campaignFilter = new FilterItem(
                TranslationManager.getTranslation(StringIds.mpost_campaign_filter_all), 
                TranslationManager.getTranslation(StringIds.mpost_campaign_filter_ready), 
                TranslationManager.getTranslation(StringIds.mpost_campaign_filter_in_progress), 
                TranslationManager.getTranslation(StringIds.mpost_campaign_filter_anomalies), 
                true);
        this.elementFilter = new FilterItem(
                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_all), 
                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_inspected), 
                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_uninspected), 
                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_anomalies), 
                true);
    }

    /**
     * For FILTER_GREEN it keeps rows whose status is exactly "Ready", for FILTER_YELLOW those with
     * "InProgress", and for FILTER_RED the pinned ones, each time copying into a new list. Any
     * other state, such as FILTER_ALL, returns the given list object itself. Every row must be a
     * CampaignItem, or the cast fails. Example: statuses Ready, InProgress, InProgress under
     * FILTER_YELLOW give a new list of the last two rows.
     */
    public static List<ListItem> filterCampaigns(FilterItem.FilterState filterState, List<ListItem> list) {
        ArrayList<ListItem> filtered = new ArrayList<>();
        switch (filterState) {
            case FILTER_GREEN:
                Iterator readyIterator = list.iterator();
                while (readyIterator.hasNext()) {
                    ListItem next = (ListItem) readyIterator.next();
                    if (((CampaignItem) next).status.equals("Ready")) {
                        filtered.add(next);
                    }
                }
                list = filtered;
                break;
            case FILTER_YELLOW:
                Iterator inProgressIterator = list.iterator();
                while (inProgressIterator.hasNext()) {
                    ListItem next = (ListItem) inProgressIterator.next();
                    if (((CampaignItem) next).status.equals("InProgress")) {
                        filtered.add(next);
                    }
                }
                list = filtered;
                break;
            case FILTER_RED:
                Iterator anomalyIterator = list.iterator();
                while (anomalyIterator.hasNext()) {
                    ListItem next = (ListItem) anomalyIterator.next();
                    if (((CampaignItem) next).pinned) {
                        filtered.add(next);
                    }
                }
                list = filtered;
                break;
        }
        return list;
    }

    /**
     * Same scheme as filterCampaigns, matching the exact lowercase strings "inspected" and
     * "uninspected", since equals is case-sensitive; FILTER_RED again keeps pinned rows, and
     * unmatched states return the input list unchanged.
     */
    public static List<ListItem> filterElements(FilterItem.FilterState filterState, List<ListItem> list) {
        ArrayList<ListItem> filtered = new ArrayList<>();
        switch (filterState) {
            case FILTER_GREEN:
                Iterator inspectedIterator = list.iterator();
                while (inspectedIterator.hasNext()) {
                    ListItem next = (ListItem) inspectedIterator.next();
                    if (((CampaignItem) next).status.equals("inspected")) {
                        filtered.add(next);
                    }
                }
                list = filtered;
                break;
            case FILTER_YELLOW:
                Iterator uninspectedIterator = list.iterator();
                while (uninspectedIterator.hasNext()) {
                    ListItem next = (ListItem) uninspectedIterator.next();
                    if (((CampaignItem) next).status.equals("uninspected")) {
                        filtered.add(next);
                    }
                }
                list = filtered;
                break;
            case FILTER_RED:
                Iterator anomalyIterator = list.iterator();
                while (anomalyIterator.hasNext()) {
                    ListItem next = (ListItem) anomalyIterator.next();
                    if (((CampaignItem) next).pinned) {
                        filtered.add(next);
                    }
                }
                list = filtered;
                break;
        }
        return list;
    }

    /**
     * The map gives per-campaign item state to the loader and may be null, as setMode passes. Each
     * call makes its own single-thread executor and raises booleanData before handing off the
     * task; postValue is used so the flag can be set from any thread.
     */
    public final void loadItems(ListMode listMode, HashMap<String, CampaignItem.ItemState> map) {
        try {
            this.mode = listMode;
            this.executor = Executors.newSingleThreadExecutor();
            MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
            // Ordinal 0 is Campaigns and 1 is Elements; the enum declares only these two
            // constants.
            int ordinal = this.mode.ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    ElementItemsLoader elementItemsLoader = new ElementItemsLoader(this.errorMessage, map, null);
                    this.booleanData.postValue(true);
                    mainThreadExecutor.runCallableOnMain(this.executor, 
                        elementItemsLoader, 
                        new ElementItemsCallback(this, elementItemsLoader));
                }
            } else {
                CampaignItemsLoader campaignItemsLoader = new CampaignItemsLoader(this.errorMessage, map);
                this.booleanData.postValue(true);
                mainThreadExecutor.runCallableOnMain(this.executor, 
                    campaignItemsLoader, 
                    new CampaignItemsCallback(this, campaignItemsLoader));
            }
        } finally {
            // ExecutorService.shutdown refuses new tasks but lets already submitted ones run to
            // the end; the executor belongs to this call alone, so nothing else is submitted to
            // it.
            this.executor.shutdown();
        }
    }

    /**
     * Shows the cached list for the mode at once, or starts a load when the cache is empty.
     * Entering a different mode resets that mode's filter to FILTER_ALL, which matches the
     * unfiltered list being posted; staying in the mode keeps its filter applied.
     */
    public final void setMode(ListMode listMode) {
        boolean modeChanged = mode != listMode;
        mode = listMode;

        switch(listMode.ordinal()) {
            case 0:
                // A null list or one loaded with zero rows both lead to a fresh load with no
                // item-state map.
                if (campaigns != null && !campaigns.isEmpty()) {
                    campaignItems.postValue(modeChanged ? campaigns : filterCampaigns(campaignFilter.getState(), campaigns));
                    FilterItem filter = campaignFilter;
                    if (modeChanged) {
                        filter.setState(FilterItem.FilterState.FILTER_ALL);
                        filterState.postValue(filter);
                    } else {
                        filterState.postValue(filter);
                    }
                } else {
                    loadItems(listMode, null);
                }
                break;
            case 1:
                if (elements != null && !elements.isEmpty()) {
                    campaignItems.postValue(modeChanged ? elements : filterElements(elementFilter.getState(), elements));
                    FilterItem filter = elementFilter;
                    if (modeChanged) {
                        filter.setState(FilterItem.FilterState.FILTER_ALL);
                        filterState.postValue(filter);
                    } else {
                        filterState.postValue(filter);
                    }
                } else {
                    loadItems(listMode, null);
                }
                break;
        }
    }

    /**
     * Turns campaign records into schedule rows and sums status counts in counters as it goes. The
     * counters start at zero and are never reset, so each load needs a new loader instance, which
     * loadItems creates.
     */
    public static final class CampaignItemsLoader extends ItemListTask {
        /**
         * Item state keyed by campaign id; when null, every row gets a null state.
         */
        public final Map<String, CampaignItem.ItemState> elementInfos;
        public final MutableLiveData<String> messages;
        /**
         * Four slots: total active campaigns, Ready, InProgress, and campaigns with at least one
         * open anomaly.
         */
        public final int[] counters;

        public CampaignItemsLoader(MutableLiveData<String> messages, HashMap<String, CampaignItem.ItemState> map) {
            super(1);
            this.messages = messages;
            this.counters = new int[4];
            this.elementInfos = map;
        }

        /**
         * A campaign with several Ready or InProgress occurrences is returned once, ordered by the
         * newest planned start among those occurrences, newest first.
         */
        @Override
        public final ArrayList loadItems() {
            // The join keeps only campaigns with at least one Ready or InProgress occurrence, and
            // only campaign statuses Published, Ready or InProgress pass.
            return DatabaseManager.queryListRaw(AppBootstrap.appContext, Campaign.class, "SELECT c.* FROM Campaign c\nINNER JOIN CampaignOccurrence co ON c.id = co.FK_Campaign AND co.Status IN  ('Ready', 'InProgress')\nWHERE c.Status IN ('Published', 'Ready', 'InProgress')\nGROUP BY c.id\nORDER BY MAX(co.PlannedStartDate) DESC", null);
        }

        @Override
        public final ListItem toFilterRow(Object record) {
            Campaign campaign = (Campaign) record;
            // The occurrence used for status and dates is the one with the latest PlannedStartDate
            // whose status is not Planned, so it need not be one of the Ready or InProgress
            // occurrences the list query joined on.
            CampaignOccurrence occurrence = DatabaseManager.queryOneWith(AppBootstrap.appContext, CampaignOccurrence.class, "FK_Campaign=? AND Status <> ?", new String[]{campaign.recordId, "Planned"}, "PlannedStartDate DESC");
            CampaignScheduleItem item = null;

            // Inactive campaigns give a null row and leave all four counters untouched.
            if (campaign.active) {
                String status = occurrence.status;
                int[] counts = this.counters;

                // counts: total, ready, in progress, with open anomalies
                counts[0] = counts[0] + 1;
                // Only "InProgress" and "Ready" add to a status slot; any other status counts
                // toward the total alone. Example: three active campaigns whose chosen occurrences
                // are Ready, InProgress and some other status, none with open anomalies, leave the
                // counters at 3, 1, 1, 0.
                switch (status) {
                    case "InProgress":
                        counts[2] = counts[2] + 1;
                        break;
                    case "Ready":
                        counts[1] = counts[1] + 1;
                        break;
                }

                // Counts open anomalies over every occurrence of the campaign, not just the chosen
                // one. counters[3] rises by one per campaign however many there are, while the row
                // gets the full number: five open anomalies add 1 to the counter and show 5.
                int openAnomalies = DatabaseManager.queryInt(AppBootstrap.appContext, "SELECT Count(*)\nFROM CampaignElementInspectionAnomaly ceia\nINNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\nINNER JOIN CampaignOccurrence co ON cei.FK_CampaignOccurrence = co.Id\nWHERE co.FK_Campaign=? AND ceia.Status='Open'", campaign.recordId);
                if (openAnomalies > 0) {
                    counts[3] = counts[3] + 1;
                }

                // The planned occurrence found for this campaign and start date supplies the
                // second pair of dates; when none is found both are null.
                CampaignOccurrence plannedOccurrence = CampaignData.findPlannedCampaign(campaign.recordId, occurrence.plannedStartDate);
                // The occurrence status handed to the row is the same string counted in the switch
                // above. The category names come from the link table for this campaign.
                CampaignScheduleItem scheduleItem = new CampaignScheduleItem(
                    campaign.recordId, status, openAnomalies, 
                    occurrence.plannedStartDate, occurrence.plannedEndDate, 
                    plannedOccurrence != null ? plannedOccurrence.plannedStartDate : null, 
                    plannedOccurrence != null ? plannedOccurrence.plannedEndDate : null, 
                    campaign.name, 
                    DatabaseManager.queryStrings(AppBootstrap.appContext, 
                        "SELECT cc.Name FROM CampaignCategory cc\nINNER JOIN CampaignToCampaignCategory ctcc ON ctcc.FK_CampaignCategory = cc.Id\nWHERE ctcc.FK_Campaign=?\n", 
                        new String[]{campaign.recordId}), 
                    this.elementInfos != null ? this.elementInfos.get(campaign.recordId) : null);
                // The row's action carries this loader and the chosen occurrence.
                scheduleItem.callback = new DispatchRunnable(this, 10, occurrence);
                item = scheduleItem;
            }
            return item;
        }
    }

    /**
     * Loads every CampaignElement record, with no selection or order; the row building, the counts
     * and the state map are inherited from InspectionItemFactory.
     */
    public static final class ElementItemsLoader extends InspectionItemFactory {
        public ElementItemsLoader(MutableLiveData<String> mutableLiveData, HashMap<String, CampaignItem.ItemState> hashMap, String id) {
            super(mutableLiveData, hashMap, id);
        }

        @Override
        public final ArrayList loadItems() {
            return DatabaseManager.queryAll(AppBootstrap.appContext, CampaignElement.class, null, null, null);
        }
    }
}
