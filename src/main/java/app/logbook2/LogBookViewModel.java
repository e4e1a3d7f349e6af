/*
 * Pages logbook events from the server into a local table of numbered rows and serves them one
 * position at a time to a list. setEventTypes resets the query and empties the cached tables, then
 * fetchLogs runs a LogFetchTask on a single-thread executor. The task appends date header, entry
 * and margin rows with consecutive rowPosition values and returns the updated SearchState, which
 * the result callback copies into totalRows and hasMore. getListItem reads rows by position and
 * asks for the next page near the end. The loading flag, checked by getListItem and setEventTypes,
 * holds back new fetches and event type changes until the running fetch ends.
 */
package app.logbook2;

import app.sync.TranslationManager;
import app.sync.FileCache;
import app.sync.FormSyncHelper;
import app.sync.AppBootstrap;
import app.db.DatabaseManager;
import app.db.CursorAccessors;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.dispatch.DispatchRunnable;
import app.dispatch.ValueRunnable;
import app.ids.StringIds;
import app.listeners.AsyncViewModel;
import app.listitems.LogbookItem;
import app.listitems.MarginItem;
import app.listitems.NumberedItem;
import app.logbook.LogbookEvents;
import executor.MainThreadExecutor;
import net.valnelor.api.QualityApi;
import app.model4.LogbookDataCache;
import app.model4.LogbookEventLog;
import app.model4.LogbookGuardroom;
import app.util.SecurePrefs;
import app.util.ServiceLocator;
import app.util.StringUtils;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.remote.rest.Helper;
import com.nortedor.mpost.remote.rest.objectmodel.EventEntryRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventLogSearchResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GuardroomRSE;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import androidx.collection.LruCache;

public final class LogBookViewModel extends AsyncViewModel {
    /**
     * Observers learn of a change by this value flipping, not by what it holds: updateEmptyState
     * moves it from null to false, false to true, and true to false.
     */
    public final MutableLiveData<Boolean> emptyLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> rowCountLiveData = new MutableLiveData<>();
    /**
     * Built list items keyed by row position, at most 20 of them; emptied whenever the stored rows
     * may have moved under their positions.
     */
    public final LruCache<Integer, ListItem> itemCache = new LruCache<>(20);
    /**
     * Row positions of headers and entries marked by toggleSection; read when items are built and
     * cleared when the event types change.
     */
    public final HashSet selectedIds = new HashSet<>();
    /**
     * Count of stored rows, copied from SearchState.nextRowPosition after a fetch and zeroed by
     * resetLoading; getListItem decides on paging against it.
     */
    public int totalRows;
    /**
     * Current query; LogFetchTask updates this same instance in place and hands it back to the
     * callback.
     */
    public SearchState searchState;
    public boolean hasMore;
    /**
     * True from the start of fetchLogs until its callback or resetLoading clears it.
     */
    public boolean loading;
    /**
     * Event types requested while loading was true; only the latest request is kept, and
     * applyPendingEventTypes applies it.
     */
    public Collection<String> pendingEventTypes;

    public static final class SearchState {
        /**
         * Day key (whole UTC days since the epoch) of the last header written, null before the
         * first page, so a day that continues onto the next page gets no second header.
         */
        public Integer minDayKey;
        /**
         * Position the next inserted row takes, which is also the count of stored rows.
         */
        public int nextRowPosition;
        /**
         * Sent as LastReadDateUtc and replaced by the response's LastRowDateUtc after a page that
         * had entries.
         */
        public Date lastReadDate;
        public boolean hasMore;
        /**
         * Event type names, sent to the server as EventTypeStrs.
         */
        public final HashSet eventTypes = new HashSet<>();
        public String guardroomName;
        /**
         * rowid of the last row a page built, -1 before any; the next page uses it to find and
         * remove the trailing margin row.
         */
        public long lastRowId = -1L;
    }

    public final void setEventTypes(Collection<String> eventTypes) {
        // While a fetch is running the types are kept and applied once it ends.
        if (loading) {
            pendingEventTypes = eventTypes;
            return;
        }
        // Row positions restart at 0, so selections and cached items for the old rows no longer
        // apply.
        totalRows = 0;
        selectedIds.clear();
        itemCache.evictAll();

        SearchState searchState = this.searchState = new SearchState();
        // hasMore starts true so the first page can load.
        searchState.hasMore = true;

        searchState.eventTypes.clear();
        if (eventTypes != null) {
            searchState.eventTypes.addAll(eventTypes);
        }

        Context context = AppBootstrap.appContext;

        // Empty the tables so the new query's rows start at position 0 without mixing with the old
        // ones.
        DatabaseManager.deleteAllOf(context, LogbookDataCache.class);
        DatabaseManager.deleteAllOf(context, LogbookEventLog.class);

        fetchLogs(context);
    }
    /**
     * Starts one background page fetch for searchState. It runs only when ServiceLocator.syncInfo
     * is empty and a search state exists; otherwise it posts a message and calls resetLoading,
     * which also applies any pending event types.
     */
    public final void fetchLogs(Context applicationContext) {
        if (ServiceLocator.syncInfo.isEmpty() && searchState != null) {
            // Set before the task is handed over, so a getListItem call in the meantime does not
            // start a second fetch.
            loading = true;
            // Each fetch gets a new single-thread executor through replaceExecutor.
            ExecutorService executor = replaceExecutor(Executors.newSingleThreadExecutor());
            try {
                LogFetchTask task = new LogFetchTask(applicationContext, searchState);
                MainThreadExecutor.runCallable(executor, task, new CursorAccessors() {
                    @Override
                    public void onException(Exception e) {
                        // resetLoading zeroes totalRows, clears loading and applies pending event
                        // types before the error text is posted.
                        resetLoading();
                        Log.e("FetchLogsTask", "onError: ", e);
                        stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                    }

                    @Override
                    public void bindItem(Object data) {
                        // A null result means LogFetchTask had no guardroom id or state, or the
                        // server call failed or returned no entry list.
                        SearchState searchState = (SearchState)data;

                        if (searchState != null) {
                            LogBookViewModel.this.searchState = searchState;

                            totalRows = searchState.nextRowPosition;
                            hasMore = searchState.hasMore;

                            // Positions may now hold different rows: the previous page's margin
                            // row was deleted and its position reused, so a margin at 99 can
                            // become the next day's header.
                            itemCache.evictAll();
                            loading = false;

                            updateEmptyState();
                            // Called only after loading is false; otherwise setEventTypes would
                            // queue the types again.
                            applyPendingEventTypes();
                        }
                        else {
                            resetLoading();
                            stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                        }
                    }
                });
            }
            finally {
                // shutdown lets an already submitted task finish but accepts no more, so the
                // executor ends with this fetch.
                executor.shutdown();
            }
        }
        else {
            stringData.postValue("Not connected to server");
            resetLoading();
        }
    }

    /**
     * Returns the list item for a position, or null when no stored row has that rowPosition.
     * Cached items are reused; otherwise the row is read from the database and built by rowType: 1
     * is an entry, 0 a day header titled with the formatted date, 2 an empty margin item.
     */
    public final ListItem getListItem(int position) {
        ListItem item;

        final Context applicationContext = AppBootstrap.appContext;

        // Load the next page when the list gets close to its end
        if (hasMore && position > totalRows - 50 && !loading) {
            // With totalRows 100, any position above 50 starts a fetch when more rows exist and
            // none is running.
            fetchLogs(applicationContext);
        }

        item = itemCache.get(position);
        if (item == null) {
            LogbookEventLog row = new LogbookEventLog();
            if (row.loadFirst(DatabaseManager.getDatabase(applicationContext), "rowPosition=?", new String[] { String.valueOf(position) })) {
                if (row.rowType == 1) {
                    // An entry shows as selected when toggleSection has marked its position.
                    boolean selected = selectedIds.contains(row.rowPosition);
                    LogbookItem logbookItem =
                        new LogbookItem(row, selected, new DispatchRunnable(this, 14, row));

                    item = logbookItem;
                    itemCache.put(position, item);
                } else if (row.rowType == 0) {
                    String title = LogbookUtils.dateFormat.format(row.date);

                    int logId2 = row.rowPosition;
                    boolean selected = selectedIds.contains(logId2);

                    NumberedItem numberedItem =
                        new NumberedItem(title, logId2, selected, new ValueRunnable(this, position, 2));

                    item = numberedItem;
                    itemCache.put(position, item);
                } else if (row.rowType == 2) {
                    // Margin items are not cached, so each lookup builds a new one.
                    item = new MarginItem();
                }
            }

            if (item == null) {
                Log.e("LogBookViewModel", "getListItem: Unable to load log");
            }
        }
        return item;
    }

    /**
     * Collapses or expands the day whose header row is at headerPosition: the header and each
     * entry row up to the next non-entry row join or leave selectedIds, and the list is told to
     * redraw.
     */
    public final void toggleSection(int headerPosition) {
        // A header not yet in selectedIds means this call collapses the day.
        boolean collapse = !selectedIds.contains(headerPosition);
        if (collapse) {
            selectedIds.add(headerPosition);
        } else {
            selectedIds.remove(headerPosition);
        }
        // The header is rebuilt on its next lookup, with the new state.
        itemCache.remove(headerPosition);
        // Walks the rows after the header through getListItem, which caches the entry items it
        // builds, so the highlighted flag set here stays on them. The walk ends at the next
        // header, a margin row, a missing row or totalRows; reading positions near the end may
        // also start a page fetch.
        for (int i = headerPosition + 1; i < totalRows; ++i) {
            ListItem item = getListItem(i);
            if (!(item instanceof LogbookItem)) {
                break;
            }
            ((LogbookItem) item).highlighted = collapse;
            if (collapse) {
                selectedIds.add(i);
            } else {
                selectedIds.remove(i);
            }
        }
        // Signals observers so the list redraws with the new state.
        updateEmptyState();
    }

    public final void updateEmptyState() {
        // Flip the value to signal a change
        MutableLiveData<Boolean> liveData = this.emptyLiveData;
        Boolean current = liveData.getValue();
        liveData.postValue(current != null && !current);
    }

    /**
     * Ends a fetch that produced no rows: the list is treated as empty, observers are signalled,
     * and loading is cleared before pending event types are applied.
     */
    public final void resetLoading() {
        totalRows = 0;
        updateEmptyState();
        loading = false;
        applyPendingEventTypes();
    }

    public final void applyPendingEventTypes() {
        Collection<String> eventTypes = pendingEventTypes;
        if (eventTypes != null) {
            // Cleared before setEventTypes runs so the same types are applied only once.
            pendingEventTypes = null;
            setEventTypes(eventTypes);
        }
    }

    /**
     * Refreshes the stored guardroom list and, when one guardroom ends up selected, empties the
     * logbook tables and returns a new SearchState holding every default event type. Returns null
     * when the context is null or no guardroom is selected.
     */
    public static final class GuardroomSyncTask implements Callable {
        public final Context context;

        public GuardroomSyncTask(Context context) {
            this.context = context;
        }

        @Override
        public final Object call() {
            SearchState input = null;

            List<GuardroomRSE> guardrooms = null;
            LogbookGuardroom selectedGuardroom = null;

            Context applicationContext = context;

            if (applicationContext != null) {
                FileCache.deletePostFiles(applicationContext);

                SecurePrefs securePrefs = (SecurePrefs) FormSyncHelper.getSecureClient();
                // With HideChangeGuardroom set, the only guardroom is the one kept in secure
                // storage, and only when both its id and name are non-empty.
                if (securePrefs.loadBoolean(applicationContext, "HideChangeGuardroom", false)) {
                    String guardroomId = FormSyncHelper.getSecureValue(context, "GuardroomID");
                    String guardroomName = FormSyncHelper.getSecureValue(context, "GuardroomName");

                    GuardroomRSE guardroom = null;
                    if (!StringUtils.isEmpty(guardroomId) && !StringUtils.isEmpty(guardroomName)) {
                        guardroom = new GuardroomRSE();
                        guardroom.Id = guardroomId;
                        guardroom.Name = guardroomName;
                    }

                    // Put the data into a list
                    if (guardroom != null) {
                        guardrooms = new ArrayList<>();
                        guardrooms.add(guardroom);
                    }
                }
                else {
                    // A failed call leaves guardrooms null, so the stored list is kept as it is.
                    try {
                        // Read assigned guardrooms from server
                        guardrooms = Helper.Guardroom.buildCollection(QualityApi.callApi(applicationContext, "MobileView", "GetAssignedGuardrooms", null));
                    }
                    catch (Exception ignored) {
                        // No guardrooms on failure
                    }
                }

                if (guardrooms != null) {
                    // Delete guardrooms in database
                    DatabaseManager.deleteAllOf(applicationContext, LogbookGuardroom.class);

                    // Insert the available guardrooms
                    for (GuardroomRSE guardroom : guardrooms) {
                        LogbookGuardroom guardroom2 = new LogbookGuardroom();
                        guardroom2.guardroomId = guardroom.Id;
                        guardroom2.name = guardroom.Name;

                        try {
                            // A constraint conflict means the guardroom is stored already; the
                            // loop moves on.
                            guardroom2.insertFromContext(applicationContext);
                        }
                        catch (SQLiteConstraintException ignored) {
                            // Already stored
                        }
                    }

                    // Keeps the guardroom saved in secure storage when the table has it; otherwise
                    // takes one row from the table and saves its id. An empty table leaves
                    // selectedGuardroom null, and the method returns null.
                    String guardroomId = FormSyncHelper.getSecureValue(applicationContext, "GuardroomID");
                    selectedGuardroom = new LogbookGuardroom();
                    if (!StringUtils.isEmpty(guardroomId)) {
                        selectedGuardroom.loadByStringId(applicationContext, guardroomId);
                    }
                    if (StringUtils.isEmpty(selectedGuardroom.guardroomId)) {
                        selectedGuardroom = DatabaseManager.queryOneWith(applicationContext, LogbookGuardroom.class, null, null, null);
                        if (selectedGuardroom != null) {
                            FormSyncHelper.postToSecureService(applicationContext, "GuardroomID", selectedGuardroom.guardroomId);
                        }
                    }
                }

                if (selectedGuardroom != null) {
                    // Delete guardroom based caches
                    DatabaseManager.deleteAllOf(applicationContext, LogbookDataCache.class);
                    DatabaseManager.deleteAllOf(applicationContext, LogbookEventLog.class);

                    // VACUUM rebuilds the database file after the large deletes to give back the
                    // freed space.
                    DatabaseManager.getDatabase(applicationContext).execSQL("VACUUM");

                    SearchState searchState = new SearchState();

                    List defaultEvents = Arrays.asList(LogbookEvents.eventNames);
                    searchState.eventTypes.clear();
                    if (defaultEvents != null) {
                        searchState.eventTypes.addAll(defaultEvents);
                    }

                    searchState.hasMore = true;
                    input = searchState;
                }
            }

            return input;
        }
    }

    /**
     * Fetches one page of up to 100 entries for the guardroom saved in secure storage and appends
     * them as rows from state.nextRowPosition on. Returns the updated state, or null when there is
     * no guardroom id or state, the call fails, or the response has no entry list.
     */
    public static final class LogFetchTask implements Callable {
        public final Context context;
        public final SearchState state;

        public LogFetchTask(Context context, SearchState state) {
            this.state = state;
            this.context = context;
        }

        @Override
        public final Object call() {
            LogbookEventLog newLog = null;
            Object output = null;

            SearchState state = this.state;
            Context applicationContext = this.context;

            String guardroomId = FormSyncHelper.getSecureValue(applicationContext, "GuardroomID");

            // Load guardroom
            LogbookGuardroom guardroom = new LogbookGuardroom();
            guardroom.loadByStringId(applicationContext, guardroomId);

            if (!StringUtils.isEmpty(guardroomId) && state != null) {
                DateFormat eventDayFormat = LogbookUtils.dateFormat;
                // guardroomName comes from the table row loaded for that id.
                state.guardroomName = guardroom.name;

                // Fetch only new data from server
                Date lastReadDate = state.lastReadDate;

                // Read data from server
                HashSet<String> eventTypeStrs = state.eventTypes;
                HashMap<String, Object> params = new HashMap<>();
                params.put("GuardroomId", guardroomId);
                params.put("MaxDate", null);
                params.put("MinDate", null);
                params.put("LastReadDateUtc", lastReadDate);
                params.put("RowCount", 100);

                JSONArray eventTypeStrsArray = null;
                if (eventTypeStrs != null) {
                    // Event types are sent as a JSON array of their names.
                    eventTypeStrsArray = new JSONArray();
                    for (String eventTypeStr : eventTypeStrs) {
                        eventTypeStrsArray.put(eventTypeStr);
                    }
                }
                params.put("EventTypeStrs", eventTypeStrsArray);

                EventLogSearchResponseRSE eventLog;
                try {
                    // Any exception from the call or from building the response becomes a null
                    // result.
                    eventLog = Helper.SearchResponse.build(QualityApi.callApi(applicationContext, "Logbook", "EventLogSearch", params));
                }
                catch (Exception ignored) {
                    eventLog = null;
                }

                // Insert it into the database
                List<EventEntryRSE> eventLog2 = (eventLog != null) ? eventLog.Entries : null;
                if (eventLog2 != null) {
                    state.hasMore = eventLog.HasMoreRow;

                    // oldNumRows counts stored rows and is the position given to the next row; it
                    // grows only when an insert succeeds.
                    int oldNumRows = state.nextRowPosition;

                    // Create minimum day key (many records will be on the same day)
                    int currentDayKey = state.minDayKey != null ? state.minDayKey.intValue() : Integer.MIN_VALUE;

                    // Remove the margin row left at the end of the previous page
                    LogbookEventLog lastRow = new LogbookEventLog();
                    // Example: the previous page stored rows 0 to 98 and a margin at 99, with
                    // nextRowPosition 100. The margin is deleted, oldNumRows drops to 99, and the
                    // first new row takes position 99. If lastRowId points at an entry, nothing is
                    // removed.
                    if (lastRow.loadFirst(DatabaseManager.getDatabase(applicationContext), "rowid=?", new String[] { String.valueOf(state.lastRowId) })
                            && lastRow.rowType == 2) {
                        lastRow.deleteFromContext(applicationContext);
                        oldNumRows--;
                    }

                    int newRows = eventLog2.size();
                    for (int i = 0; i < newRows; ++i) {
                        EventEntryRSE entry = eventLog2.get(i);

                        // Insert date separator for each day

                        Date date = entry.Date;

                        long time = date.getTime();

                        // Whole days since the epoch in UTC: a date at 172,800,000 ms gives day
                        // key 2.
                        int dayKey = (int) (time / 86400000L);
                        String dayLogId = String.valueOf(dayKey);
                        // A header row is written whenever an entry's day differs from the
                        // previous entry's day, or from minDayKey for the first entry.
                        if (currentDayKey != dayKey) {
                            LogbookEventLog dateRow = new LogbookEventLog();
                            dateRow.logId = dayLogId;
                            dateRow.rowType = 0;
                            dateRow.rowPosition = oldNumRows;
                            // The header date is midnight UTC of that day, the key times
                            // 86,400,000 ms.
                            dateRow.date = new Date(((long)dayKey) * (24 * 3600 * 1000));

                            // When the header already exists the insert fails and the count stays,
                            // but the day is still treated as having its header.
                            try {
                                dateRow.insertFromContext(applicationContext);

                                // Update total number of rows
                                oldNumRows += 1;
                            }
                            catch (SQLiteConstraintException ignored) {
                                // Already stored
                            }

                            // Update the date
                            currentDayKey = dayKey;
                        }

                        // Entry rows take the position after any header just written.
                        newLog = new LogbookEventLog();
                        newLog.rowType = 1;
                        newLog.rowPosition = oldNumRows;

                        newLog.logId = entry.Id;
                        newLog.eventType = entry.Type;
                        newLog.priority = entry.Priority;
                        newLog.date = entry.Date;
                        newLog.username = entry.Username;
                        newLog.description = entry.Description;

                        try {
                            newLog.insertFromContext(applicationContext);
                            oldNumRows += 1;
                        }
                        catch (SQLiteConstraintException ignored) {
                            // Already stored
                        }
                    }

                    // Save the last day key
                    state.minDayKey = currentDayKey;

                    // Record some margin below the last entry if data isn't loaded into bottom
                    if (eventLog.HasMoreRow) {
                        // When more rows exist, a margin row dated the UTC day before the last one
                        // ends the list; the next page deletes it through lastRowId.
                        LogbookEventLog newItem5 = new LogbookEventLog();
                        newLog = newItem5;
                        newItem5.logId = String.valueOf(currentDayKey - 1);
                        newItem5.rowType = 2;

                        newItem5.rowPosition = oldNumRows;
                        // currentDayKey - 1 is multiplied by a long, so the millisecond value is
                        // computed in long.
                        long time = (currentDayKey - 1) * (24L * 3600L * 1000L);
                        newItem5.date = new Date(time);

                        // Update total number of rows
                        try {
                            newItem5.insertFromContext(applicationContext);
                            oldNumRows += 1;
                        }
                        catch (SQLiteConstraintException ignored) {
                            // Already stored
                        }
                    }

                    // Record newly added row
                    if (newLog != null) {
                        // newLog is the margin row when one was written, otherwise the last entry;
                        // if the page built no row, lastRowId keeps its old value.
                        state.lastRowId = newLog.rowId;
                    }

                    // Store updated row count and last read date
                    state.nextRowPosition = oldNumRows;

                    // A page without entries leaves lastReadDate as it was.
                    if (newRows > 0) {
                        state.lastReadDate = eventLog.LastRowDateUtc;
                    }
                    output = state;
                }
            }
            return output;
        }
    }
}
