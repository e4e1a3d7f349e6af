/*
 * Loads the inbox and sent lists for the messaging screens and handles deletion. loadInbox and
 * loadSent each run a task on a new single-thread executor. The task's loadItems reads Mail rows
 * into MailFolder entries, and a CursorAccessors callback posts the list and clears the matching
 * busy flag. The current item, selected item, filterToggle and searchQuery LiveData are handed to
 * every task. deleteItem removes a message from the shown list, marks it deleted locally and
 * queues the same change for upload.
 */
package app.messages;

import app.bus.MPostHelper;

import app.chat.ui.ChatItemFactory;

import app.db.CursorAccessors;
import app.db.DatabaseManager;

import executor.MainThreadExecutor;

import app.listeners.AsyncViewModel;

import com.nortedor.mpost.queued.action.MarkMailAsDeletedQAE;

import app.model4.Mail;

import app.model2.MailFolder;

import app.sync.AppBootstrap;
import app.sync.SessionManager;

import ui.list.MessageItem;

import app.util.StringUtils;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class MessagesViewModel extends AsyncViewModel {

    public final MutableLiveData<List<MessageItem>> inboxItems = new MutableLiveData<>();
    public final MutableLiveData<List<MessageItem>> sentItems = new MutableLiveData<>();

    public final MutableLiveData<MessageItem> currentItem = new MutableLiveData<>();
    public final MutableLiveData<MessageItem> selectedItemChanged = new MutableLiveData<>();
    public final MutableLiveData<Boolean> filterToggle = new MutableLiveData<>(false);

    /**
     * Guards against overlapping inbox loads; MailSearchViewModel also uses it for searches.
     */
    public final MutableLiveData<Boolean> isBusy = new MutableLiveData<>(false);
    public final MutableLiveData<Boolean> isSentLoading = new MutableLiveData<>(false);

    public final MutableLiveData<String> searchQuery = new MutableLiveData<>();


    /**
     * These three are read when loadInbox builds its task, so changes take effect on the next
     * load.
     */
    public boolean sortDescending = true;
    public boolean filterStarred = false;
    public boolean filterImportant = false;
    /**
     * When set, the next loadInbox preselects a message and then clears the flag, so the
     * preselection happens once.
     */
    public boolean selectOnLoad;

    public final void loadInbox() {
        // Returns at once while an inbox load is already running.
        if (isBusy.getValue()) return;
        isBusy.setValue(true);
        if (selectOnLoad) {
            // Preselect the message only when exactly one unread message exists
            ArrayList unread = MPostHelper.getUnreadMessages();
            // For example, two unread messages leave currentItem unchanged, while a single unread
            // message becomes the current item.
            MailFolder firstUnread = unread.size() == 1 ? (MailFolder) unread.get(0) : null;
            if (firstUnread != null) {
                currentItem.setValue(new MessageItem(firstUnread, false, ""));
            }
            selectOnLoad = false;
        }
        this.executor = Executors.newSingleThreadExecutor();
        try {
            MainThreadExecutor.runCallable(this.executor, new InboxTask(this.currentItem, this.selectedItemChanged, this.filterToggle, this.searchQuery, this.sortDescending, this.filterStarred, this.filterImportant), new CursorAccessors() {

                @Override
                public final void bindItem(Object item) {
                    MessagesViewModel.this.inboxItems.postValue((List<MessageItem>) item);
                }

                @Override
                public final void onComplete() {
                    MessagesViewModel.this.isBusy.postValue(false);
                }

                @Override
                public final void onException(Exception err) {
                    Log.e("MessagesViewModel", "onError: ", err);
                }
            });
        } finally {
            this.executor.shutdown();
        }
    }

    public final void loadSent() {
        // Uses its own flag, so inbox and sent loads can run at the same time; errors from this
        // load are dropped without logging.
        if (this.isSentLoading.getValue()) return;
        this.isSentLoading.setValue(true);

        this.executor = Executors.newSingleThreadExecutor();
        try {
            MainThreadExecutor.runCallable(this.executor, new SentTask(currentItem, selectedItemChanged, filterToggle, searchQuery, true, false), new CursorAccessors() {
                @Override
                public final void onComplete() {
                    MessagesViewModel.this.isSentLoading.postValue(false);
                }

                @Override
                public final void bindItem(Object item) {
                    MessagesViewModel.this.sentItems.postValue((List<MessageItem>) item);
                }

                @Override
                public final void onException(Exception err) {
                }
            });
        } finally {
            this.executor.shutdown();
        }
    }

    public final void selectItem(String itemId) {
        List<MessageItem> items = this.inboxItems.getValue();
        if (items == null) return;
        for (MessageItem item : items) {
            // Items are matched by comparing their subject field to the given id, and only the
            // first match is selected. Flipping filterToggle gives list observers a new value to
            // redraw on.
            if (item.subject.equals(itemId)) {
                item.selected = true;
                this.selectedItemChanged.setValue(item);
                this.filterToggle.postValue(!this.filterToggle.getValue());
                break;
            }
        }
    }

    public final void deleteItem(MessageItem item) {
        List<MessageItem> currentItems = this.inboxItems.getValue();
        if (currentItems != null) {
            // Removes by equality; an item that is not in the list leaves it unchanged.
            currentItems.remove(item);
        }

        // The item's subject field is used as the id to open the stored mail. The local row and
        // the queued upload are touched only when the mail exists, is not already deleted and has
        // a server id.
        MailFolder mailItem = MailFolder.open(item.subject);
        if (mailItem != null && !mailItem.source.deleted) {
            String serverId = mailItem.source.id;
            if (!StringUtils.isEmpty(serverId)) {
                Context ctx = AppBootstrap.appContext;
                Mail mail = new Mail();
                if (mail.loadByStringId(ctx, mailItem.source.id)) {
                    mail.deleted = true;
                    mail.updateFromContext(ctx);
                }
                String folderId = SessionManager.getUserId();
                // The upload carries the current date as an int and is queued only when a user id
                // is known, even if the local row failed to load.
                if (!StringUtils.isEmpty(folderId)) {
                    Date date = StringUtils.currentDate(ctx);
                    MarkMailAsDeletedQAE action = new MarkMailAsDeletedQAE(0);
                    action.mailId = serverId;
                    action.userId = folderId;
                    action.timestamp = StringUtils.dateToInt(date);
                    MPostHelper.requestUpload(action);
                }
            }
        }

        // Setting the same list again notifies observers of the removal made above; a null list is
        // posted back as null.
        this.inboxItems.setValue(currentItems);
    }

    public static final class InboxTask extends ChatItemFactory {
        public final boolean descending;
        public final boolean starred;
        public final boolean important;

        public InboxTask(MutableLiveData<MessageItem> itemSink, MutableLiveData<MessageItem> selectedSink, MutableLiveData<Boolean> toggleSink, MutableLiveData<String> querySink, boolean descending, boolean starred, boolean important) {
            super(itemSink, selectedSink, toggleSink, querySink, false, false);
            this.descending = descending;
            this.starred = starred;
            this.important = important;
        }

        @Override
        public final ArrayList loadItems() {
            ArrayList list = new ArrayList<>();
            Context ctx = AppBootstrap.appContext;
            // For example, starred on and important off gives "Received=1 AND Deleted=0 AND
            // Starred=1 ", ordered by "CreateDate DESC" when descending is set.
            String sql = "Received=1 AND Deleted=0" +
                    (this.starred ? " AND Starred=1 " : "") +
                    (this.important ? " AND Important=1 " : "");
            List<Mail> all = DatabaseManager.queryAllWith(ctx, Mail.class, sql, null, "CreateDate " + (this.descending ? "DESC" : "ASC"));
            for (Mail next : all) {
                list.add(new MailFolder(next));
            }
            return list;
        }
    }

    public static final class SentTask extends ChatItemFactory {


        public SentTask(MutableLiveData<MessageItem> itemSink, MutableLiveData<MessageItem> changedSink, MutableLiveData<Boolean> toggleSink, MutableLiveData<String> querySink, boolean selectedOnly, boolean limitResults) {
            super(itemSink, changedSink, toggleSink, querySink, selectedOnly, limitResults);
        }

        @Override
        public final ArrayList loadItems() {
            ArrayList list = new ArrayList<>();
            String userId = SessionManager.getUserId();
            // Without a user id the sent list is empty; otherwise it holds every mail created by
            // that user, newest first.
            if (!StringUtils.isEmpty(userId)) {
                Context ctx = AppBootstrap.appContext;
                List<Mail> all = DatabaseManager.queryAllWith(ctx, Mail.class, "FK_CreatorMailUser=?", new String[]{userId}, "CreateDate DESC");
                for (Mail next : all) {
                    list.add(new MailFolder(next));
                }
            }
            return list;
        }
    }
}
