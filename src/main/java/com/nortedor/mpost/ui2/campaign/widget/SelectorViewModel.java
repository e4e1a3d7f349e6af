/*
 * Loads one of three lists for a single-choice selector in the background: child or top-level
 * hierarchy nodes, map nodes for one campaign occurrence or for all, or categories. Each load
 * builds SelectorItem rows whose click writes the item's id and name into the shared selection
 * LiveData. The list or an error text goes out through the other two LiveData fields, which
 * SelectorListView reads. Every load call creates its own single-thread executor and shuts it down
 * once the task is handed over.
 */
package com.nortedor.mpost.ui2.campaign.widget;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyNodeDAE;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.listitem.SelectorItem;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.listitem.listitemadapter.CreateListItemsTask;
import com.nortedor.shared.Tools;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectorViewModel {

    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_HIERARCHY_NODE = "zone";

    /**
     * These three LiveData instances are created once per view model and shared with views and
     * tasks. Loads and row clicks only ever write to them.
     */
    private final MutableLiveData<String> errorTextLiveData;
    private final MutableLiveData<SelectorResult> selectorResultIdLiveData;
    private final MutableLiveData<List<SelectorItem>> listItemsLiveData;
    /**
     * Only the two-argument constructor sets these; with the no-argument constructor both stay
     * null.
     */
    private String campaignOccurrenceId;
    private String guideText;

    /**
     * Holds only the executor of the latest load, since each load replaces it.
     */
    private ExecutorService exeggutor;

    /**
     * guideText is what SelectorListView shows above the list, and campaignOccurrenceId narrows
     * what loadAllMapNodes lists.
     */
    public SelectorViewModel(String campaignOccurrenceId, String guideText) {

        this.guideText = guideText;
        this.campaignOccurrenceId = campaignOccurrenceId;
        errorTextLiveData = new MutableLiveData<>();
        selectorResultIdLiveData = new MutableLiveData<>();
        listItemsLiveData = new MutableLiveData<>();
    }

    public SelectorViewModel() {
        errorTextLiveData = new MutableLiveData<>();
        selectorResultIdLiveData = new MutableLiveData<>();
        listItemsLiveData = new MutableLiveData<>();
    }

    /**
     * A parentId that Tools.Strings.isEmpty treats as empty loads the top-level nodes instead of
     * children. The guide text is cleared, so a view bound afterwards gets an empty guide.
     */
    public void loadHierarchyChildNodes(String parentId) {
        exeggutor = Executors.newSingleThreadExecutor();

        guideText = "";

        try {
            new TaskRunner()
                    .execute(exeggutor, new LoadHierarchyNodes(parentId, selectorResultIdLiveData), new Callback<List<SelectorItem>>() {

                        @Override
                        public void onResult(List<SelectorItem> data) {
                            listItemsLiveData.postValue(data);
                        }

                        @Override
                        public void onError(Exception e) {
                            // Observers get a translated loading-error text; the exception itself
                            // only goes to the log.
                            errorTextLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                            Log.e("LoadMapsData", "onError: ", e);
                        }
                    });
        } finally {
            // shutdown lets the submitted task finish but accepts no new ones, so the worker
            // thread ends after this single load.
            exeggutor.shutdown();
        }
    }


    /**
     * Keeps the guide text given to the constructor, unlike the other two loads.
     */
    public void loadAllMapNodes() {

        exeggutor = Executors.newSingleThreadExecutor();

        try {

            new TaskRunner()
                    .execute(exeggutor, new LoadMapsForCampaignTask(campaignOccurrenceId, selectorResultIdLiveData), new Callback<List<SelectorItem>>() {

                        @Override
                        public void onResult(List<SelectorItem> data) {
                            listItemsLiveData.setValue(data);
                        }

                        @Override
                        public void onError(Exception e) {
                            errorTextLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                            Log.e("LoadMapsData", "onError: ", e);
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }


    /**
     * Clears the guide text as loadHierarchyChildNodes does, then lists every category from
     * CampaignManager.
     */
    public void loadCategoriesData() {
        guideText = "";

        exeggutor = Executors.newSingleThreadExecutor();

        try {
            new TaskRunner()
                    .execute(exeggutor, new LoadAttributesTask(selectorResultIdLiveData), new Callback<List<SelectorItem>>() {

                        @Override
                        public void onResult(List<SelectorItem> data) {
                            listItemsLiveData.setValue(data);
                        }

                        @Override
                        public void onError(Exception e) {
                            errorTextLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                            Log.e("LoadCategoriesData", "onError: ", e);
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    public String getGuideText() {
        return guideText;
    }


    /**
     * Task behind loadHierarchyChildNodes. It turns each hierarchy node into a row that publishes
     * its id and name when clicked.
     */
    private static class LoadHierarchyNodes extends CreateListItemsTask<CampaignHierarchyNodeDAE, SelectorItem> {

        private final String parentId;
        private final MutableLiveData<SelectorResult> selectorResultIdLiveData;

        public LoadHierarchyNodes(String parentId, MutableLiveData<SelectorResult> selectorResultIdLiveData) {

            this.parentId = parentId;
            this.selectorResultIdLiveData = selectorResultIdLiveData;
        }

        @Override
        protected SelectorItem getItem(CampaignHierarchyNodeDAE zone) {
            SelectorItem item = new SelectorItem(zone.getId(), zone.getName());
            // Writes through setValue, which LiveData allows only on the main thread, so this
            // click callback must run there. SelectorListView observes this LiveData to pass the
            // choice on and hide the list.
            item.setOnClick(() -> selectorResultIdLiveData.setValue(new SelectorResult(zone.getId(), zone.getName())));
            return item;
        }

        @Override
        protected List<CampaignHierarchyNodeDAE> getDataSource() {
            return !Tools.Strings.isEmpty(parentId) ?
                    CampaignManager.getHierarchyNodesForParent(parentId) :
                    CampaignManager.getTopLevelHierarchyNodes();
        }
    }

    /**
     * Task behind loadAllMapNodes. Each map node becomes a row that publishes its id and name when
     * clicked.
     */
    private static class LoadMapsForCampaignTask extends CreateListItemsTask<CampaignHierarchyNodeDAE, SelectorItem> {

        private final String campaignOccurrenceId;
        private final MutableLiveData<SelectorResult> selectorResultIdLiveData;

        public LoadMapsForCampaignTask(String campaignOccurrenceId, MutableLiveData<SelectorResult> selectorResultIdLiveData) {
            this.campaignOccurrenceId = campaignOccurrenceId;
            this.selectorResultIdLiveData = selectorResultIdLiveData;
        }

        @Override
        protected SelectorItem getItem(CampaignHierarchyNodeDAE map) {
            SelectorItem item = new SelectorItem(
                    map.getId(),
                    map.getName());

            item.setOnClick(() -> selectorResultIdLiveData.setValue(new SelectorResult(map.getId(), map.getName())));
            return item;
        }

        @Override
        protected List<CampaignHierarchyNodeDAE> getDataSource() {
            // An id that Tools.Strings.isEmpty treats as empty switches from the campaign's map
            // nodes to all map nodes.
            return !Tools.Strings.isEmpty(campaignOccurrenceId) ?
                    CampaignManager.getMapHierarchyNodesForCampaign(campaignOccurrenceId) :
                    CampaignManager.getAllMapHierarchyNodes();
        }
    }


    /**
     * Lists every campaign category as a row that publishes its id and name when clicked.
     */
    private static class LoadAttributesTask extends CreateListItemsTask<CampaignCategoryDAE, SelectorItem> {

        private final MutableLiveData<SelectorResult> selectorResultIdLiveData;

        public LoadAttributesTask(MutableLiveData<SelectorResult> selectorResultIdLiveData) {
            this.selectorResultIdLiveData = selectorResultIdLiveData;
        }

        @Override
        protected SelectorItem getItem(CampaignCategoryDAE dae) {
            SelectorItem item = new SelectorItem(dae.getId(), dae.getName());
            item.setOnClick(() -> selectorResultIdLiveData.setValue(new SelectorResult(dae.getId(), dae.getName())));
            return item;
        }

        @Override
        protected List<CampaignCategoryDAE> getDataSource() {
            return CampaignManager.getCategories();
        }
    }

    public LiveData<String> getErrorTextLiveData() {
        return errorTextLiveData;
    }

    /**
     * Emits each selection made by a row click. SelectorListView forwards every new value to its
     * listener and hides the list.
     */
    public LiveData<SelectorResult> getSelectorResultIdLiveData() {
        return selectorResultIdLiveData;
    }

    public LiveData<List<SelectorItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }
}
