/*
 * Runs a text search over messages on a background executor. The matches are published through the
 * inbox list LiveData inherited from MessagesViewModel, so screens built for the inbox list can
 * show search results. The loading flag is raised before each search and lowered from the
 * callbacks.
 */
package com.nortedor.mpost.ui2.messaging.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.messaging.listitem.MessageItem;
import com.nortedor.mpost.ui2.messaging.tools.LoadMessageItemsTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MessageSearchViewModel extends MessagesViewModel {

    public MessageSearchViewModel() {
        inboxLoadingLiveData.setValue(false);
        notifyListLiveData.setValue(false);
    }

    /**
     * A null or blank filter publishes an empty list at once and starts no search. Unlike the base
     * inbox load, this method does not check the loading flag, so each call starts a new search.
     */
    public void filterList(String filter) {
        if (filter == null || filter.trim().isEmpty()) {
            inboxMessagesLiveData.setValue(new ArrayList<>(0));
            return;
        }
        try {
            inboxLoadingLiveData.setValue(true);
            exeggutor = Executors.newSingleThreadExecutor();
            TaskRunner.executeTask(exeggutor,
                    new LoadSearchResultsMessagesTask(openMessageLiveData, itemDeletedLiveData,
                            notifyListLiveData, openDeleteButtonIdLiveData, filter),
                    new Callback<List<MessageItem>>() {
                        @Override
                        public void onResult(List<MessageItem> result) {
                            // Results and the loading flag are both sent with postValue, which may
                            // be called from any thread.
                            inboxMessagesLiveData.postValue(result);
                            inboxLoadingLiveData.postValue(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                        }

                        @Override
                        public void onFinish() {
                            inboxLoadingLiveData.postValue(false);
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Publishes the first result as the message to open; nothing happens while the list is empty
     * or not yet loaded.
     */
    public void openFirstMessage() {
        List<MessageItem> items = inboxMessagesLiveData.getValue();
        if (items != null && !items.isEmpty()) {
            openMessageLiveData.setValue(items.get(0));
        }
    }

    /**
     * Reuses the shared item loading with a search query as its data source. The constructor
     * passes false then true as the last two shared arguments, where the inbox task passes false
     * for both.
     */
    private static class LoadSearchResultsMessagesTask extends LoadMessageItemsTask {

        String filter;

        LoadSearchResultsMessagesTask(MutableLiveData<MessageItem> openMailLiveData,
                                      MutableLiveData<MessageItem> itemDeletedLiveData,
                                      MutableLiveData<Boolean> notifyListLiveData,
                                      MutableLiveData<String> openDeleteButtonIdLiveData,
                                      String filter) {
            super(openMailLiveData, itemDeletedLiveData, notifyListLiveData,
                    openDeleteButtonIdLiveData, false,
                    true);
            this.filter = filter;
        }

        @Override
        protected List<MailBSE> getDataSource() {
            return DOMServices.Message.getFilteredMessages(filter);
        }
    }
}
