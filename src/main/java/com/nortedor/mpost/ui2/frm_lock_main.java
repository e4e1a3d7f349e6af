/*
 * Shows the lock list screen with two tabs, one listing LockNotInstalled records and one listing
 * Lock records, each loaded from the database and narrowed by the search box. switchMode reloads
 * only the selected tab's records and empties the other list. applyFilter then copies that list,
 * drops entries that fail any search token and hands the result to LockListAdapter, which wraps
 * each record in a LockRow and picks one of four row layouts. onStart and the lock-change receiver
 * both drop the adapter's cached installation-level index before reloading, so location paths are
 * rebuilt from fresh data.
 */
package com.nortedor.mpost.ui2;

import app.audit.model.Lock;
import app.audit.model.LockNotInstalled;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.LockListItemClickListener;
import app.listeners.LockMainClearListener;
import app.listeners.StatusBarActivity;
import app.model4.LockInstallationLevel;
import app.sync.FormSyncHelper;
import app.sync.RightChecker;
import app.util.StringUtils;
import app.view.ViewInflater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class frm_lock_main extends StatusBarActivity
{
    public static final int DEFAULT_INDEX = 0;
    /**
     * Non-null only between onStart and onStop or onDestroy; the null checks in those places keep
     * the receiver from being registered twice or unregistered twice.
     */
    public LockChangeReceiver lockReceiver;
    /**
     * Unfiltered records for the locks tab; switchMode replaces it with a fresh query result, and
     * applyFilter filters copies of it, never the list itself.
     */
    public ArrayList lockItems = new ArrayList();
    /**
     * Unfiltered Lock records for the other tab, filled the same way; after switchMode only the
     * selected tab's list holds data.
     */
    public ArrayList otherItems = new ArrayList();
    /**
     * Restored from the "IsAvailable" key and true on a fresh start; switchMode and applyFilter
     * read it to pick the tab.
     */
    public boolean isLocksTab;
    public ListView listView;
    public View tabLocks;
    public View tabOther;
    public View emptyView;
    public EditText searchBox;
    public LockListAdapter adapter;

    // ========== FILTER ==========

    // Removes every item that does not match each space-separated token
    public static void filterItems(final String filterText, ArrayList itemList)
    {
        // Nothing changes for a blank filter or an empty list. Items must be RightChecker
        // instances, and a kept item has to pass isAllowed for every token; for example, filter
        // "ab 12" keeps an item only if isAllowed("ab") and isAllowed("12") are both true.
        if (!StringUtils.isBlank(filterText) && !itemList.isEmpty())
        {
            // Splitting on single spaces yields empty tokens for runs of spaces, so "a  b" gives
            // "a", "", "b"; the blank check skips the empty one.
            for (String token : filterText.split(" "))
            {
                if (!StringUtils.isBlank(token))
                {
                    // Walks from the end so that a removal does not shift the indexes still to be
                    // visited.
                    for (int i = itemList.size() - 1; i >= 0; --i)
                    {
                        RightChecker item = (RightChecker)itemList.get(i);
                        if (!item.isAllowed(token))
                            itemList.remove(i);
                    }
                }
                // Stops early once every item is gone, since later tokens cannot bring any back.
                if (itemList.isEmpty())
                    return;
            }
        }
    }

    /**
     * Rebuilds the visible list from the search box text, which is trimmed, lower-cased and
     * normalized before it filters a copy of the current tab's records. The other tab's list is
     * passed empty. setTab must run before setList, because setList copies only the list for the
     * tab the adapter is on. Afterwards either the list view or the empty view is shown, depending
     * on whether any row survived.
     */
    public final void applyFilter()
    {
        String filterText = StringUtils.normalize(searchBox.getText().toString().trim().toLowerCase());
        ArrayList lockList = new ArrayList();
        ArrayList otherList = new ArrayList();
        if (isLocksTab)
        {
            // lockItems holds whatever the last query returned, so a null result is skipped here
            // rather than copied.
            if (lockItems != null)
                lockList.addAll(lockItems);
            filterItems(filterText, lockList);
        }
        else
        {
            if (otherItems != null)
                otherList.addAll(otherItems);
            filterItems(filterText, otherList);
        }
        adapter.setTab(isLocksTab);
        adapter.setList(lockList, otherList);
        boolean isEmpty = adapter.isEmpty();
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    // ========== TAB SWITCHING ==========

    public final void switchMode()
    {
        // Marks the selected tab, reloads only that tab's records and empties the other list, then
        // refilters. The search box text is kept across a tab change, while the adapter resets its
        // own filter state in setTab.
        tabLocks.setSelected(isLocksTab);
        tabOther.setSelected(!isLocksTab);
        if (isLocksTab)
        {
            // Replaces the list with a new query result instead of adding to it, so repeated
            // reloads from onStart and the broadcast do not duplicate rows.
            lockItems = DatabaseManager.queryLimited(this, LockNotInstalled.class, null, 0);
            otherItems.clear();
        }
        else
        {
            otherItems = DatabaseManager.queryLimited(this, Lock.class, null, 0);
            lockItems.clear();
        }
        applyFilter();
    }

    // ========== LIFECYCLE ==========

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.frm_lock_main_view);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_locks);

        tabLocks = findViewById(R.id.v_select_1);
        tabOther = findViewById(R.id.v_select_2);
        listView = (ListView)findViewById(R.id.lv_lock);
        emptyView = findViewById(R.id.v_list_empty);
        searchBox = (EditText)findViewById(R.id.et_filter);

        // Tab clicks
        tabLocks.setOnClickListener(new LockMainClearListener(this, 0));
        tabOther.setOnClickListener(new LockMainClearListener(this, 1));

        // Adapter
        adapter = new LockListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickDispatcher(9, this));
        searchBox.setOnEditorActionListener(new EditorActionDispatcher(4, this));
        // Refilters on every edit, so the list follows the text as it is typed.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public final void afterTextChanged(Editable s) { applyFilter(); }
            @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        // Set before onStart runs switchMode; a fresh start opens the locks tab, and a recreated
        // screen returns to the tab saved in onSaveInstanceState.
        isLocksTab = savedInstanceState == null || savedInstanceState.getBoolean("IsAvailable");
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Unregisters only if a receiver is still registered; clearing the field prevents a second
        // unregister.
        if (lockReceiver != null)
        {
            StringUtils.unregisterReceiver(this, lockReceiver);
            lockReceiver = null;
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Registered on each start and removed on each stop, so lock changes refresh the list only
        // while the screen is visible.
        if (lockReceiver == null)
            StringUtils.registerReceiver(this, "Broadcast.LOCK_CHANGE", lockReceiver = new LockChangeReceiver());
        // Dropping the cached installation-level index makes getView rebuild location paths from
        // the database after the reload.
        adapter.clearParentIndex();
        switchMode();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
        if (lockReceiver != null)
        {
            StringUtils.unregisterReceiver(this, lockReceiver);
            lockReceiver = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsAvailable", isLocksTab);
    }

    @Override
    public final void onBackPressed()
    {
        // A back press first clears a non-blank adapter filter and stays on screen; the screen
        // closes only when there is no filter to clear.
        if (!adapter.clearFilter())
            finish();
    }

    @Override
    public final void onPopupClick(View view)
    {
        finish();
    }

    // ========== HELPER CLASSES ==========

    public final class LockChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Intents with any other action are ignored; a matching one reloads the same way
            // onStart does, including dropping the location index.
            if (StringUtils.hasAction(intent, "Broadcast.LOCK_CHANGE"))
            {
                adapter.clearParentIndex();
                switchMode();
            }
        }
    }


    /**
     * Shows the rows of one tab at a time. setList copies the source records for the current tab,
     * and refreshRows wraps each one in a LockRow whose view type follows the tab and whether the
     * record id equals filterText. getView then inflates and fills one of four layouts per type,
     * taking Lock location paths from a ParentPathIndex built on first need.
     */
    public static final class LockListAdapter extends BaseAdapter
    {
        public final ArrayList lockRows;
        public final ArrayList otherRows;
        /**
         * Rows actually handed to the list view; rebuilt from lockRows or otherRows on every
         * refreshRows call.
         */
        public final ArrayList visibleRows;
        public final HashSet expandedIds;

        public final frm_lock_main activity;
        public final LockListItemClickListener rowClickListener;
        public final LockListItemClickListener removeClickListener;
        /**
         * Built lazily by the first view type 3 row drawn and reused for later rows; null means it
         * must be loaded again.
         */
        public ParentPathIndex parentIndex;
        /**
         * Compared with each record id in refreshRows to choose the active row type; reset to
         * empty on a tab change and by clearFilter.
         */
        public String filterText;
        public boolean showLocks;
        /**
         * Read once at construction from the SETTINGS_LOCK right; decides whether the action
         * buttons on rows are shown.
         */
        public final boolean canEdit;

        /**
         * Holds one record and its view type: 0 or 1 for a LockNotInstalled, 2 or 3 for a Lock,
         * the higher value when the row is active. Only the field that matches the constructor
         * used is set; the other stays null.
         */
        public static final class LockRow
        {
            public final int viewType;
            public LockNotInstalled lockInfo;
            public Lock otherInfo;

            public LockRow(LockNotInstalled lockInfo, boolean isActive)
            {
                this.viewType = isActive ? 1 : 0;
                this.lockInfo = lockInfo;
            }

            public LockRow(Lock otherInfo, boolean isActive)
            {
                this.viewType = isActive ? 3 : 2;
                this.otherInfo = otherInfo;
            }
        }

        /**
         * Maps each LockInstallationLevel rowId to its level, loaded in one query, so getView can
         * walk parent links with map lookups instead of one query per level.
         */
        public static final class ParentPathIndex
        {
            public final HashMap pathById;

            public ParentPathIndex(Context context)
            {
                ArrayList levels = DatabaseManager.queryAllWith(context, LockInstallationLevel.class,
                        null, null, null);
                pathById = new HashMap(levels.size());
                for (Iterator it = levels.iterator(); it.hasNext();)
                {
                    LockInstallationLevel level = (LockInstallationLevel)it.next();
                    // A later level with the same rowId replaces an earlier one.
                    pathById.put(level.rowId, level);
                }
            }
        }

        public LockListAdapter(final frm_lock_main context)
        {
            // Index 0 goes on the action button of view type 1 rows and index 1 on that of view
            // type 3 rows; both buttons carry the row's record as their view tag.
            rowClickListener = new LockListItemClickListener(this, 0);
            removeClickListener = new LockListItemClickListener(this, 1);
            lockRows = new ArrayList();
            otherRows = new ArrayList();
            visibleRows = new ArrayList();
            filterText = "";
            expandedIds = new HashSet();
            activity = context;
            canEdit = FormSyncHelper.hasRight("SETTINGS_LOCK");
        }

        /**
         * Wraps each record of the current tab in a LockRow, then notifies the list view. Example:
         * with filterText "L7", a Lock whose lockId is "L7" gets view type 3 and every other Lock
         * gets view type 2; a null id never matches, because equals is called on filterText.
         */
        public final void refreshRows()
        {
            visibleRows.clear();
            if (showLocks)
            {
                LockNotInstalled lockItem;
                for (Iterator it = lockRows.iterator(); it.hasNext();)
                {
                    lockItem = (LockNotInstalled)it.next();
                    visibleRows.add(new LockRow(lockItem, filterText.equals(lockItem.loadedId)));
                }
            }
            else
            {
                Lock otherItem;
                for (Iterator it = otherRows.iterator(); it.hasNext();)
                {
                    otherItem = (Lock)it.next();
                    visibleRows.add(new LockRow(otherItem, filterText.equals(otherItem.lockId)));
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only a real tab change resets filterText and the expanded set, so refiltering within one
         * tab keeps them.
         */
        void setTab(boolean isLocksTab)
        {
            if (showLocks != isLocksTab)
            {
                showLocks = isLocksTab;
                filterText = "";
                expandedIds.clear();
            }
        }

        /**
         * Both lists are cleared first, so the tab that is not shown never keeps stale rows.
         */
        void setList(ArrayList lockSource, ArrayList otherSource)
        {
            lockRows.clear();
            otherRows.clear();
            if (showLocks)
                lockRows.addAll(lockSource);
            else
                otherRows.addAll(otherSource);
            refreshRows();
        }

        /**
         * Returns true when there was a filter to clear, which onBackPressed uses to stay on
         * screen.
         */
        boolean clearFilter()
        {
            if (!StringUtils.isBlank(filterText))
            {
                filterText = "";
                refreshRows();
                return true;
            }
            return false;
        }

        void clearParentIndex()
        {
            parentIndex = null;
        }

        @Override
        public final int getCount()
        {
            return visibleRows.size();
        }

        @Override
        public final Object getItem(int position)
        {
            return visibleRows.get(position);
        }

        @Override
        public final long getItemId(int position)
        {
            return position;
        }

        @Override
        public final int getViewTypeCount()
        {
            // Must cover every value LockRow.viewType can take, 0 to 3, because the list view
            // recycles views per type.
            return 4;
        }

        @Override
        public final int getItemViewType(int position)
        {
            return ((LockRow)visibleRows.get(position)).viewType;
        }

        /**
         * Inflates a layout only when there is no view to recycle; the list view passes a
         * convertView of the same view type, so the ids looked up below exist in it. Every field
         * is set again on each call, because a recycled view keeps the previous row's text,
         * visibility and tag.
         */
        @Override
        public final View getView(int position, View convertView, final ViewGroup parent)
        {
            LockRow entry = (LockRow)visibleRows.get(position);
            int viewType = entry.viewType;
            View itemView = convertView;
            if (itemView == null)
            {
                int layoutResId = 0;
                switch (viewType)
                {
                    case 0: layoutResId = R.layout.frm_row_lock_displayed;break;
                    case 1: layoutResId = R.layout.frm_row_lock_available;break;
                    case 2: layoutResId = R.layout.frm_row_lock_other_available;break;
                    case 3: layoutResId = R.layout.frm_row_lock_other_displayed;break;
                    default: break;
                }
                if (layoutResId != 0)
                    itemView = ViewInflater.inflate(parent, layoutResId, parent, false);
            }
            if (itemView != null)
            {
                // Null for view types 2 and 3, which read otherInfo instead.
                final LockNotInstalled lockInfo = entry.lockInfo;
                switch (viewType)
                {
                    case 0:
                    {
                        TextView txtName = (TextView)itemView.findViewById(R.id.tv_lock_name);
                        TextView txtRef = (TextView)itemView.findViewById(R.id.tv_lock_ref);
                        txtName.setText(lockInfo.name);
                        txtRef.setText(lockInfo.reference);
                        break;
                    }
                    case 1:
                    {
                        TextView txtName = (TextView)itemView.findViewById(R.id.tv_lock_name);
                        TextView txtRef = (TextView)itemView.findViewById(R.id.tv_lock_ref);
                        TextView txtComment = (TextView)itemView.findViewById(R.id.tv_lock_comment);
                        View removeBtn = itemView.findViewById(R.id.v_lock_action);
                        txtName.setText(lockInfo.name);
                        txtRef.setText(lockInfo.reference);
                        txtComment.setText(lockInfo.comment);
                        // A blank comment collapses its line instead of leaving empty space.
                        txtComment.setVisibility(StringUtils.isBlank(lockInfo.comment) ? View.GONE : View.VISIBLE);
                        removeBtn.setTag(lockInfo);
                        removeBtn.setOnClickListener(rowClickListener);
                        // Users without the SETTINGS_LOCK right see no action button, though the
                        // listener is still attached.
                        removeBtn.setVisibility(canEdit ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case 2:
                    {
                        Lock otherInfo = entry.otherInfo;
                        TextView txtName = (TextView)itemView.findViewById(R.id.tv_lock_name);
                        TextView txtRef = (TextView)itemView.findViewById(R.id.tv_lock_ref);
                        txtName.setText(otherInfo.name);
                        txtRef.setText(otherInfo.reference);
                        break;
                    }
                    case 3:
                    {
                        Lock otherInfo = entry.otherInfo;
                        TextView txtName = (TextView)itemView.findViewById(R.id.tv_lock_name);
                        TextView txtRef = (TextView)itemView.findViewById(R.id.tv_lock_ref);
                        TextView txtComment = (TextView)itemView.findViewById(R.id.tv_lock_comment);
                        View locIcon = itemView.findViewById(R.id.v_lock_location_icon);
                        TextView txtLocName = (TextView)itemView.findViewById(R.id.tv_lock_location_name);
                        TextView txtLocDate = (TextView)itemView.findViewById(R.id.tv_lock_location_date);
                        TextView txtLocComment = (TextView)itemView.findViewById(R.id.tv_lock_location_comment);
                        View removeBtn = itemView.findViewById(R.id.v_lock_other_action);
                        txtName.setText(otherInfo.name);
                        txtRef.setText(otherInfo.reference);
                        txtComment.setText(otherInfo.comment);
                        txtComment.setVisibility(StringUtils.isBlank(otherInfo.comment) ? View.GONE : View.VISIBLE);
                        // The first type 3 row drawn after a reload queries all installation
                        // levels once.
                        if (parentIndex == null)
                            parentIndex = new ParentPathIndex(activity);
                        LockInstallationLevel level = null;
                        // A Lock with no installation level gets a null path, which hides the
                        // location icon.
                        Long levelId = otherInfo.installationLevelId;
                        if (levelId != null)
                            level = (LockInstallationLevel)parentIndex.pathById.get(levelId);
                        String locationPath = null;
                        // Walk up the parent levels to build the location path
                        while (level != null)
                        {
                            // Each ancestor's name is passed ahead of the path built so far; the
                            // loop ends at a level with no parentId or with one missing from the
                            // index.
                            locationPath = StringUtils.join(level.name, locationPath, " > ");
                            Long parentId = level.parentId;
                            level = parentId != null ? (LockInstallationLevel)parentIndex.pathById.get(parentId) : null;
                        }
                        txtLocName.setText(locationPath);
                        locIcon.setVisibility(StringUtils.isBlank(locationPath) ? View.GONE : View.VISIBLE);
                        txtLocDate.setText(MPostHelper.formatDateShort(otherInfo.installationDate));
                        txtLocComment.setText(otherInfo.installationComment);
                        txtLocComment.setVisibility(StringUtils.isBlank(otherInfo.installationComment) ? View.GONE : View.VISIBLE);
                        removeBtn.setTag(otherInfo);
                        removeBtn.setOnClickListener(removeClickListener);
                        removeBtn.setVisibility(canEdit ? View.VISIBLE : View.GONE);
                        break;
                    }
                    default: break;
                }
            }
            return itemView;
        }
    }
}
