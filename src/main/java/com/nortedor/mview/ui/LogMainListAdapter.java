/*
 * Shows a paged event log stored in a local table and loaded from the server in batches. Each row
 * is read by its rowPosition, with a small cache in front. When the list is scrolled near the last
 * inserted row, a single background task asks the server for the next batch. That task inserts
 * date separators, log entries and a trailing loading mark inside one transaction, and updates the
 * saved search record. Back on the UI thread, the adapter reloads its row count from that record,
 * clears its cache and refreshes the list.
 */
package com.nortedor.mview.ui;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.EventPriority;
import com.nortedor.mview.business.EventType;
import com.nortedor.mview.business.PreferenceManager;
import com.nortedor.mview.business.RowType;
import com.nortedor.mview.business.TranslationManager;
import com.nortedor.mview.dataaccess.DataContext;
import com.nortedor.mview.dataaccess.objectmodel.EventLogDAE;
import com.nortedor.mview.dataaccess.objectmodel.EventLogSearchDAE;
import com.nortedor.mview.remote.Server;
import com.nortedor.mview.remote.objectmodel.EventEntryRSE;
import com.nortedor.mview.remote.objectmodel.EventLogSearchResponseRSE;

import java.util.List;

public class LogMainListAdapter extends BaseAdapter {

    /**
     * Shared by every instance of this adapter, so only one batch loads at a time. It is set under
     * the class lock and cleared when the task finishes or is cancelled.
     */
    private static volatile LogLoadingTask m_loadingTask = null;

    /**
     * Holds up to 20 rows keyed by list position. It is cleared after each batch, because
     * positions may then hold different rows.
     */
    private final LruCache<Integer, EventLogDAE> m_cache = new LruCache<Integer, EventLogDAE>(20);

    private Context m_context;
    /**
     * Copied from the saved search record, both here and after each successful load; it is the
     * number of rows stored in the table.
     */
    private int m_insertedRowCount;
    private boolean m_hasMoreRow;

    // Construction de chaque vue
    
    private static void buildDateSeparatorView(View p_view, EventLogDAE p_row) {
        TextView title = (TextView)p_view.findViewById(R.id.separator_title);
        title.setText(MViewTools.Dates.datetimeToDateMediumString(p_row.getDate()));
    }

    /**
     * Finds the child views once per inflated row and keeps them in the view's tag, so later binds
     * skip findViewById.
     */
    private static LogEntryViewHolder getLogEntryViewHolder(View p_view) {
        LogEntryViewHolder holder = (LogEntryViewHolder)p_view.getTag();

        if (holder == null) {
            holder = new LogEntryViewHolder();

            holder.title1View = (TextView) p_view.findViewById(R.id.row_title_1);
            holder.title2View = (TextView) p_view.findViewById(R.id.row_title_2);
            holder.title3View = (TextView) p_view.findViewById(R.id.row_title_3);
            holder.timeView = (TextView) p_view.findViewById(R.id.row_time);
            holder.edgingView = p_view.findViewById(R.id.row_edging);
            holder.iconView = (ImageView) p_view.findViewById(R.id.row_icon);

            p_view.setTag(holder);
        }

        return holder;
    }

    private static void buildLogEntryView(View p_view, EventLogDAE p_row) {
        LogEntryViewHolder holder = getLogEntryViewHolder(p_view);

        // Text colour, edge and icon are looked up from the event's priority and type. Only the
        // first title is coloured.
        int textColorId = EventPriority.getPriorityTextColor(p_row.getPriority());
        int edgeDrawableId = EventPriority.getPriorityEdgeResourceID(p_row.getPriority());
        int iconDrawableId = EventType.getEventTypeIconResourceID(p_row.getEventType());
        int titleResId = EventType.getEventTypeTitleResourceID(p_row.getEventType());

        holder.edgingView.setBackgroundResource(edgeDrawableId);
        holder.title1View.setTextColor(textColorId);

        holder.iconView.setImageResource(iconDrawableId);
        holder.timeView.setText(MViewTools.Dates.datetimeToTimeMediumString(p_row.getDate()));
        holder.title1View.setText(TranslationManager.getString(p_view.getContext(), titleResId));
        holder.title2View.setText(p_row.getUsername());
        holder.title3View.setText(p_row.getDescription());
    }

    /**
     * The loading mark layout is static, so binding does nothing.
     */
    private static void buildLoadingMarkView(View p_view, EventLogDAE p_row) {
        // Nothing to update on the loading mark
    }

    // Classe Adapter de base

    @Override
    public int getCount() {
        return m_insertedRowCount;
    }

    @Override
    public boolean isEmpty() {
        return (getCount() == 0);
    }

    /**
     * Reading a row can also trigger the next load. With 120 rows inserted and more on the server,
     * asking for position 71 or later (71 > 120 - 50) starts the task, if none is running.
     */
    @Override
    public Object getItem(int p_position) {
        // Si c'est la fin du cache, on charge le prochain lot
        if (m_hasMoreRow && p_position > m_insertedRowCount - 50 && m_loadingTask == null) {
            startLoadingTask(this);
        }

        Integer position = p_position;
        EventLogDAE row = m_cache.get(position);

        if (row == null) {
            row = new EventLogDAE();
            // A cache miss reads the single row stored at this rowPosition. The new object is
            // cached even if loadFirst found nothing.
            row.loadFirst(m_context, "rowPosition=?", new String[]{String.valueOf(p_position)});
            m_cache.put(position, row);
        }

        return row;
    }

    @Override
    public long getItemId(int p_position) {
        return p_position;
    }

    @Override
    public int getItemViewType(int p_position) {
        // Goes through getItem, so a view type query can also start a load or fill the cache.
        return ((EventLogDAE)getItem(p_position)).getRowType();
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three row types handled in getView: date separator, log entry and loading
        // mark.
        return 3;
    }

    @Override
    public View getView(int p_position, View p_view, ViewGroup p_parent) {
        // Starts as the recycled view, so inflation below only happens when nothing is passed in.
        View view = p_view;
        EventLogDAE row = (EventLogDAE)getItem(p_position);

        // Building the view if it doesn't exist

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(p_parent.getContext());

            switch (row.getRowType()) {
                case RowType.DATE_SEPARATOR:
                    view = inflater.inflate(R.layout.fgm_log_main_list_row_dateseparator, p_parent, false);
                    break;
                case RowType.LOG_ENTRY:
                    view = inflater.inflate(R.layout.fgm_log_main_list_row_logentry, p_parent, false);
                    break;
                case RowType.LOADING_MARK:
                    view = inflater.inflate(R.layout.fgm_log_main_list_row_loadingmark, p_parent, false);
                    break;
            }
        }

        // Init the view if it exists

        switch (row.getRowType()) {
            case RowType.DATE_SEPARATOR:
                buildDateSeparatorView(view != null ? view : p_view, row);
                break;
            case RowType.LOG_ENTRY:
                buildLogEntryView(view != null ? view : p_view, row);
                break;
            case RowType.LOADING_MARK:
                buildLoadingMarkView(view != null ? view : p_view, row);
                break;
        }

        return (view != null ? view : p_view);
    }

    /**
     * Classe contenant les vues de chaque ligne de log
     */
    private static class LogEntryViewHolder {
        View edgingView;
        TextView title1View;
        TextView title2View;
        TextView title3View;
        TextView timeView;
        ImageView iconView;
    }

    /**
     * Démarre une requête pour récupérer les lignes du log
     * @param p_adapter L'adaptateur du log
     */
    private static void startLoadingTask(LogMainListAdapter p_adapter) {
        // The check and the assignment share the class lock, so two calls cannot both create a
        // task. The execute call runs after the lock is released.
        synchronized (LogMainListAdapter.class) {
            // Si une requête s'éxécute, on ne lance pas la nouvelle
            if (m_loadingTask != null)
                return;
            m_loadingTask = new LogLoadingTask(p_adapter);
        }
        m_loadingTask.execute();
    }

    /**
     * Tache asyncrhone de chargement des données
     */
    private static class LogLoadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Reads the adapter's application context in the background and writes its fields in
         * onPostExecute.
         */
        private LogMainListAdapter m_logMainListAdapter;
        private boolean m_success;

        public LogLoadingTask(LogMainListAdapter p_logMainListAdapter) {
            m_logMainListAdapter = p_logMainListAdapter;

            m_success = false;
        }

        /**
         * Returns early, with m_success still false, when no guardroom is selected, when there is
         * no "current" search record, when the task was cancelled, or when the response has no
         * entry list. Any exception is also swallowed and leaves m_success false.
         */
        @Override
        protected Void doInBackground(Void... p_params) {
            try {
                Context context = m_logMainListAdapter.m_context;

                // Si aucun guardroom n'est sélectionné, on affiche seulement la liste (vide)
                String guardroomId = PreferenceManager.getStringPreference(context, "GuardroomID");
                if (MViewTools.Strings.isEmpty(guardroomId))
                    return null;

                // Les paramètres de recherche sont chargés depuis la source de données
                EventLogSearchDAE log = new EventLogSearchDAE();
                if (!log.load(context, "current"))
                    return null;

                // Query the server
                EventLogSearchResponseRSE response = Server.searchEventLog(
                        context,
                        guardroomId,
                        null,
                        (log.getUseDate() ? log.getMinDate() : null),
                        log.getLastReadDateUtc(),
                        log.getEventTypesMask(),
                        false);

                if (isCancelled())
                    return null;

                List<EventEntryRSE> entries = (response != null ? response.Entries : null);

                // Response is null : incorrect
                if (entries == null)
                    return null;

                // Recorded on the search record now, but saved only by log.update inside the
                // transaction below.
                log.setHasMoreRow(response.HasMoreRow);

                // We insert all the row in the local data source. It can have many date separator, loading mark, ecc...
                int entryCount = entries.size();

                SQLiteDatabase database = DataContext.getDatabase(context);
                database.beginTransaction();
                try {
                    // With no stored day, MIN_VALUE makes the first entry always start with a date
                    // separator.
                    int lastDayID = (log.getLastInsertedDayID() != null ? log.getLastInsertedDayID() : Integer.MIN_VALUE);
                    int entryPosition = log.getInsertedRowCount();

                    // We delete previously loading mark
                    EventLogDAE lastInsertedRow = new EventLogDAE();
                    // The old loading mark was the last row inserted. Deleting it and stepping
                    // back one position lets the first new row take its place, so positions stay
                    // without gaps.
                    if (lastInsertedRow.loadByRowID(context, log.getLastInsertedRowID())) {
                        if (lastInsertedRow.getRowType() == RowType.LOADING_MARK) {
                            lastInsertedRow.delete(database);
                            entryPosition--;
                        }
                    }

                    EventLogDAE row = null;
                    for (int index = 0; index < entryCount; index++) {
                        EventEntryRSE entry = entries.get(index);

                        // Ajout impératif d'un DateSepator pour la date en cours
                        int entryDayID = MViewTools.Dates.getDayID(entry.Date);
                        // A separator is added only when the day changes, so entries already
                        // sorted by day share one header per day. A batch that continues the last
                        // stored day adds none.
                        if (lastDayID != entryDayID) {
                            row = new EventLogDAE();
                            row.setId(String.valueOf(entryDayID));
                            row.setRowPosition(entryPosition);
                            row.setRowType(RowType.DATE_SEPARATOR);
                            row.setDate(MViewTools.Dates.getDateByDayID(entryDayID));
                            // A separator whose id already exists fails with a constraint error
                            // and is skipped. entryPosition does not advance, so the next row
                            // takes that position.
                            try {
                                row.insert(database);
                                entryPosition++;
                            } catch (SQLiteConstraintException e) {
                                // Nevermind...
                            }
                            lastDayID = entryDayID;
                        }

                        // Log entry
                        row = new EventLogDAE();
                        row.setId(entry.Id);
                        row.setRowPosition(entryPosition);
                        row.setRowType(RowType.LOG_ENTRY);
                        row.setEventType(entry.Type);
                        row.setPriority(entry.Priority);
                        row.setDate(entry.Date);
                        row.setUsername(entry.Username);
                        row.setDescription(entry.Description);
                        // Duplicate entry ids are skipped the same way, without using up a
                        // position.
                        try {
                            row.insert(database);
                            entryPosition++;
                        } catch (SQLiteConstraintException e) {
                            // Nevermind...
                        }
                    }

                    // Saved before the pre-decrement below, so the stored day stays the last real
                    // day.
                    log.setLastInsertedDayID(lastDayID);

                    // Loading mark
                    if (response.HasMoreRow) {
                        row = new EventLogDAE();
                        // The loading mark uses the day id one below the last day as its id and
                        // date, which keeps it apart from that day's separator id.
                        row.setId(String.valueOf(--lastDayID));
                        row.setRowPosition(entryPosition);
                        row.setRowType(RowType.LOADING_MARK);
                        row.setDate(MViewTools.Dates.getDateByDayID(lastDayID));
                        try {
                            row.insert(database);
                            entryPosition++;
                        } catch (SQLiteConstraintException e) {
                            // Nevermind...
                        }
                    }

                    // Stores the rowid of the last row built: the loading mark when there is one,
                    // else the last entry. It is used to find and remove the mark at the start of
                    // the next batch.
                    if (row != null)
                        log.setLastInsertedRowID(row.getRowID());

                    log.setInsertedRowCount(entryPosition);
                    if (entryCount > 0)
                        log.setLastReadDateUtc(response.LastRowDateUtc);
                    log.update(database);

                    // A cancelled task rolls back every insert, the delete and the search record
                    // update, so the table and the record stay in step.
                    if (!isCancelled())
                        database.setTransactionSuccessful();
                }
                finally {
                    database.endTransaction();
                }

                m_success = true;
            } catch (Exception e) {
                // Nevermind...
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void p_result) {
            super.onPostExecute(p_result);

            // onPostExecute runs on the UI thread. The count and flag are read back from the
            // committed search record rather than from the task's own copy.
            if (m_success) {
                EventLogSearchDAE log = new EventLogSearchDAE();
                if (log.load(m_logMainListAdapter.m_context, "current")) {
                    m_logMainListAdapter.m_insertedRowCount = log.getInsertedRowCount();
                    m_logMainListAdapter.m_hasMoreRow = log.getHasMoreRow();
                    // Cached rows can be stale. For example, the old loading mark's position now
                    // holds an entry, so every position must be read again.
                    m_logMainListAdapter.m_cache.evictAll();
                    m_logMainListAdapter.notifyDataSetChanged();
                }
            }

            // Clearing the shared task lets the next getItem near the end start another batch,
            // whether or not this one succeeded.
            synchronized (LogMainListAdapter.class) {
                m_loadingTask = null;
            }
        }

        /**
         * AsyncTask calls this instead of onPostExecute after a cancel. Without it, no later load
         * could start.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();

            synchronized (LogMainListAdapter.class) {
                m_loadingTask = null;
            }
        }
    }

    /**
     * Constructeur de base
     */
    public LogMainListAdapter(Context p_context) {
        // The application context is kept; the background task and onPostExecute read it through
        // this field.
        m_context = p_context.getApplicationContext();

        EventLogSearchDAE log = new EventLogSearchDAE();
        // Without a saved search record the list starts empty and getItem never starts a load,
        // because m_hasMoreRow is false.
        if (!log.load(m_context, "current")) {
            m_insertedRowCount = 0;
            m_hasMoreRow = false;
        }
        else {
            m_insertedRowCount = log.getInsertedRowCount();
            m_hasMoreRow = log.getHasMoreRow();
        }
    }
}
