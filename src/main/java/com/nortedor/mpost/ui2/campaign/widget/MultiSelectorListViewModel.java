/*
 * Loads campaign attributes in the background and turns them into checkable MultiSelectorItem
 * rows. The list or an error text is published through LiveData for MultiSelectorView to observe.
 * loadAttributes starts the work, getResults reads the checked and enabled items from the last
 * published list, and clear empties that list. Attributes whose id is in the default list are
 * shown checked but disabled, which also keeps them out of getResults.
 */
package com.nortedor.mpost.ui2.campaign.widget;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.CampaignAttributeDAE;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.listitem.MultiSelectorItem;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.listitem.listitemadapter.CreateListItemsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultiSelectorListViewModel {

    public static final String TYPE_ATTRIBUTES = "type_attributes";

    private final MutableLiveData<List<MultiSelectorItem>> selectorItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> errorTextLiveData = new MutableLiveData<>();
    /**
     * Replaced on each loadAttributes call. It is shut down in that call's finally block and again
     * by clear.
     */
    private ExecutorService exeggutor;

    /**
     * Uses setValue, so it must be called on the main thread. The empty list reaches observers
     * such as MultiSelectorView, which then shows its empty-list text.
     */
    public void clear() {
        selectorItemsLiveData.setValue(new ArrayList<>(0));
        exeggutor.shutdown();
    }

    /**
     * selectedIds must not be null, because getItem calls contains on it. defaultIds may be null,
     * in which case no item is locked.
     */
    public void loadAttributes(List<String> selectedIds, List<String> defaultIds) {

        try {
            exeggutor = Executors.newSingleThreadExecutor();

            new TaskRunner().execute(exeggutor, new LoadAttributesListItems(selectedIds, defaultIds), new Callback<List<MultiSelectorItem>>() {

                @Override
                public void onResult(List<MultiSelectorItem> data) {
                    selectorItemsLiveData.postValue(data);
                }

                @Override
                public void onError(Exception e) {
                    // Observers get a translated loading-error text; the exception itself only
                    // goes to the log.
                    errorTextLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    Log.e("MultiSelectorItemsTask", "onError: ", e);
                }
            });
        } finally {
            // shutdown lets a task already submitted to the executor finish but accepts no new
            // ones, so the load still completes and the worker thread ends afterwards.
            exeggutor.shutdown();
        }
    }


    /**
     * Keeps only items that are both checked and enabled. Example: a (checked, enabled), b
     * (checked, disabled) and c (unchecked) give a single result, for a. If nothing has been
     * published yet, the result is an empty list.
     */
    public List<SelectorResult> getResults() {
        List<MultiSelectorItem> items = selectorItemsLiveData.getValue();
        List<SelectorResult> result = new ArrayList<>();

        if (items != null) {
            for (MultiSelectorItem item : items) {
                if (item.isSelected() && item.isEnabled()) {
                    result.add(new SelectorResult(item.getId(), item.getName()));
                }
            }
        }
        return result;
    }


    public LiveData<List<MultiSelectorItem>> getSelectorItemsLiveData() {
        return selectorItemsLiveData;
    }

    public LiveData<String> getErrorTextLiveData() {
        return errorTextLiveData;
    }

    private static class LoadAttributesListItems extends CreateListItemsTask<CampaignAttributeDAE, MultiSelectorItem> {

        private final List<String> selectedAttributeIds;
        private final List<String> categoryAttributeIds;

        public LoadAttributesListItems(List<String> selectedAttributeIds, List<String> categoryAttributeIds) {
            this.selectedAttributeIds = selectedAttributeIds;
            this.categoryAttributeIds = categoryAttributeIds;
        }

        @Override
        protected MultiSelectorItem getItem(CampaignAttributeDAE attr) {
            return new MultiSelectorItem(
                    attr.getId(),
                    attr.getName(),
                    selectedAttributeIds.contains(attr.getId()) || (categoryAttributeIds != null && categoryAttributeIds.contains(attr.getId())),
                    categoryAttributeIds == null || !categoryAttributeIds.contains(attr.getId()));
        }

        @Override
        protected List<CampaignAttributeDAE> getDataSource() {
            return CampaignManager.getAttributes();
        }
    }
}
