/*
 * Backs a campaign details screen with LiveData that views observe. loadElements runs
 * ElementsLoader on a one-thread executor. The first pass, with no list yet, builds four rows: a
 * prompt, a zone picker, a filter and a map preview. Later passes feed the current list back, so
 * the loader fills the filter counts and map markers for the map picked in row 1. A second path
 * loads every element inspected in an occurrence through ElementsByOccurrenceLoader and
 * LoadElementItemsTask, and filterElements narrows those items by the state held in filterState.
 */
package app.campaign2;

import androidx.lifecycle.MutableLiveData;

import app.sync.TranslationManager;
import app.ids.StringIds;
import app.model4.CampaignCategory;
import app.model4.CampaignElement;
import app.model4.CampaignMap;
import app.sync.CampaignData;
import app.sync.AppBootstrap;
import app.db.DatabaseManager;
import app.db.CursorAccessors;
import app.items.CampaignItem;
import app.items.DescriptionItem;
import app.items.ImagePreview;
import app.items.MultiTextRow;
import app.markup.Marker;
import app.campaign.ui.FilterItem;
import app.campaign.InspectionItemFactory;
import app.dispatch.DispatchRunnable;
import app.listeners.AsyncViewModel;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import executor.MainThreadExecutor;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CampaignDetailsViewModel extends AsyncViewModel {
    /**
     * Handed to ElementsLoader, which uses it as the occurrence id in its element query, so it
     * must be set before loadElements is called.
     */
    public String campaignId;

    /**
     * Current row list; loadElements passes its value back to the loader, so a null value makes
     * the next load build the initial rows.
     */
    public final MutableLiveData<List<ListItem>> elementsData;

    /**
     * Items that remain after filterElements has applied the filter's state to elements.
     */
    public final MutableLiveData<List<ListItem>> filteredData;

    public final MutableLiveData<String> mapIdData;

    public final MutableLiveData<String> zoneIdData;
    public final MutableLiveData<CampaignSummary> selectedMapData;

    public final MutableLiveData<FilterItem> selectedZoneData;
    public final MutableLiveData<String> selectedElementData;
    public final MutableLiveData<Integer> selectedFilterData;

    /**
     * Unfiltered items from the last occurrence load, kept so filterElements can run on them
     * again; starts as an empty list rather than null.
     */
    public List<ListItem> elements;

    /**
     * Filter shared by the occurrence load: LoadElementItemsTask writes counts into it and posts
     * it through selectedZoneData.
     */
    public final FilterItem filterState;

    public CampaignDetailsViewModel() {
        this.elementsData = new MutableLiveData<>();
        this.filteredData = new MutableLiveData<>();
        this.mapIdData = new MutableLiveData<>();
        this.zoneIdData = new MutableLiveData<>();
        this.selectedMapData = new MutableLiveData<>();
        this.selectedZoneData = new MutableLiveData<>();
        this.selectedElementData = new MutableLiveData<>();
        this.selectedFilterData = new MutableLiveData<>();
        this.elements = new ArrayList<>(0);

        // Labels are translated once, at construction, so they follow the language active at that
        // moment.
        this.filterState = new FilterItem(TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_all),
                                          TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_inspected),
                                          TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_uninspected),
                                          TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_anomalies),
                                          true);
    }

    /**
     * Keeps rows by state: FILTER_GREEN keeps status "inspected", FILTER_YELLOW keeps
     * "uninspected" and FILTER_RED keeps pinned rows. Any other state returns the input list
     * itself, not a copy. Every row must be a CampaignItem or the cast throws, and a null status
     * throws under green or yellow. Example: with statuses inspected, uninspected and inspected,
     * where only the last is pinned, FILTER_GREEN gives rows 1 and 3 and FILTER_RED gives row 3.
     */
    public static List<ListItem> filterElements(FilterItem.FilterState filterState, List<ListItem> elements) {
        ArrayList<ListItem> filtered = new ArrayList<>();

        switch(filterState) {
            case FILTER_GREEN:
                for (ListItem row : elements) {
                    CampaignItem item = (CampaignItem)row;
                    if (item.status.equals("inspected")) {
                        filtered.add(row);
                    }
                }
                // The parameter now points at the new list, so the single return below hands back
                // the filtered copy.
                elements = filtered;
                break;
            case FILTER_YELLOW:
                for (ListItem row : elements) {
                    CampaignItem item = (CampaignItem)row;
                    if (item.status.equals("uninspected")) {
                        filtered.add(row);
                    }
                }
                elements = filtered;
                break;
            case FILTER_RED:
                for (ListItem row : elements) {
                    CampaignItem item = (CampaignItem)row;
                    if (item.pinned) {
                        filtered.add(row);
                    }
                }
                elements = filtered;
                break;
        }

        return elements;
    }

    /**
     * Each call makes a new one-thread executor. The finally shuts it down as soon as
     * runCallableOnMain returns. Shutdown still runs tasks already submitted, so the load must be
     * handed to the executor inside execute.
     */
    public final void loadElements() {
        CampaignDetailsViewModel vm = this;
        try {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            // Stored in the inherited executor field so the finally block shuts down this same
            // executor.
            vm.executor = executor;
            // The current value of elementsData picks the loader's mode: null builds the initial
            // rows, and anything else is filled in place.
            ElementsLoader loader = new ElementsLoader(vm.campaignId, vm.elementsData.getValue(), vm.selectedElementData, vm.zoneIdData, vm.selectedFilterData);
            CursorAccessors callback = new CursorAccessors() {
                @Override
                public final void onException(Exception e) {
                    // Posts the translated loading error to the inherited stringData and leaves
                    // elementsData as it was.
                    CampaignDetailsViewModel.this.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                    Log.e("", "CampaignDetailsViewModel.onError: ", e);
                }

                @Override
                public final void bindItem(Object result) {
                    List elementItems = (List) result;
                    // postValue is valid from any thread, and observers receive the list on the
                    // main thread.
                    CampaignDetailsViewModel.this.elementsData.postValue(elementItems);
                }
            };
            new MainThreadExecutor().runCallableOnMain(executor, loader, callback);
        } finally {
            vm.executor.shutdown();
        }
    }

    /**
     * Immutable holder of a campaign's header fields and the value type of selectedMapData; each
     * field is assigned exactly as given, with no checks.
     */
    public static final class CampaignSummary {
        public final String status;
        public final String description;
        public final Date startDate;
        public final Date endDate;
        public final Date closeDate;
        public final Date reviewDate;
        public final List<String> tags;
        public final int count;
        public final String maps;

        public CampaignSummary(String status, String description, Date startDate, Date endDate, Date closeDate, Date reviewDate, ArrayList tags, int count, String maps) {
            this.status = status;
            this.description = description;
            this.startDate = startDate;
            this.endDate = endDate;
            this.closeDate = closeDate;
            this.reviewDate = reviewDate;
            this.tags = tags;
            this.count = count;
            this.maps = maps;
        }
    }

    /**
     * Builds or refreshes the campaign map rows. Its inputs are fixed at construction, so call()
     * works on the list given then, not on the current LiveData value.
     */
    public static final class ElementsLoader implements Callable {
        public final String campaignId;
        public final List<ListItem> elements;
        public final MutableLiveData<String> mapIdData;
        public final MutableLiveData<String> zoneIdData;
        public final MutableLiveData<Integer> selectedMapData;

        public ElementsLoader(String campaignId, List elements, MutableLiveData mapIdData, MutableLiveData zoneIdData, MutableLiveData selectedMapData) {
            this.campaignId = campaignId;
            this.elements = elements;
            this.mapIdData = mapIdData;
            this.zoneIdData = zoneIdData;
            this.selectedMapData = selectedMapData;
        }

        @Override
        public final Object call() {
            List<ListItem> items = elements;

            // A non-null list must keep the order built in the else branch: index 1 is the zone
            // picker whose first key is the map id, index 2 the filter and index 3 the preview. A
            // shorter list throws on get.
            if (items != null) {
                List mapKeys = ((MultiTextRow) items.get(1)).keys;

                // No key, or an empty first key, means no map is picked yet, and the rows are
                // returned untouched.
                if (!mapKeys.isEmpty()) {
                    String mapId = (String)mapKeys.get(0);

                    if (!mapId.isEmpty()) {
                        ImagePreview preview = (ImagePreview)items.get(3);
                        // The filter read here is the one inside the row list, not the view
                        // model's filterState.
                        FilterItem filter = (FilterItem)items.get(2);

                        CampaignMap map = CampaignData.loadMap(mapId);
                        // campaignId serves as the occurrence id in both the query and the status
                        // lookup.
                        String occurrenceId = campaignId;

                        Context context = AppBootstrap.appContext;
                        String[] args = new String[]{occurrenceId, mapId};
                        // Selects the elements on this map that have an inspection row for the
                        // occurrence; an element with several such rows comes back once per row.
                        String query = "SELECT ce.* FROM CampaignElement ce\n"
                                + "INNER JOIN CampaignElementInspection cei ON cei.FK_CampaignElement=ce.Id\n"
                                + "WHERE cei.FK_CampaignOccurrence=? AND ce.FK_CampaignMap=?";

                        ArrayList result = DatabaseManager.queryListRaw(context, CampaignElement.class, query, args);
                        int total = 0;
                        int inspected = 0;
                        int anomalies = 0;
                        int uninspected = 0;
                        ArrayList markers = new ArrayList();

                        for (Object record : result) {
                            CampaignElement element = (CampaignElement)record;
                            CampaignCategory category = CampaignData.loadCategory(element.campaignCategoryId);
                            // Positions are stored as percentages of the map size; for example, 25
                            // percent of an 800-wide map gives x = 200.
                            float x = (float)(element.mapLocationLeftPercent * map.width / 100.0);
                            float y = (float)(map.height * element.mapLocationTopPercent) / 100.0f;
                            String status = CampaignData.getInspectionStatus(element.recordId, category, occurrenceId);
                            int anomalyCount = CampaignData.countOpenAnomalies(element.recordId);
                            // Status decides visibility: an inspected element shows under green or
                            // all, and an uninspected one under yellow or all. Any other status is
                            // counted only in total.
                            boolean visible = false;
                            if (status.equals("inspected")) {
                                inspected++;
                                if (filter.greenSelected || filter.allSelected) {
                                    visible = true;
                                }
                            } else if (status.equals("uninspected")) {
                                uninspected++;
                                if (filter.yellowSelected || filter.allSelected) {
                                    visible = true;
                                }
                            }

                            total++;

                            // An element with open anomalies is also shown when red is selected,
                            // whatever its status, so the branch amounts to visible ||
                            // redSelected. Example: an uninspected element with 2 open anomalies,
                            // with only red chosen, is shown.
                            if (anomalyCount > 0) {
                                anomalies++;
                                if (!visible && !filter.redSelected) {
                                    visible = false;
                                } else {
                                    visible = true;
                                }
                            }
                            if (visible) {
                                // Icons are loaded only for visible elements, so hidden ones cost
                                // no image load.
                                Bitmap iconBitmap =
                                        CampaignData.loadThumbnailBitmap(
                                                CampaignData.loadIcon(category.campaignIconId).pictureUrl
                                        );

                                Marker marker =
                                        new Marker(
                                                status,
                                                anomalyCount,
                                                iconBitmap,
                                                x,
                                                y,
                                                null
                                        );

                                markers.add(marker);
                            }
                        }
                        // The counts cover every queried element, shown or not, so the filter can
                        // report totals for choices that are switched off.
                        filter.setCounts(total, inspected, uninspected, anomalies);
                        filter.visible = true;
                        // The rows are changed in place and the same list object is returned.
                        preview.image = CampaignData.loadPhotoBitmap(map.imageUrl);
                        preview.markers = markers;
                        // Tapping the preview dispatches code 9 with the map id into zoneIdData.
                        preview.onTap = new DispatchRunnable(zoneIdData, 9, mapId);
                    }
                }
            } else {
                // First load: builds the four rows in the fixed order that the branch above reads
                // by index.
                items = new ArrayList();
                items.add(new DescriptionItem(TranslationManager.getTranslation(StringIds.mpost_campaign_details_choose_map)));
                items.add(
                        new MultiTextRow(
                                TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_zone),
                                new DispatchRunnable(
                                        mapIdData,
                                        8,
                                        selectedMapData
                                )
                        )
                );
                // Unlike the view model's filterState, this filter is built with false as its last
                // argument.
                items.add(
                        new FilterItem(
                                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_all),
                                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_inspected),
                                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_uninspected),
                                TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_anomalies),
                                false
                        )
                );
                items.add(
                        new ImagePreview()
                );
            }

            return items;
        }
    }

    /**
     * Loads, for the InspectionItemFactory base, every element inspected in one occurrence across
     * all maps.
     */
    public static final class ElementsByOccurrenceLoader extends InspectionItemFactory {
        public ElementsByOccurrenceLoader(MutableLiveData liveData, HashMap map, String occurrenceId) {
            super(liveData, map, occurrenceId);
        }

        @Override
        public final ArrayList loadItems() {
            // The occurrence id comes from the inherited keyColumn field.
            String occurrenceId = this.keyColumn;

            Context context = AppBootstrap.appContext;
            String[] args = new String[]{occurrenceId};
            // The extra join on CampaignOccurrence keeps only inspections whose occurrence row
            // exists; the raw CampaignElement records are returned as queryListRaw gives them.
            String query = "SELECT ce.* FROM CampaignElement ce\n"
                    + "INNER JOIN CampaignElementInspection cei ON cei.FK_CampaignElement = ce.Id\n"
                    + "INNER JOIN CampaignOccurrence co ON cei.FK_CampaignOccurrence = co.Id\n"
                    + "WHERE co.Id=?";

            return DatabaseManager.queryListRaw(context, CampaignElement.class, query, args);
        }
    }
}
