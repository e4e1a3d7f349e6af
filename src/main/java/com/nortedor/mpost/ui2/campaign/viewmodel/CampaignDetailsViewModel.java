/*
 * Backs the campaign details screen with a campaign summary and two lists, all published through
 * LiveData. loadData reads the occurrence, its campaign and the following occurrence synchronously
 * and publishes a CampaignModel. loadHierarchyListData runs LoadHierarchyFieldTask to build, or
 * refresh in place, a four-row list whose map row opens a selector. setSelectorResult writes the
 * choice into that row and reruns the task, which fills the preview map with filtered element
 * markers. loadElementsListData keeps the unfiltered elements in elementListItems and publishes a
 * filtered view, which filterElements and refreshData later recompute; it does nothing until
 * loadData has stored a non-empty id.
 */
package com.nortedor.mpost.ui2.campaign.viewmodel;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.async.LoadElementItemsTask;
import com.nortedor.mpost.ui2.campaign.listitem.CampaignGuideTextItem;
import com.nortedor.mpost.ui2.campaign.listitem.CollapsibleListItem;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapItem;
import com.nortedor.mpost.ui2.campaign.listitem.TextFieldItem;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class CampaignDetailsViewModel extends MPostViewModel {

    /**
     * Set by loadData even when empty; loadElementsListData returns early while it is null or
     * empty, and both loader tasks receive it.
     */
    private String campaignOccurrenceId;
    /**
     * Four-row hierarchy list (guide text, map selection field, filter box, preview map); the task
     * and setSelectorResult address rows by these positions and mutate the same item objects.
     */
    private final MutableLiveData<List<ListItem>> mapListItemsLiveData = new MutableLiveData<>();
    /**
     * Elements list after the active filter is applied; the unfiltered list lives in
     * elementListItems.
     */
    private final MutableLiveData<List<ListItem>> listItemsLiveData = new MutableLiveData<>();
    /**
     * Not read here; only handed to the element-loading task.
     */
    private final MutableLiveData<String> detailsIdLiveData = new MutableLiveData<>();
    /**
     * Receives the selected map id when the preview map row is clicked.
     */
    private final MutableLiveData<String> mapIdLiveData = new MutableLiveData<>();
    private final MutableLiveData<CampaignModel> campaignLiveData = new MutableLiveData<>();
    private final MutableLiveData<FilterBoxModel> filtersLiveData = new MutableLiveData<>();
    /**
     * Receives "zone" when the map selection row is clicked, naming the kind of selector to open.
     */
    private final MutableLiveData<String> selectorDataTypeLiveData = new MutableLiveData<>();
    /**
     * Holds the hierarchy row index that setSelectorResult writes into; the map selection row
     * posts 1, its own position.
     */
    private final MutableLiveData<Integer> selectorResultIndex = new MutableLiveData<>(); // We SHOULD find a better mechanism to communication between the ViewModel and the factories (/ visibility)
    /**
     * Filter model for the elements list, separate from the filter box row inside the hierarchy
     * list; its counts are replaced on each element load and zeroed on failure.
     */
    private FilterBoxModel elementsFiltersModel = new FilterBoxModel(
            TranslationManager.getString(R.string.mpost_campaign_details_filter_all),
            TranslationManager.getString(R.string.mpost_campaign_details_filter_inspected),
            TranslationManager.getString(R.string.mpost_campaign_details_filter_uninspected),
            TranslationManager.getString(R.string.mpost_campaign_details_filter_anomalies)
    );
    /**
     * Unfiltered result of the last successful element load; every filter is applied to this list,
     * so switching filters never loses items. Empty until the first load returns.
     */
    private List<ListItem> elementListItems = new ArrayList<>(0);

    public void refreshData() {
        // Refresh the elements list but preserve the current collapse states of the list items
        final Map<String, CollapsibleListItem.CollapseState> collapseStates = new HashMap<>();
        // Expects the elements list to be published already, and every shown item is cast to
        // CollapsibleListItem. Only items visible under the current filter are recorded, so items
        // hidden by it reload without a saved state.
        for (final ListItem li : listItemsLiveData.getValue()) {
            final CollapsibleListItem cli = (CollapsibleListItem) li;
            collapseStates.put(cli.getId(), cli.getCollapseState());
        }
        loadElementsListData(collapseStates);
    }

    /**
     * Immutable summary of one campaign occurrence for the header; the next-occurrence dates are
     * null when there is no next occurrence.
     */
    public static class CampaignModel {
        private final String status;
        private final String name;
        private final Date startDate;
        private final Date endDate;
        private final Date nextStartDate;
        private final Date nextEndDate;
        private final List<String> categories;
        private final int anomalyCount;
        private final String campaignOccurrenceId;

        public CampaignModel(String status, String name, Date startDate, Date endDate, Date nextStartDate, Date nextEndDate, List<String> categories, int anomalyCount, String campaignOccurrenceId) {
            this.status = status;
            this.name = name;
            this.startDate = startDate;
            this.endDate = endDate;
            this.nextStartDate = nextStartDate;
            this.nextEndDate = nextEndDate;
            this.categories = categories;
            this.anomalyCount = anomalyCount;
            this.campaignOccurrenceId = campaignOccurrenceId;
        }

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }

        public Date getNextStartDate() {
            return nextStartDate;
        }

        public Date getNextEndDate() {
            return nextEndDate;
        }

        public List<String> getCategories() {
            return categories;
        }

        public int getAnomalyCount() {
            return anomalyCount;
        }

        public String getCampaignOccurrenceId() {
            return campaignOccurrenceId;
        }
    }

    public void loadData(String campaignOccurrenceId) {
        this.campaignOccurrenceId = campaignOccurrenceId;

        // The id is stored before this check, so an empty id also disables later element loads.
        if (TextUtils.isEmpty(campaignOccurrenceId))
            return;

        try {
            CampaignOccurrenceDAE currentCampaignOccurrence = CampaignManager.getCampaignOccurrence(campaignOccurrenceId);
            // The next occurrence is looked up from the campaign id and the current planned end
            // date; a null result leaves both next dates null below.
            CampaignOccurrenceDAE nextCampaignOccurrence = CampaignManager.getNextCampaignOccurrence(currentCampaignOccurrence.getCampaignID(), currentCampaignOccurrence.getPlannedEndDate());
            CampaignDAE campaignDAE = CampaignManager.getCampaign(currentCampaignOccurrence.getCampaignID());

            // A closed campaign overrides the occurrence status, so a campaign with status
            // "Closed" shows "Closed" even if its occurrence reports another status.
            CampaignModel campaignModel = new CampaignModel(campaignDAE.getStatus().equals("Closed") ? "Closed" : currentCampaignOccurrence.getStatus(),
                    campaignDAE.getName(),
                    currentCampaignOccurrence.getPlannedStartDate(),
                    currentCampaignOccurrence.getPlannedEndDate(),
                    nextCampaignOccurrence != null ? nextCampaignOccurrence.getPlannedStartDate() : null,
                    nextCampaignOccurrence != null ? nextCampaignOccurrence.getPlannedEndDate() : null,
                    CampaignManager.getCategoryNamesForCampaign(currentCampaignOccurrence.getCampaignID()),
                    CampaignManager.getAnomaliesCountForCampaign(campaignDAE.getId()),
                    currentCampaignOccurrence.getId()
            );

            campaignLiveData.setValue(campaignModel);
        } catch (Exception e) {
            // Any failure is logged and turned into the generic loading error; campaignLiveData
            // keeps its previous value.
            Log.e("CampaignDetails", "loadData: ", e);
            errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
        }
    }

    /**
     * Background job behind the hierarchy list. It holds the LiveData it needs rather than the
     * view model, and the click handlers it installs post to them.
     */
    private static class LoadHierarchyFieldTask implements Callable<List<ListItem>> {

        private final String campaignOccurrenceId;
        private final List<ListItem> initialList;
        private final MutableLiveData<String> selectorDataTypeLiveData;
        private final MutableLiveData<String> mapIdLiveData;
        private final MutableLiveData<Integer> selectorResultIndexLiveData;

        private LoadHierarchyFieldTask(
                String campaignOccurrenceId,
                List<ListItem> initialList,
                MutableLiveData<String> selectorDataTypeLiveData,
                MutableLiveData<String> mapIdLiveData,
                MutableLiveData<Integer> selectorResultIndexLiveData) {
            this.campaignOccurrenceId = campaignOccurrenceId;
            this.initialList = initialList;
            this.selectorDataTypeLiveData = selectorDataTypeLiveData;
            this.mapIdLiveData = mapIdLiveData;
            this.selectorResultIndexLiveData = selectorResultIndexLiveData;
        }

        @Override
        public List<ListItem> call() throws Exception {
            // A non-null list means the rows already exist: refresh the preview in place and
            // return the same list. Null, on the first load, builds fresh rows.
            if (initialList != null)
                return refreshList();
            return getInitialHierarchyList(selectorDataTypeLiveData, selectorResultIndexLiveData);
        }

        private List<ListItem> refreshList() {
            // Check if we have selected a map already.
            final List<String> mapValueIds = ((TextFieldItem) initialList.get(1)).getValueIds();
            if (!mapValueIds.isEmpty()) {
                final String mapId = mapValueIds.get(0);
                if (!mapId.isEmpty()) {
                    // Reload preview map item
                    loadPreviewMap(
                            mapId,
                            campaignOccurrenceId,
                            ((PreviewMapItem) initialList.get(3)),
                            ((FilterBoxModel) initialList.get(2)),
                            mapIdLiveData);
                }
            }
            return initialList;
        }

        /**
         * Rebuilds the preview for one map: counts every element by status, keeps only those the
         * filter box lets through, then writes counts, image, markers and a click handler into the
         * given items. It runs on the task's thread and mutates objects shared with the published
         * list.
         */
        private static void loadPreviewMap(String mapId, String campaignOccurrenceId, PreviewMapItem dataItem, FilterBoxModel filtersData, MutableLiveData<String> mapIdLiveData) {
            //First get DB data
            CampaignMapDAE currentMap = CampaignManager.getCampaignMap(mapId);
            List<CampaignElementDAE> elementDAEList = CampaignManager.getElementsForMap(campaignOccurrenceId, mapId);

            List<CampaignMapElementModel> elementsToShow = new ArrayList<>();
            int totalCount = 0;
            int inspectedCount = 0;
            int uninspectedCount = 0;
            int anomaliesCount = 0;

            boolean shouldShowElement;
            for (CampaignElementDAE elementDAE : elementDAEList) {

                CampaignCategoryDAE category = CampaignManager.getCategory(elementDAE.getCampaignCategoryID());

                // Converts stored percentages to map pixels, e.g. width 800 and left 25 give
                // 800*25/100 = 200; height 600 and top 50 give 300.
                final float posx = (float) (currentMap.getWidth() * elementDAE.getMapLocationLeftPercent() / 100.0);
                final float posy = (float) (currentMap.getHeight() * elementDAE.getMapLocationTopPercent()) / 100.0F;
                final String status = CampaignManager.getElementStatus(elementDAE.getId(), category, campaignOccurrenceId);
                final int anomaliesCountTemp = CampaignManager.getAnomaliesCountForElement(elementDAE.getId());

                // Reset per element. Only the two known statuses below are counted and can pass
                // the green, yellow or all filters; any other status can show only through the
                // anomaly check.
                shouldShowElement = false;

                //filter elements
                switch (status) {
                    case "inspected":
                        inspectedCount++;
                        shouldShowElement = filtersData.isGreenFilterActive() || filtersData.isAllFilterActive();
                        break;
                    case "uninspected":
                        uninspectedCount++;
                        shouldShowElement = filtersData.isYellowFilterActive() || filtersData.isAllFilterActive();
                        break;
                }

                // Counts every element whatever its status, so the total can exceed inspected plus
                // uninspected.
                totalCount++;

                if (anomaliesCountTemp > 0) { //for anomalies filter (red) that may override choices above
                    // An element counts once here however many anomalies it has. Example: an
                    // uninspected element with 2 anomalies, with yellow and all off but red on, is
                    // hidden by the switch and then shown here.
                    anomaliesCount++;
                    shouldShowElement = shouldShowElement || filtersData.isRedFilterActive();
                }

                //Filter check done
                if (shouldShowElement) {
                    // The marker carries the status, anomaly count, icon from the category's icon
                    // data and the pixel position computed above.
                    final CampaignMapElementModel elementModel = new CampaignMapElementModel(status, anomaliesCountTemp, CampaignManager.getElementIcon(CampaignManager.getCampaignIconData(category.getCampaignIconID()).getPictureUrl()), posx, posy, null);
                    elementsToShow.add(elementModel);
                }
            }
            // Counts include hidden elements, so the filter buttons show totals regardless of
            // which filter is active.
            filtersData.updateFilterCounts(totalCount, inspectedCount, uninspectedCount, anomaliesCount);
            filtersData.setShowFilterBox(true);
            dataItem.setMap(CampaignManager.getCampaignMapImage(currentMap.getImageUrl()));
            dataItem.setMapElements(elementsToShow);
            // The handler captures this map id, so a click publishes the map whose preview is
            // shown.
            dataItem.setOnClick(() -> mapIdLiveData.postValue(mapId));
        }

        /**
         * Builds the four rows in fixed order; positions 0 to 3 are relied on by refreshList and
         * by the index posted from the map row.
         */
        private static List<ListItem> getInitialHierarchyList(MutableLiveData<String> selectorDataTypeLiveData, MutableLiveData<Integer> selectorResultIndexLiveData) {
            final List<ListItem> listItems = new ArrayList<>();
            // Map selection title
            listItems.add(new CampaignGuideTextItem(TranslationManager.getString(R.string.mpost_campaign_details_choose_map))); //0 GuideText Item

            // Map selection row
            TextFieldItem mapSelectionTextItem = new TextFieldItem(
                    TranslationManager.getString(R.string.mpost_campaign_element_edit_zone),
                    () -> {
                        selectorDataTypeLiveData.postValue("zone");
                        // 1 is the position of this row, telling setSelectorResult where to write
                        // the chosen map.
                        selectorResultIndexLiveData.postValue(1);
                    },
                    true);
            listItems.add(mapSelectionTextItem); //1 Text Item

            // Filters row
            final FilterBoxModel filterBoxModel = new FilterBoxModel(
                    TranslationManager.getString(R.string.mpost_campaign_details_filter_all),
                    TranslationManager.getString(R.string.mpost_campaign_details_filter_inspected),
                    TranslationManager.getString(R.string.mpost_campaign_details_filter_uninspected),
                    TranslationManager.getString(R.string.mpost_campaign_details_filter_anomalies),
                    false
            );
            listItems.add(filterBoxModel); //2 FilterBox item

            // Preview map row
            listItems.add(new PreviewMapItem()); //3 Preview Item

            return listItems;
        }
    }


    /**
     * Passing the current list value makes the first call build rows and later calls refresh them;
     * the result replaces the published hierarchy list.
     */
    public void loadHierarchyListData() {
        try {
            // Replaces the inherited executor field on every call.
            exeggutor = Executors.newFixedThreadPool(1);
            final TaskRunner taskRunner = new TaskRunner();

            LoadHierarchyFieldTask loadHierarchyFieldTask = new LoadHierarchyFieldTask(campaignOccurrenceId, mapListItemsLiveData.getValue(), selectorDataTypeLiveData, mapIdLiveData, selectorResultIndex);

            taskRunner.execute(exeggutor, loadHierarchyFieldTask, new Callback<List<ListItem>>() {
                @Override
                public void onResult(List<ListItem> result) {
                    mapListItemsLiveData.postValue(result);
                }

                @Override
                public void onError(Exception e) {
                    errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    Log.e("", "CampaignDetailsViewModel.onError: ", e);
                }
            });
        } finally {
            // shutdown stops new submissions but lets an already submitted task finish, so the
            // executor ends after this one job.
            exeggutor.shutdown();
        }
    }

    /**
     * Runs the element task on a new single-thread executor, passing it the collapse states, then
     * publishes the filtered list and updated counts.
     */
    public void loadElementsListData(Map<String, CollapsibleListItem.CollapseState> collapseStates) {
        if (TextUtils.isEmpty(campaignOccurrenceId))
            return;

        try {
            exeggutor = Executors.newSingleThreadExecutor();
            final TaskRunner taskRunner = new TaskRunner();
            final LoadElementItemsTask loadElementsTask = new LoadCampaignElementsTask(campaignOccurrenceId, detailsIdLiveData, collapseStates);

            taskRunner.execute(exeggutor, loadElementsTask, new Callback<List<ListItem>>() {
                @Override
                public void onResult(List<ListItem> result) {
                    elementListItems = result;
                    // Four counts in the order updateFilterCounts takes them (total, inspected,
                    // uninspected, anomalies), read from the task once its result is in.
                    int data[] = loadElementsTask.getElementsFiltersData();
                    elementsFiltersModel.updateFilterCounts(data[0], data[1], data[2], data[3]);
                    // The active filter is reapplied, so a reload keeps the user's selection.
                    listItemsLiveData.postValue(getFilteredElementsList(elementsFiltersModel.getActiveFilter(), elementListItems));
                    filtersLiveData.postValue(elementsFiltersModel);
                }

                @Override
                public void onError(Exception e) {
                    errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    Log.e(LoadElementItemsTask.class.getSimpleName(), "onError: ", e);
                    // On failure the counts are zeroed but both element lists keep their previous
                    // values.
                    elementsFiltersModel.updateFilterCounts(0, 0, 0, 0);
                    filtersLiveData.postValue(elementsFiltersModel);
                }
            });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Writes the selector's id and name into the row the selector was opened from, then reruns the
     * hierarchy task, which now takes the refresh path and rebuilds the preview for the chosen
     * map. Requires the hierarchy list and the index to be set.
     */
    public void setSelectorResult(SelectorResult selectorResult) {
        ((TextFieldItem) mapListItemsLiveData.getValue().get(selectorResultIndex.getValue())).setValue(selectorResult.id, selectorResult.name);
        loadHierarchyListData();
    }

    public void filterElements(FilterBoxModel.FilterColor filterColor) {
        // Filters the cached unfiltered list, not the shown one; setValue means this must run on
        // the main thread.
        listItemsLiveData.setValue(getFilteredElementsList(filterColor, elementListItems));
    }

    /**
     * Green and yellow select by status, red by isAnomaly; any other color returns the given list
     * itself, not a copy. Every item must be a CollapsibleListItem. Example: statuses inspected,
     * uninspected, inspected under FILTER_GREEN give a new list of the first and third.
     */
    public static List<ListItem> getFilteredElementsList(FilterBoxModel.FilterColor filterColor, List<ListItem> listItems) {
        final List<ListItem> usedList;
        List<ListItem> filteredList = new ArrayList<>();

        switch (filterColor) {
            case FILTER_GREEN:
                for (ListItem listItem : listItems) {
                    CollapsibleListItem auxItem = (CollapsibleListItem) listItem;

                    if (auxItem.getStatus().equals("inspected")) {
                        filteredList.add(listItem);
                    }
                }
                usedList = filteredList;
                break;
            case FILTER_YELLOW:
                for (ListItem listItem : listItems) {
                    CollapsibleListItem auxItem = (CollapsibleListItem) listItem;

                    if (auxItem.getStatus().equals("uninspected")) {
                        filteredList.add(listItem);
                    }
                }
                usedList = filteredList;
                break;
            case FILTER_RED:
                for (ListItem listItem : listItems) {
                    CollapsibleListItem auxItem = (CollapsibleListItem) listItem;

                    if (auxItem.isAnomaly()) {
                        filteredList.add(listItem);
                    }
                }
                usedList = filteredList;
                break;
            default:
                usedList = listItems;
                break;
        }

        return usedList;
    }

    public String getCampaignOccurrenceId() {
        return campaignOccurrenceId;
    }

    public LiveData<CampaignModel> getCampaignLiveData() {
        return campaignLiveData;
    }

    public LiveData<String> getDetailsIdLiveData() {
        return detailsIdLiveData;
    }

    public LiveData<List<ListItem>> getMapListItemsLiveData() {
        return mapListItemsLiveData;
    }

    public LiveData<List<ListItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }

    public LiveData<FilterBoxModel> getFiltersLiveData() {
        return filtersLiveData;
    }

    public LiveData<String> getSelectorTypeLiveData() {
        return selectorDataTypeLiveData;
    }

    public LiveData<String> getMapIdLiveData() {
        return mapIdLiveData;
    }

    /**
     * Element loader whose data source is every element of the occurrence; its constructor
     * reorders its arguments into the superclass order.
     */
    private static class LoadCampaignElementsTask extends LoadElementItemsTask {
        public LoadCampaignElementsTask(String campaignOccurrenceId, MutableLiveData<String> detailsIdLiveData, Map<String, CollapsibleListItem.CollapseState> collapseStates) {
            super(detailsIdLiveData, collapseStates, campaignOccurrenceId);
        }

        @Override
        protected List<CampaignElementDAE> getDataSource() {
            // campaignOccurrenceId is the inherited field set through the super call.
            return CampaignManager.getElementsInCampaignOccurrence(campaignOccurrenceId);
        }
    }
}
