/*
 * Loads the inbox and sent mail lists on background executors and holds the list state the screens
 * observe. That state covers the message to open, the item just deleted, the row whose delete
 * button is open, and a flag that asks the list to redraw. Deletion takes two steps: removeMessage
 * only marks an item and reports it. After that, undoDeleteMessage clears the mark, or
 * deleteMessagePermanently drops the item from the list and deletes the mail. The sort and filter
 * flags are read only when loadInboxMessages starts a load, so they must be set before that call.
 */
package com.nortedor.mpost.ui2.messaging.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.MailManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.messaging.listitem.MessageItem;
import com.nortedor.mpost.ui2.messaging.tools.LoadMessageItemsTask;

import java.util.List;
import java.util.concurrent.Executors;

public class MessagesViewModel extends MPostViewModel {

    public final static String TAG = "MessagesViewModel";

    /**
     * These protected LiveData objects are passed into every load task and are also used directly
     * by MessageSearchViewModel.
     */
    protected final MutableLiveData<List<MessageItem>> inboxMessagesLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<MessageItem>> sentMessagesLiveData = new MutableLiveData<>();
    protected final MutableLiveData<MessageItem> openMessageLiveData = new MutableLiveData<>();
    protected final MutableLiveData<MessageItem> itemDeletedLiveData = new MutableLiveData<>();
    /**
     * Its value means nothing by itself; observers react to each flip made by notifyList.
     */
    protected final MutableLiveData<Boolean> notifyListLiveData = new MutableLiveData<>(false);
    protected final MutableLiveData<Boolean> inboxLoadingLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> sentLoadingLiveData = new MutableLiveData<>(false);
    protected final MutableLiveData<String> openDeleteButtonIdLiveData = new MutableLiveData<>();

    /**
     * When set, the next inbox load opens the single unread message, if one exists. The flag is
     * then cleared so later loads do not reopen it.
     */
    private boolean autoSelect;
    private boolean sortNewestFirst = true;
    private boolean starredOnly = false;
    private boolean importantOnly = false;

    public MessagesViewModel() {

    }

    /**
     * The sort and filter flags are copied into the task when it is built, so setter calls made
     * later affect only the next load.
     */
    public void loadInboxMessages() {
        // Returns early while a load is in progress. The flag is set with setValue, so getValue
        // returns the new value at once.
        if (inboxLoadingLiveData.getValue()) {
            return;
        }
        inboxLoadingLiveData.setValue(true);
        if (autoSelect) {
            MailBSE unreadMessage = DOMServices.Message.getSingleUnreadMessage();
            if (unreadMessage != null) {
                MessageItem autoSelectItem = new MessageItem(unreadMessage, false, "");
                openMessageLiveData.setValue(autoSelectItem);
            }
            autoSelect = false;
        }
        // A new single-thread executor is made for each load and shut down in finally. Shutdown
        // refuses new tasks but lets work already submitted run to completion.
        exeggutor = Executors.newSingleThreadExecutor();
        try {
            TaskRunner.executeTask(exeggutor,
                    new LoadInboxMessagesTask(openMessageLiveData, itemDeletedLiveData,
                            notifyListLiveData, openDeleteButtonIdLiveData,
                            sortNewestFirst, starredOnly, importantOnly),
                    new Callback<List<MessageItem>>() {
                        @Override
                        public void onResult(List<MessageItem> result) {
                            // postValue is used because it may be called from any thread. The
                            // loading flag is lowered in onFinish, not here.
                            inboxMessagesLiveData.postValue(result);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e(TAG, "onError: ", e);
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
     * Uses the same guard, executor and callback steps as loadInboxMessages. Its separate loading
     * flag lets an inbox load and a sent load run at the same time.
     */
    public void loadSentMessages() {
        if (sentLoadingLiveData.getValue()) {
            return;
        }
        sentLoadingLiveData.setValue(true);
        exeggutor = Executors.newSingleThreadExecutor();
        try {
            TaskRunner.executeTask(exeggutor,
                    new LoadSentMessagesTask(openMessageLiveData, itemDeletedLiveData,
                            notifyListLiveData, openDeleteButtonIdLiveData),
                    new Callback<List<MessageItem>>() {
                        @Override
                        public void onResult(List<MessageItem> result) {
                            sentMessagesLiveData.postValue(result);
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                        }

                        @Override
                        public void onFinish() {
                            sentLoadingLiveData.postValue(false);
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Only the first item with a matching id is marked, and it stays in the list so
     * undoDeleteMessage can restore it. An unknown id or an unloaded list changes nothing.
     */
    public void removeMessage(String messageId) {
        List<MessageItem> messages = inboxMessagesLiveData.getValue();
        if (messages == null) {
            return;
        }
        for (MessageItem item : messages) {
            if (item.getId().equals(messageId)) {
                item.markForDelete(true);
                itemDeletedLiveData.setValue(item);
                notifyList();
                return;
            }
        }
    }

    /**
     * Clears the mark set by removeMessage and asks the list to redraw; the item keeps its place.
     */
    public void undoDeleteMessage(MessageItem item) {
        item.markForDelete(false);
        notifyList();
    }

    /**
     * Removes the item from the current list in place and deletes the mail by its id. The same
     * list is then set back so observers hear of the change.
     */
    public void deleteMessagePermanently(MessageItem item) {
        List<MessageItem> messages = inboxMessagesLiveData.getValue();
        if (messages != null) {
            messages.remove(item);
        }
        MailManager.deleteMail(MailBSE.buildFromID(item.getId()));
        inboxMessagesLiveData.setValue(messages);
    }

    /**
     * Closes the first open delete button on any row other than messageId and returns that row's
     * index for redrawing, or -1 if there is none. With rows a (open) and b, passing "b" closes a
     * and returns 0, while passing "a" returns -1.
     */
    public int closeOpenDeleteButton(String messageId) {
        List<MessageItem> messages = inboxMessagesLiveData.getValue();

        for (int index = 0; index < messages.size(); index++) {
            MessageItem item = messages.get(index);
            if (item.isOpenDeleteButton() && !item.getId().equals(messageId)) {
                item.setOpenDeleteButton(false);
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns whatever list is published now, which is null on first use. In that case a load
     * starts and the list arrives later through the LiveData; getSentMessages works the same way.
     */
    public List<MessageItem> getInboxMessages() {
        List<MessageItem> items = inboxMessagesLiveData.getValue();
        if (items == null) {
            loadInboxMessages();
        }
        return items;
    }

    public List<MessageItem> getSentMessages() {
        List<MessageItem> items = sentMessagesLiveData.getValue();
        if (items == null) {
            loadSentMessages();
        }
        return items;
    }

    /**
     * Posts the opposite of the current value so that each call produces a change observers can
     * see.
     */
    private void notifyList() {
        notifyListLiveData.postValue(!notifyListLiveData.getValue());
    }

    public boolean isSortNewestFirst() {
        return sortNewestFirst;
    }

    public boolean isStarredOnly() {
        return starredOnly;
    }

    public boolean isImportantOnly() {
        return importantOnly;
    }

    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public void setSortNewestFirst(boolean sortNewestFirst) {
        this.sortNewestFirst = sortNewestFirst;
    }

    public void setStarredOnly(boolean starredOnly) {
        this.starredOnly = starredOnly;
    }

    public void setImportantOnly(boolean importantOnly) {
        this.importantOnly = importantOnly;
    }

    public LiveData<List<MessageItem>> getInboxMessagesLiveData() {
        return inboxMessagesLiveData;
    }

    public LiveData<List<MessageItem>> getSentMessagesLiveData() {
        return sentMessagesLiveData;
    }

    public LiveData<MessageItem> getOpenMessageLiveData() {
        return openMessageLiveData;
    }

    public LiveData<MessageItem> getItemDeletedLiveData() {
        return itemDeletedLiveData;
    }

    public LiveData<Boolean> getNotifyListLiveData() {
        return notifyListLiveData;
    }

    public LiveData<Boolean> getInboxLoadingLiveData() {
        return inboxLoadingLiveData;
    }

    public LiveData<Boolean> getSentLoadingLiveData() {
        return sentLoadingLiveData;
    }

    public LiveData<String> getOpenDeleteButtonIdLiveData() {
        return openDeleteButtonIdLiveData;
    }

    /**
     * Carries the three inbox options into the query. The constructor passes false for both of the
     * last two shared arguments.
     */
    private static class LoadInboxMessagesTask extends LoadMessageItemsTask {

        private final boolean sortNewestFirst;
        private final boolean starredOnly;
        private final boolean importantOnly;

        LoadInboxMessagesTask(MutableLiveData<MessageItem> openMailLiveData,
                              MutableLiveData<MessageItem> itemDeletedLiveData,
                              MutableLiveData<Boolean> notifyListLiveData,
                              MutableLiveData<String> openDeleteButtonIdLiveData,
                              boolean sortNewestFirst, boolean starredOnly, boolean importantOnly) {
            super(openMailLiveData, itemDeletedLiveData, notifyListLiveData,
                    openDeleteButtonIdLiveData, false,
                    false);
            this.sortNewestFirst = sortNewestFirst;
            this.starredOnly = starredOnly;
            this.importantOnly = importantOnly;
        }

        @Override
        protected List<MailBSE> getDataSource() {
            return DOMServices.Message.getReceivedMessages(sortNewestFirst, starredOnly, importantOnly);
        }
    }

    /**
     * Passes true as the first of the two trailing shared arguments, where the inbox task passes
     * false. Sent mail is read with no sort or filter options.
     */
    private static class LoadSentMessagesTask extends LoadMessageItemsTask {
        LoadSentMessagesTask(MutableLiveData<MessageItem> openMailLiveData,
                             MutableLiveData<MessageItem> itemDeletedLiveData,
                             MutableLiveData<Boolean> notifyListLiveData,
                             MutableLiveData<String> openDeleteButtonIdLiveData) {
            super(openMailLiveData, itemDeletedLiveData, notifyListLiveData,
                    openDeleteButtonIdLiveData, true,
                    false);
        }

        @Override
        protected List<MailBSE> getDataSource() {
            return DOMServices.Message.getSentMessages();
        }
    }
}
