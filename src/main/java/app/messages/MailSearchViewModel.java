/*
 * Searches stored mail for free text. search starts a MailSearchTask on a fresh single-thread
 * executor, and the task's loadItems runs one SQL query that matches the text against the subject,
 * the body and the names of the creator and the recipients. Results are posted to the inboxItems
 * LiveData inherited from MessagesViewModel, and isBusy is raised while the search runs.
 */
package app.messages;

import app.chat.ui.ChatItemFactory;

import app.db.CursorAccessors;
import app.db.DatabaseManager;

import executor.MainThreadExecutor;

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
import java.util.List;
import java.util.concurrent.Executors;

public final class MailSearchViewModel extends MessagesViewModel {

    public MailSearchViewModel() {
        // Sets both flags so that later unboxing of isBusy and filterToggle finds a value.
        this.isBusy.setValue(false);
        this.filterToggle.setValue(false);
    }


    /**
     * Blank text clears the list and runs no search.
     */
    public final void search(String text) {
        if (text == null || text.trim().isEmpty()) {
            this.inboxItems.setValue(new ArrayList<>(0));
            return;
        }

        try {
            this.isBusy.setValue(true);
            // Creates a new executor for each search. Shutting it down in finally stops it taking
            // new work but does not cancel a task already submitted.
            this.executor = Executors.newSingleThreadExecutor();
            MailSearchTask task = new MailSearchTask(this.currentItem, this.selectedItemChanged, this.filterToggle, this.searchQuery, false, true);
            task.query = text;
            MainThreadExecutor.runCallable(this.executor, task, new CursorAccessors() {
                @Override
                public final void onComplete() {
                    isBusy.postValue(false);
                }

                @Override
                public final void bindItem(Object item) {
                    // The result is posted with postValue, and isBusy is cleared here as well as
                    // in onComplete.
                    MailSearchViewModel.this.inboxItems.postValue((List<MessageItem>) item);
                    MailSearchViewModel.this.isBusy.postValue(false);
                }

                // Search errors are logged here; onComplete clears the busy flag.
                @Override
                public final void onException(Exception err) {
                    Log.e("MailSearchViewModel", "Mail search failed", err);
                }
            });
        } finally {
            this.executor.shutdown();
        }
    }

    public static final class MailSearchTask extends ChatItemFactory {

        public String query;

        public MailSearchTask(MutableLiveData<MessageItem> itemSink, MutableLiveData<MessageItem> changedSink, MutableLiveData<Boolean> toggleSink, MutableLiveData<String> querySink, boolean selectedOnly, boolean limitResults) {
            super(itemSink, changedSink, toggleSink, querySink, selectedOnly, limitResults);
        }

        @Override
        public final ArrayList loadItems() {
            ArrayList list = new ArrayList<>();

            if (this.query != null && !this.query.isEmpty()) {
                Context ctx = AppBootstrap.appContext;
                // Trims the text and collapses runs of spaces into one, so "  red   car " becomes
                // "red car" before it is prepared for matching.
                String trimmedQuery = this.query.trim().replaceAll(" +", " ");
                String escaped = StringUtils.prepareSearchText(trimmedQuery);
                // Wrapping the text in asterisks lets GLOB match it anywhere in a column. GLOB is
                // case-sensitive in SQLite, so every column below is passed through lower().
                String pattern = "*" + escaped + "*";
                String userId = SessionManager.getUserId();
                // A missing user id is bound as an empty string so the bindings array holds no
                // null.
                if (userId == null) userId = "";
                // DISTINCT removes the duplicate rows produced by joining one mail to each of its
                // recipients. A row matches when the mail is received and not deleted, or was
                // created by the current user. It must also contain the pattern in its subject or
                // body, in the creator's first, last or full name, or in any recipient's.
                String sql =
                        "SELECT DISTINCT m.*\n" +
                                "FROM Mail m\n" +
                                "INNER JOIN MailUser mu ON m.FK_CreatorMailUser = mu.Id\n" +
                                "INNER JOIN CompanyUser mcu ON mu.Id = mcu.Id\n" +
                                "INNER JOIN MailRecipient mr ON m.Id = mr.FK_Mail\n" +
                                "INNER JOIN MailUser mru ON mru.Id = mr.FK_MailUser\n" +
                                "INNER JOIN CompanyUser mrcu ON mru.Id = mrcu.Id\n" +
                                "WHERE " +
                                "((m.Received=1 AND m.Deleted=0) OR m.FK_CreatorMailUser=?)" +
                                " AND ((" +
                                "lower(m.Subject) GLOB ? OR " +
                                "lower(m.Body) GLOB ?" +
                                ")\n" +

                                "OR (" +

                                "lower(mcu.Firstname) GLOB ? OR " +
                                "lower(mcu.Lastname) GLOB ? OR " +
                                "lower(mcu.Firstname) || ' ' || lower(mcu.Lastname) GLOB ?" +

                                ")\n" +

                                "OR (" +

                                "lower(mrcu.Firstname) GLOB ? OR " +
                                "lower(mrcu.Lastname) GLOB ? OR " +
                                "lower(mrcu.Firstname) || ' ' || lower(mrcu.Lastname) GLOB ?" +

                                "))\n";
                // The order must follow the placeholders: user id first, then the same pattern for
                // each of the eight GLOB comparisons.
                final String[] bindings = new String[]{
                        userId,
                        pattern,
                        pattern,
                        pattern,
                        pattern,
                        pattern,
                        pattern,
                        pattern,
                        pattern};
                List<Mail> all = DatabaseManager.queryListRaw(ctx, Mail.class, sql, bindings);
                for (Mail next : all) {
                    list.add(new MailFolder(next));
                }
            }

            return list;
        }
    }
}
