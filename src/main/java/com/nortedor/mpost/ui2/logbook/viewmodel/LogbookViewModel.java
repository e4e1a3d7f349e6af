/*
 * Backs a paged, collapsible logbook list whose rows are stored in a local database table and read
 * back one position at a time. initializeLogbook runs InitializeLogbookTask to choose a guardroom
 * and wipe cached rows. fetchLogData then runs FetchLogsTask, which asks the server for the next
 * page and inserts day headers (row type 0), log entries (type 1) and a trailing padding row (type
 * 2) at consecutive row positions. getListItem turns a position into a list item, keeps recent
 * items in a 20-entry cache and starts the next page as the list nears its end. isLoading
 * serialises loads, criteria changed during a load wait in pendingEventTypes, and each finished
 * load flips notifyLogsChangedLiveData so the view refreshes.
 */
package com.nortedor.mpost.ui2.logbook.viewmodel;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import androidx.collection.LruCache;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.business.LogbookPreferenceManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.LogbookDataCacheDAE;
import com.nortedor.mpost.dataaccess.dom.LogbookEventLogDAE;
import com.nortedor.mpost.dataaccess.dom.LogbookGuardroomDAE;
import com.nortedor.mpost.remote.rest.Server;
import com.nortedor.mpost.remote.rest.objectmodel.EventEntryRSE;
import com.nortedor.mpost.remote.rest.objectmodel.EventLogSearchResponseRSE;
import com.nortedor.mpost.remote.rest.objectmodel.GuardroomRSE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.logbook.constants.EventType;
import com.nortedor.mpost.ui2.logbook.listitem.CardPaddingItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookLogItem;
import com.nortedor.mpost.ui2.logbook.listitem.LogbookSectionHeaderItem;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogbookViewModel extends MPostViewModel {
    private final static String TAG = "LogBookViewModel";
    /**
     * Its value is flipped on each refresh so observers see a change; the boolean itself carries
     * no meaning.
     */
    private final MutableLiveData<Boolean> notifyLogsChangedLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> selectedLogIdLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> sectionPositionLiveData = new MutableLiveData<>();
    /**
     * Paging state shared with the background tasks. It is null until initialization succeeds and
     * is replaced by the object each fetch returns.
     */
    private LogbookSearch logSearch;
    /**
     * True while a fetch or initialization runs. It stops getListItem from starting another fetch
     * and makes applyCriteria defer its criteria.
     */
    private boolean isLoading;
    /**
     * Number of rows stored so far, which is also the next free row position and the number of
     * rows the list shows.
     */
    private int insertedRowCount;
    private boolean hasMoreRow;
    private Collection<String> pendingEventTypes;
    /**
     * Holds built items by row position, so collapse state and click handlers survive rebinding;
     * it is cleared whenever rows are rewritten.
     */
    private final LruCache<Integer, ListItem> listItemCache = new LruCache<>(20);
    /**
     * Row positions of collapsed headers and hidden log rows, kept outside the cache so that items
     * rebuilt after eviction get their hidden state back.
     */
    private final Set<Integer> hiddenItems = new HashSet<>();

    /**
     * Removes work files and both cached row tables, then vacuums the database. In-memory counters
     * and the item cache are left as they are.
     */
    public void clearLogbookDatabase() {
        Context appContext = getApplicationContext();
        LogbookManager.cleanWorkDirectory(appContext);
        DataContext.deleteTable(appContext, LogbookDataCacheDAE.class);
        DataContext.deleteTable(appContext, LogbookEventLogDAE.class);
        DataContext.Vacuum(appContext);
    }

    /**
     * Resets the counters and marks a load as running. On success it keeps the new search and
     * fetches the first page; without a connection it posts a message and resets, which also
     * applies any queued criteria.
     */
    public void initializeLogbook() {
        final Context context = getApplicationContext();
        LogbookManager.setupLogbook(context);

        if (isConnected()) {
            insertedRowCount = 0;
            hiddenItems.clear();
            // Set before the task starts, so applyCriteria calls made in the meantime are queued
            // instead of wiping the tables the task is filling.
            isLoading = true;
            final ExecutorService es = getViewModelExecutorService(Executors.newSingleThreadExecutor());
            TaskRunner.executeTask(es, new InitializeLogbookTask(context), new Callback<LogbookSearch>() {
                @Override
                public void onResult(LogbookSearch result) {
                    if (result != null) {
                        logSearch = result;
                        fetchLogData(context);
                    } else {
                        resetData();
                        errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    }
                }

                @Override
                public void onError(Exception e) {
                    errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    Log.e("InitializeLogbookTask", "onError: ", e);
                    resetData();
                    es.shutdown();
                }
            });
        } else {
            //If logbook is initialized without internet connection eye candy must tell we are not connected
            this.errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_not_connected));
            resetData();
        }
    }

    /**
     * Reapplies the current event types, or all types before any search exists. This wipes the
     * rows and fetches again from the first page.
     */
    public void reloadLogs() {
        applyCriteria(logSearch != null ? logSearch.getEventTypes() : Arrays.asList(EventType.ALL));
    }

    public void applyCriteria(Collection<String> eventTypes) {
        // While a load is running the criteria are kept and applied once it finishes.
        if (isLoading) {
            pendingEventTypes = eventTypes;
            return;
        }
        // A new search restarts row positions at 0, so hidden positions and cached items from the
        // old list no longer apply.
        insertedRowCount = 0;
        hiddenItems.clear();
        listItemCache.evictAll();

        logSearch = new LogbookSearch();
        logSearch.setUseDate(false);
        logSearch.setHasMoreRow(true);
        logSearch.setEventTypes(eventTypes);
        Context context = getApplicationContext();

        // The old rows are deleted before fetching because the new page reuses row positions from
        // 0.
        DataContext.deleteTable(context, LogbookDataCacheDAE.class);
        DataContext.deleteTable(context, LogbookEventLogDAE.class);
        fetchLogData(context);
    }

    /**
     * Flips a section header between collapsed and expanded and gives the same hidden state to
     * each log row after it, up to the next header. It updates hiddenItems and the cache, then
     * asks the view to refresh. sectionHeaderRow must be a header position, because any other item
     * fails the cast.
     */
    public void toggleSection(int sectionHeaderRow) {
        LogbookSectionHeaderItem sectionItem = (LogbookSectionHeaderItem) listItemCache.get(sectionHeaderRow);
        if (sectionItem == null) sectionItem = (LogbookSectionHeaderItem) getListItem(sectionHeaderRow);

        boolean isCollapsed = !sectionItem.isSectionCollapsed();

        sectionItem.setSectionCollapsed(isCollapsed);
        listItemCache.put(sectionHeaderRow, sectionItem);

        if (isCollapsed) {
            hiddenItems.add(sectionItem.getRowPosition());
        } else {
            hiddenItems.remove(sectionItem.getRowPosition());
        }

        //Go through log items and hide them
        for (int i = sectionHeaderRow + 1; i < getInsertedRowCount(); ++i) {
            ListItem listItem = listItemCache.get(i);
            if (listItem == null) listItem = getListItem(i);

            //Operate when log item found for section
            if (listItem instanceof LogbookLogItem) {
                LogbookLogItem logItem = (LogbookLogItem) listItem;
                logItem.setHidden(isCollapsed);
                if (isCollapsed) {
                    hiddenItems.add(logItem.getRowPosition());
                } else hiddenItems.remove(logItem.getRowPosition());
                listItemCache.put(i, logItem);
            }
            //If a section header found end the operation as correct.
            //If any other item found log it as error and check next item
            else if (listItem instanceof LogbookSectionHeaderItem) {
                break;
            } else {
                Log.e(TAG, "toggleSection: UnknownLogbookItem");
            }
        }

        //After applying changes to cached items trigger sync by eye candy
        notifyLogItemsRefresh();
    }

    /**
     * Returns the item at a row position, or null when no row with that position loads or its row
     * type is unknown.
     */
    public ListItem getListItem(int position) {
        Context context = getApplicationContext();


        // Prefetch rule: with insertedRowCount at 120, a request for any position above 70 starts
        // the next page, provided no load is running and the server reported more rows.
        if (hasMoreRow && position > getInsertedRowCount() - 50) {
            if (!isLoading) fetchLogData(context);
        }

        ListItem listItem = listItemCache.get(position);

        if (listItem == null) {
            LogbookEventLogDAE log = new LogbookEventLogDAE();

            // Rows are looked up by their rowPosition column, which FetchLogsTask fills with
            // consecutive numbers.
            if (log.loadFirst(context, "rowPosition=?", new String[]{String.valueOf(position)})) {

                final LogbookEventLogDAE finalLog = log;
                if (log.getRowType() == 1) {
                    // The hidden state comes from hiddenItems, so a log row rebuilt after cache
                    // eviction stays collapsed. Clicking the row posts its log id.
                    listItem = new LogbookLogItem(log, hiddenItems.contains(log.getRowPosition()), new Runnable() {
                        @Override
                        public void run() {
                            selectedLogIdLiveData.postValue(finalLog.getId());
                        }
                    });
                    listItemCache.put(position, listItem);
                } else if (log.getRowType() == 0) {
                    // The header shows the day's date as formatted by LogbookUtils, and a click
                    // posts its own position to sectionPositionLiveData.
                    listItem = new LogbookSectionHeaderItem(LogbookUtils.getUtcAdjustedDateString(log.getDate()), log.getRowPosition(), hiddenItems.contains(log.getRowPosition()), new Runnable() {
                        @Override
                        public void run() {
                            sectionPositionLiveData.postValue(position);
                        }
                    });
                    listItemCache.put(position, listItem);
                } else if (log.getRowType() == 2) {
                    // Padding rows are not cached, so a new one is created on each request for
                    // that position.
                    listItem = new CardPaddingItem();
                } else {
                    Log.e(TAG, "getListItem: Unable to load log");
                }
            } else {
                Log.e(TAG, "getListItem: Unable to load log");
            }
        }
        return listItem;
    }

    public boolean isConnected() {
        return Repository.getMobileGuardManager().isIdentified();
    }

    public int getInsertedRowCount() {
        return insertedRowCount;
    }

    /**
     * Returns the set held by the search itself, and requires a search to exist.
     */
    public Set<String> getEventTypes() {
        return logSearch.getEventTypes();
    }

    /**
     * Posts the negation of the current value, with null treated as true, so null or true becomes
     * false and false becomes true. getValue can still return the old value while an earlier post
     * is pending.
     */
    private void notifyLogItemsRefresh() {
        Boolean cachedValue = notifyLogsChangedLiveData.getValue();
        notifyLogsChangedLiveData.postValue(cachedValue != null && !cachedValue);
    }

    /**
     * Clears the row count so the list shows nothing, ends the load and applies any criteria
     * queued during it.
     */
    private void resetData() {
        insertedRowCount = 0;
        notifyLogItemsRefresh();
        isLoading = false;
        applyPendingCriteria();
    }

    /**
     * The field is cleared first so the same criteria are not applied again after the load this
     * call starts.
     */
    private void applyPendingCriteria() {
        if (pendingEventTypes != null) {
            Collection<String> eventTypes = pendingEventTypes;
            pendingEventTypes = null;
            applyCriteria(eventTypes);
        }
    }

    /**
     * Starts FetchLogsTask for the current search on a single-thread executor. On success the
     * returned search replaces logSearch and refreshLogItems updates the counters; without a
     * connection or search it posts a message and resets.
     */
    private void fetchLogData(final Context context) {
        if (isConnected() && logSearch != null) {
            isLoading = true;
            ExecutorService es = getViewModelExecutorService(Executors.newSingleThreadExecutor());
            try {
                TaskRunner.executeTask(es, new FetchLogsTask(context, logSearch), new Callback<LogbookSearch>() {
                    @Override
                    public void onResult(LogbookSearch result) {
                        if (result != null) {
                            logSearch = result;
                            refreshLogItems();
                        } else {
                            resetData();
                            errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        resetData();
                        Log.e("FetchLogsTask", "onError: ", e);
                        errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    }
                });
            } finally {
                // shutdown only stops new submissions, so a task already submitted still runs to
                // completion.
                es.shutdown();
            }
        } else {
            //TODO: Localized
            //If logbook loading has been triggered without internet connection eye candy must tell we are not connected
            this.errorMessageLiveData.postValue("Not connected to server");
            resetData();
        }
    }

    /**
     * Copies the paging counters from the search and clears the cache. Each fetch deletes the
     * previous trailing padding row and reuses its position for the next page, so a cached item at
     * that position would be stale.
     */
    private void refreshLogItems() {
        if (logSearch != null) {
            insertedRowCount = logSearch.getInsertedRowCount();
            hasMoreRow = logSearch.getHasMoreRow();
            listItemCache.evictAll();
        } else {
            insertedRowCount = 0;
            hasMoreRow = false;
        }
        isLoading = false;
        notifyLogItemsRefresh();
        applyPendingCriteria();
    }

    /**
     * Stores the chosen guardroom id and restarts the list with the current event types; a search
     * must already exist.
     */
    public void setGuardroom(String guardroom) {
        LogbookPreferenceManager.setStringPreference(getApplicationContext(), "GuardroomID", guardroom);
        applyCriteria(logSearch.getEventTypes());
    }

    public String getGuardroomName() {
        return logSearch != null ? logSearch.getGuardroomName() : null;
    }

    public LiveData<Boolean> getNotifyLogsChangedLiveData() {
        return notifyLogsChangedLiveData;
    }

    public LiveData<String> getSelectedLogIdLiveData() {
        return selectedLogIdLiveData;
    }

    public LiveData<Integer> getSectionPositionLiveData() {
        return sectionPositionLiveData;
    }

    /**
     * Prepares a fresh logbook: it clears the work directory, refreshes the stored guardrooms and
     * the selection, and wipes cached rows. It returns a first-page search over all event types
     * without a date filter, or null when there is no context or no guardroom can be chosen.
     */
    private static class InitializeLogbookTask implements Callable<LogbookSearch> {
        private final Context m_context;

        public InitializeLogbookTask(Context context) {
            this.m_context = context;
        }

        @Override
        public LogbookSearch call() throws Exception {
            if (this.m_context == null) return null;

            LogbookManager.cleanWorkDirectory(this.m_context);

            if (!initializeGuardroom(this.m_context)) return null;

            DataContext.deleteTable(this.m_context, LogbookDataCacheDAE.class);
            DataContext.deleteTable(this.m_context, LogbookEventLogDAE.class);
            DataContext.Vacuum(this.m_context);

            LogbookSearch search = new LogbookSearch();
            search.setEventTypes(Arrays.asList(EventType.ALL));
            search.setUseDate(false);
            search.setHasMoreRow(true);

            return search;
        }

        /**
         * Fills the guardroom table, makes sure a selected guardroom id is stored and returns
         * false when none can be chosen. With the HideChangeGuardroom preference set, only the
         * stored id and name pair is used, and both must be non-empty; otherwise the list comes
         * from the server. A null list leaves the table untouched and returns false.
         */
        private static boolean initializeGuardroom(Context context) {
            List<GuardroomRSE> guardrooms = null;
            boolean hasChangeGuardroomEnabled = LogbookPreferenceManager.getBooleanPreference(context, "HideChangeGuardroom");
            LogbookGuardroomDAE defaultGuardroom = null;

            if (hasChangeGuardroomEnabled) {
                String guardroomId = LogbookPreferenceManager.getStringPreference(context, "GuardroomID");
                String guardroomName = LogbookPreferenceManager.getStringPreference(context, "GuardroomName");
                GuardroomRSE guardroom = null;

                if (!Tools.Strings.isEmpty(guardroomId) && !Tools.Strings.isEmpty(guardroomName)) {
                    guardroom = new GuardroomRSE();
                    guardroom.Id = guardroomId;
                    guardroom.Name = guardroomName;
                }

                if (guardroom != null) {
                    guardrooms = new ArrayList<>();
                    guardrooms.add(guardroom);
                }
            } else {
                guardrooms = Server.getAssignedGuardrooms(context);
            }

            if (guardrooms != null) {
                //Delete cached guardroom information
                DataContext.deleteTable(context, LogbookGuardroomDAE.class);

                //Insert updated guardroom information
                for (GuardroomRSE item : guardrooms) {
                    LogbookGuardroomDAE dae = new LogbookGuardroomDAE();
                    dae.setId(item.Id);
                    dae.setName(item.Name);
                    try {
                        // A constraint failure, such as a duplicate id in the list, skips that
                        // guardroom and keeps the rest.
                        dae.insert(context);
                    } catch (SQLiteConstraintException ignore) {
                    }
                }

                //Identify current selected guardroom
                String guardroomId = LogbookPreferenceManager.getStringPreference(context, "GuardroomID");

                defaultGuardroom = new LogbookGuardroomDAE();
                if (!Tools.Strings.isEmpty(guardroomId)) {
                    defaultGuardroom.load(context, guardroomId);
                }

                //If there was no guardroom found make current selected as first item on list
                if (Tools.Strings.isEmpty(defaultGuardroom.getId())) {
                    // When the stored id is empty or its load leaves getId empty, the first stored
                    // guardroom becomes the selection and its id is saved.
                    defaultGuardroom = DataContext.findFirst(context, LogbookGuardroomDAE.class);

                    if (defaultGuardroom != null) {
                        LogbookPreferenceManager.setStringPreference(context, "GuardroomID", defaultGuardroom.getId());
                    }
                }
            }

            // A null findFirst result also ends in false.
            return defaultGuardroom != null;
        }
    }

    /**
     * Fetches the next page for the selected guardroom, appends it to the row table and updates
     * the given search in place before returning it. It returns null when no guardroom id is
     * stored, the search is null or the server sends no entries.
     */
    private static class FetchLogsTask implements Callable<LogbookSearch> {
        private final Context context;
        private final LogbookSearch logSearch;

        public FetchLogsTask(Context context, LogbookSearch logSearch) {
            this.context = context;
            this.logSearch = logSearch;
        }

        @Override
        public LogbookSearch call() throws Exception {
            String guardroomId = LogbookPreferenceManager.getStringPreference(context, "GuardroomID");
            LogbookGuardroomDAE guardroomDAE = new LogbookGuardroomDAE();
            guardroomDAE.load(context, guardroomId);

            if (!Tools.Strings.isEmpty(guardroomId) && logSearch != null) {
                logSearch.setGuardroomName(guardroomDAE.getName());

                // The minimum date is sent only when the search uses dates. The last read date is
                // null on the first page and afterwards holds the date of the previous page's last
                // row.
                EventLogSearchResponseRSE response = Server.searchEventLog(context, guardroomId, null, logSearch.getUseDate() ? logSearch.getMinDate() : null, logSearch.getLastReadDateUtc(), logSearch.getEventTypes(), false);
                List<EventEntryRSE> log = response != null ? response.Entries : null;

                if (log != null) {
                    logSearch.setHasMoreRow(response.HasMoreRow);
                    int rowCount = log.size();
                    // No day id is stored on the first page, so Integer.MIN_VALUE is used and the
                    // first event gets a header.
                    int lastInsertedDayID = logSearch.getLastInsertedDayID() != null ? logSearch.getLastInsertedDayID() : Integer.MIN_VALUE;
                    LogbookEventLogDAE lastLoadedLogItem = null;
                    int insertedRowCount = logSearch.getInsertedRowCount();

                    LogbookEventLogDAE lastCreatedItem = new LogbookEventLogDAE();

                    //Remove the padding row left by the previous page
                    if (lastCreatedItem.loadByRowID(context, logSearch.getLastInsertedRowID())) {

                        // Only a type 2 row is removed, and the count drops so the next page
                        // starts at its position. Example: 13 rows with padding at 12 give a count
                        // of 12, and the first new row takes position 12.
                        if (lastCreatedItem.getRowType() == 2) {
                            lastCreatedItem.delete(context);
                            --insertedRowCount;
                        }
                    }

                    for (int row = 0; row < rowCount; row++) {
                        EventEntryRSE event = log.get(row);

                        int dayId = LogbookUtils.getDayID(event.Date);

                        // A header row comes before each new day. Example: with a count of 12,
                        // last day D and two events on day D-1, the header goes at 12, the logs at
                        // 13 and 14, and the count becomes 15.
                        if (lastInsertedDayID != dayId) {
                            LogbookEventLogDAE dayItem = new LogbookEventLogDAE();
                            dayItem.setId(String.valueOf(dayId));
                            dayItem.setRowPosition(insertedRowCount);
                            dayItem.setRowType(0);
                            dayItem.setDate(LogbookUtils.getDateByDayID(dayId));

                            try {
                                // A failed insert does not advance the count, so the next row
                                // takes the same position and positions stay consecutive.
                                dayItem.insert(context);
                                ++insertedRowCount;
                            } catch (SQLiteConstraintException ignore) {
                            }

                            lastInsertedDayID = dayId;
                        }

                        LogbookEventLogDAE logItem = new LogbookEventLogDAE();
                        lastLoadedLogItem = logItem;
                        logItem.setId(event.Id);
                        logItem.setRowPosition(insertedRowCount);
                        logItem.setRowType(1);
                        logItem.setEventType(event.Type);
                        logItem.setPriority(event.Priority);
                        logItem.setDate(event.Date);
                        logItem.setUsername(event.Username);
                        logItem.setDescription(event.Description);

                        try {
                            logItem.insert(context);
                            ++insertedRowCount;
                        } catch (SQLiteConstraintException ignore) {
                        }
                    }

                    logSearch.setLastInsertedDayID(lastInsertedDayID);

                    // When the server has more rows, a padding row with a day id one below the
                    // last day closes the page, and the next fetch deletes it again. Continuing
                    // the example, the padding goes at 15 and the count becomes 16.
                    if (response.HasMoreRow) {
                        //When more items available add day indicator for next day
                        LogbookEventLogDAE dayPadderItem = new LogbookEventLogDAE();
                        lastLoadedLogItem = dayPadderItem;
                        int paddedDayID = lastInsertedDayID - 1;
                        dayPadderItem.setId(String.valueOf(paddedDayID));
                        dayPadderItem.setRowPosition(insertedRowCount);
                        dayPadderItem.setRowType(2);
                        dayPadderItem.setDate(LogbookUtils.getDateByDayID(paddedDayID));

                        try {
                            dayPadderItem.insert(context);
                            ++insertedRowCount;
                        } catch (SQLiteConstraintException ignore) {
                        }
                    }

                    // The row id of the last row written, which is the padding row when there is
                    // one, lets the next fetch find and remove that padding.
                    if (lastLoadedLogItem != null)
                        logSearch.setLastInsertedRowID(lastLoadedLogItem.getRowID());
                    logSearch.setInsertedRowCount(insertedRowCount);

                    //TODO: Figure out how to set date of the last task even if there is no data returned

                    if (rowCount > 0) {
                        logSearch.setLastReadDateUtc(response.LastRowDateUtc);
                    }

                    return logSearch;
                } else return null;
            } else return null;
        }
    }

    /**
     * Paging and filter state passed between the view model and the tasks. FetchLogsTask writes
     * the inserted row count, last row id, last day id, has-more flag and last read date back into
     * it.
     */
    private static class LogbookSearch {
        private final Set<String> m_eventTypes = new HashSet<>();
        private Date m_lastReadDateUtc;
        private boolean m_useDate;
        private Date m_maxDate;
        private Date m_minDate;
        private boolean m_hasMoreRow;
        private int m_insertedRowCount;
        /**
         * Stays -1 until a page has stored the row id of its last row.
         */
        private long m_lastInsertedRowID = -1;
        private Integer m_lastInsertedDayID;
        private String m_guardroomName;

        public Set<String> getEventTypes() {
            return m_eventTypes;
        }

        /**
         * Copies the given types into the set, so later changes to the caller's collection do not
         * affect the search; null leaves the set empty.
         */
        public void setEventTypes(Collection<String> eventTypes) {
            m_eventTypes.clear();
            if (eventTypes != null) {
                m_eventTypes.addAll(eventTypes);
            }
        }

        public boolean getUseDate() {
            return m_useDate;
        }

        public void setUseDate(boolean useDate) {
            m_useDate = useDate;
        }

        public Date getMaxDate() {
            return m_maxDate;
        }

        public void setMaxDate(Date maxDate) {
            m_maxDate = maxDate;
        }

        public Date getMinDate() {
            return m_minDate;
        }

        public void setMinDate(Date minDate) {
            m_minDate = minDate;
        }

        public Date getLastReadDateUtc() {
            return m_lastReadDateUtc;
        }

        public void setLastReadDateUtc(Date lastReadDateUtc) {
            m_lastReadDateUtc = lastReadDateUtc;
        }

        public boolean getHasMoreRow() {
            return m_hasMoreRow;
        }

        public void setHasMoreRow(boolean hasMoreRow) {
            m_hasMoreRow = hasMoreRow;
        }

        public int getInsertedRowCount() {
            return m_insertedRowCount;
        }

        public void setInsertedRowCount(int insertedRowCount) {
            m_insertedRowCount = insertedRowCount;
        }

        public long getLastInsertedRowID() {
            return m_lastInsertedRowID;
        }

        public void setLastInsertedRowID(long lastInsertedRowID) {
            m_lastInsertedRowID = lastInsertedRowID;
        }

        public Integer getLastInsertedDayID() {
            return m_lastInsertedDayID;
        }

        public void setLastInsertedDayID(Integer lastInsertedDayID) {
            m_lastInsertedDayID = lastInsertedDayID;
        }

        public String getGuardroomName() {
            return m_guardroomName;
        }

        public void setGuardroomName(String guardroomName) {
            m_guardroomName = guardroomName;
        }
    }
}
