/*
 * Android screen that lists bunch records in one of two modes: unassigned bunches or bunch loans,
 * chosen from the shared MPostHelper.cachedFlag. refreshBunches loads the current mode's records
 * from the database. applyFilter then copies and narrows them by the search text and hands the
 * result to BunchAdapter, which flattens them into list rows, with alphabetical type headers only
 * when the search is empty and grouping is enabled. A broadcast receiver registered from onStart
 * to onStop reloads the list on bunch change events. Scanned NFC tags or QR codes are resolved to
 * a strip record, and bunch strips open a checkout or return screen.
 */
package com.nortedor.mpost.ui2;

import com.nortedor.mpost.R;

import app.audit.model.BunchLoan;
import app.audit.model.UnassignedBunch;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.db.DbRecord;
import app.ids.StringIds;
import app.listeners.BunchMainClickListener;
import app.listeners.EditorActionDispatcher;
import app.listeners.ItemClickDispatcher;
import app.listeners.StatusBarActivity;
import app.model4.BunchRecord;
import app.model4.StripRecord;
import app.util.NfcPayloadParser;
import app.sync.BunchSyncer;
import app.sync.RightChecker;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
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
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Main screen listing bunches, either as unassigned bunches or as bunch loans,
 * optionally grouped by type.
 */
public class frm_bunch_main extends StatusBarActivity {

    // ── View refs ──

    public View groupTab, singleTab, groupPanel, singlePanel;
    public ListView bunchList;
    public EditText searchField;
    /**
     * emptyView replaces the list when the adapter has no rows, and selectionBar is shown only
     * while the adapter holds at least one selected id.
     */
    public View emptyView, selectionBar;

    // ── State ──

    /** {@code true} = unassigned bunches (MPostHelper flag 0), {@code false} = bunch loans. */
    public boolean groupMode;
    /** Whether the "group bunches" preference is enabled. */
    public boolean groupingEnabled;
    /** Records shown while {@link #groupMode} is {@code true}. */
    public ArrayList groupBunches = new ArrayList();
    /** Records shown while {@link #groupMode} is {@code false}. */
    public ArrayList singleBunches = new ArrayList();

    /**
     * Created in onCreate; refreshBunches, applyFilter and updateViewVisibility all dereference
     * it, so they must not run before onCreate has assigned it.
     */
    public BunchAdapter adapter;
    /**
     * Non-null exactly while registered: onStart creates and registers it, and onStop or onDestroy
     * unregister it and set it back to null, so the null checks prevent a double registration or a
     * second unregister.
     */
    public ChangeReceiver changeReceiver;
    public static final int DEFAULT_INDEX = 0;

    // ── Search filter ──

    /**
     * Process multi-term keyword search on a mutable list.
     * Splits the filter text by spaces and removes items that do not
     * match each term.
     */
    public static void filterByTerms(String filter, ArrayList items) {
        // With a null or empty filter, or nothing to filter, the list is left untouched. Every
        // item must implement RightChecker, or the cast below throws ClassCastException.
        if (StringUtils.isNullOrEmpty(filter) || items.isEmpty()) return;

        // Splitting on a single space turns repeated spaces into empty terms, for example "ab  cd"
        // becomes "ab", "", "cd"; the empty term is skipped below.
        String[] terms = filter.split(" ");

        for (int t = 0; t < terms.length; t++) {
            String term = terms[t];
            if (!StringUtils.isNullOrEmpty(term)) {
                // Walks backwards so that removing index i does not shift items that are still to
                // be checked. Terms are combined with AND: an item survives only if isAllowed is
                // true for every non-empty term.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (!((RightChecker) items.get(i)).isAllowed(term)) {
                        items.remove(i);
                    }
                }
            }
            // Once every item has been removed, the remaining terms cannot change the result, so
            // the loop stops early.
            if (items.isEmpty()) break;
        }
    }

    // ── Change receiver ──

    public final class ChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Intents without the bunch-change action are ignored.
            if (!StringUtils.hasAction(intent, "Broadcast.BUNCHEVENT_CHANGE")) return;
            // Reloads from the database, which also clears the current selection.
            refreshBunches();
        }
    }

    // ── BaseAdapter for the bunch list (grouped & flat) ────────────────────

    /**
     * Adapter for the bunch list, flat or grouped by type.
     *
     * <p>Row types: 0 = unassigned bunch, 1 = bunch loan, 2 = lost bunch loan, 3 = group header.</p>
     */
    public static final class BunchAdapter extends BaseAdapter {

        /**
         * Kept in step with the activity's groupMode by applyFilter. When the mode changes there,
         * the selection and collapse state are reset first.
         */
        public boolean groupMode;
        /** Items shown while {@link #groupMode} is {@code true}. */
        public final ArrayList groupItems = new ArrayList();
        /** Items shown while {@link #groupMode} is {@code false}. */
        public final ArrayList singleItems = new ArrayList();
        /** Flattened rows (headers + items). */
        public final ArrayList rows = new ArrayList();
        /** IDs of currently-selected bunches. */
        public final HashSet selectedIds = new HashSet();
        /** Collapsed group names (collapse state). */
        public final HashSet collapsedGroups = new HashSet();
        /** Whether grouped display is active. */
        public boolean grouped;

        /**
         * The four types match the Row.viewType values 0 to 3, so the ListView only hands getView
         * a recycled view inflated for the same row type.
         */
        @Override
        public final int getViewTypeCount() { return 4; }

        @Override
        public final int getItemViewType(int position) {
            return ((Row) rows.get(position)).viewType;
        }

        @Override
        public final int getCount() { return rows.size(); }

        @Override
        public final Object getItem(int position) { return rows.get(position); }

        /**
         * The id is just the position, so ids are not stable across rebuildRows calls.
         */
        @Override
        public final long getItemId(int position) { return position; }

        /** A single row in the flattened display list. */
        public static final class Row {
            public final int viewType;
            public UnassignedBunch groupItem;
            public BunchLoan singleItem;
            public String header;
            public boolean expanded;
            public boolean selected;
            /**
             * Set for the first item of the flat list and for the first item under each header (i
             * == 0), so that row's divider is hidden.
             */
            public boolean hideDivider;

            /** Unassigned bunch constructor. */
            public Row(UnassignedBunch item, boolean sel, boolean hd) {
                viewType = 0; groupItem = item; selected = sel; hideDivider = hd;
            }
            /** Bunch loan constructor. */
            public Row(BunchLoan item, boolean sel, boolean hd) {
                // A lost loan becomes type 2, whose row binds no checkbox and no long-loan icon.
                viewType = item.lost ? 2 : 1; singleItem = item; selected = sel; hideDivider = hd;
            }
            /** Group-name header constructor. */
            public Row(String h, boolean exp) {
                viewType = 3; header = h; expanded = exp;
            }
        }

        /** Rebuilds the flat row list from current items + collapsed state. */
        public final void rebuildRows() {
            // Only groupItems is read in group mode and only singleItems otherwise. applyFilter
            // fills the matching list and clears the other.
            rows.clear();
            if (groupMode) {
                if (!grouped) {
                    // No grouping: flat list of items
                    for (int i = 0; i < groupItems.size(); i++) {
                        UnassignedBunch ub = (UnassignedBunch) groupItems.get(i);
                        // Unassigned bunches are selected by loadedId and loans by bunchId, and
                        // both share selectedIds. This is why applyFilter clears it when the mode
                        // changes.
                        rows.add(new Row(ub, selectedIds.contains(ub.loadedId), i == 0));
                    }
                } else {
                    // Grouped by name: headers + items
                    java.util.TreeMap grouped = groupByName(groupItems);
                    for (Object nameObj : grouped.keySet()) {
                        String name = (String) nameObj;
                        // A name missing from collapsedGroups is expanded. A collapsed group adds
                        // only its header row: groups "a" (2 items) and "b" (3 items) with "b"
                        // collapsed give header, item, item, header, which is 4 rows.
                        boolean exp = !collapsedGroups.contains(name);
                        rows.add(new Row(name, exp));
                        if (exp) {
                            List items = (List) grouped.get(nameObj);
                            for (int i = 0; i < items.size(); i++) {
                                UnassignedBunch ub = (UnassignedBunch) items.get(i);
                                rows.add(new Row(ub, selectedIds.contains(ub.loadedId), i == 0));
                            }
                        }
                    }
                }
            } else {
                if (!grouped) {
                    for (int i = 0; i < singleItems.size(); i++) {
                        BunchLoan loan = (BunchLoan) singleItems.get(i);
                        rows.add(new Row(loan, selectedIds.contains(loan.bunchId), i == 0));
                    }
                } else {
                    java.util.TreeMap grouped = groupByName(singleItems);
                    for (Object nameObj : grouped.keySet()) {
                        String name = (String) nameObj;
                        boolean exp = !collapsedGroups.contains(name);
                        rows.add(new Row(name, exp));
                        if (exp) {
                            List items = (List) grouped.get(nameObj);
                            for (int i = 0; i < items.size(); i++) {
                                BunchLoan loan = (BunchLoan) items.get(i);
                                rows.add(new Row(loan, selectedIds.contains(loan.bunchId), i == 0));
                            }
                        }
                    }
                }
            }
            // Tells the ListView to requery getCount and getView after every rebuild, including
            // rebuilds that only toggle a group.
            notifyDataSetChanged();
        }

        /** Groups items by their lower-cased type, ordered alphabetically. */
        public static java.util.TreeMap groupByName(List items) {
            java.util.TreeMap map = new java.util.TreeMap();
            if (items == null || items.isEmpty()) return map;
            // Items with a null or blank type are filed under this lowercased translation, so they
            // sort among the other keys as one group.
            String none = TranslationManager.getTranslation(StringIds.mpost_upper_none).toLowerCase();
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                String name = null;
                if (item instanceof UnassignedBunch) name = ((UnassignedBunch) item).type;
                else if (item instanceof BunchLoan) name = ((BunchLoan) item).bunchType;
                // Items that are neither UnassignedBunch nor BunchLoan also end up with an empty
                // name and fall into the same group.
                if (name == null) name = "";
                // Keys are trimmed and lowercased, so "Van " and "van" share one group. The
                // TreeMap orders the keys by natural String order.
                String key = name.trim().toLowerCase();
                if (StringUtils.isNullOrEmpty(key)) key = none;
                // A group's list is created the first time its key appears, and items keep their
                // input order within each group.
                List list = (List) map.get(key);
                if (list == null) {
                    list = new ArrayList();
                    map.put(key, list);
                }
                list.add(item);
            }
            return map;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) getItem(position);
            int type = row.viewType;
            View v = convertView;

            if (v == null) {
                // An unknown view type leaves layoutId at 0, so nothing is inflated and null is
                // returned below.
                int layoutId = 0;
                switch (type) {
                    case 0: layoutId = R.layout.layout_row_bunch_group; break;
                    case 1: layoutId = R.layout.layout_row_bunch; break;
                    case 2: layoutId = R.layout.layout_row_bunch_lost; break;
                    case 3: layoutId = R.layout.layout_row_group; break;
                }
                if (layoutId != 0) {
                    v = ViewInflater.inflate(parent, layoutId, parent, false);
                }
            }

            // A recycled convertView is rebound as it is, relying on the ListView to pass only
            // views of the same type.
            if (v == null) return v;

            boolean sel = row.selected;
            boolean hideDivider = row.hideDivider;

            switch (type) {
                case 0: { // Unassigned bunch
                    CheckedTextView name = (CheckedTextView) v.findViewById(R.id.item_name);
                    View divider = v.findViewById(R.id.row_divider);
                    UnassignedBunch ub = row.groupItem;
                    name.setText(ub.name);
                    name.setChecked(sel);
                    // Skips the check-mark transition so a recycled row shows its new checked
                    // state at once instead of animating from the previous row's state.
                    name.jumpDrawablesToCurrentState();
                    name.jumpDrawablesToCurrentState();
                    // INVISIBLE keeps the divider's space in the layout, so rows keep the same
                    // height whether or not the divider shows.
                    divider.setVisibility(hideDivider ? View.INVISIBLE : View.VISIBLE);
                    break;
                }
                case 1: { // Bunch loan
                    TextView bunchName = (TextView) v.findViewById(R.id.item_bunch_name);
                    ImageView longLoan = (ImageView) v.findViewById(R.id.item_lost_icon);
                    TextView taker = (TextView) v.findViewById(R.id.item_taker_name);
                    TextView date = (TextView) v.findViewById(R.id.item_date);
                    TextView time = (TextView) v.findViewById(R.id.item_time);
                    CheckBox cb = (CheckBox) v.findViewById(R.id.item_checkbox);
                    View divider = v.findViewById(R.id.row_divider);
                    BunchLoan loan = row.singleItem;
                    bunchName.setText(loan.bunchName);
                    longLoan.setVisibility(loan.longLoan ? View.VISIBLE : View.GONE);
                    // Combined taker first + last name + company
                    taker.setText(StringUtils.join(StringUtils.join(loan.takerFirstname, loan.takerLastname, " "), loan.takerCompany, " - "));
                    date.setText(MPostHelper.formatDateShort(loan.startDate));
                    time.setText(MPostHelper.formatTime(loan.startDate));
                    cb.setChecked(sel);
                    cb.jumpDrawablesToCurrentState();
                    divider.setVisibility(hideDivider ? View.INVISIBLE : View.VISIBLE);
                    break;
                }
                case 2: { // Lost bunch
                    TextView bunchName = (TextView) v.findViewById(R.id.item_bunch_name);
                    TextView taker = (TextView) v.findViewById(R.id.item_taker_name);
                    TextView date = (TextView) v.findViewById(R.id.item_date);
                    TextView time = (TextView) v.findViewById(R.id.item_time);
                    View divider = v.findViewById(R.id.row_divider);
                    BunchLoan loan = row.singleItem;
                    bunchName.setText(loan.bunchName);
                    taker.setText(StringUtils.join(StringUtils.join(loan.takerFirstname, loan.takerLastname, " "), loan.takerCompany, " - "));
                    date.setText(MPostHelper.formatDateShort(loan.startDate));
                    time.setText(MPostHelper.formatTime(loan.startDate));
                    divider.setVisibility(hideDivider ? View.INVISIBLE : View.VISIBLE);
                    break;
                }
                case 3: { // Group header
                    TextView name = (TextView) v.findViewById(R.id.group_name);
                    ImageView arrow = (ImageView) v.findViewById(R.id.grp_item_ico);
                    // Group keys are stored lowercased, so the header shows them upper-cased.
                    name.setText(row.header.toUpperCase());
                    arrow.setImageResource(row.expanded ? R.drawable.ic_expanded : R.drawable.ic_collapsed);
                    break;
                }
            }

            return v;
        }
    }

    // ── Barcode scan ────────────────

    /**
     * Opens the barcode scanner; its result is handled in
     * {@link #onActivityResult} and passed to {@link #onTagDiscovered}.
     */
    @Override
    public final void onBarcodeScanned() {
        // Request code 1 is the value onActivityResult matches to route the scanner's result.
        Intent barcodeIntent = new Intent(this, frm_barcode.class);
        barcodeIntent.putExtra("ScanQrCodeTfID", true);
        startActivityForResult(barcodeIntent, 1);
    }

    // ── Filter & load ───────────────

    /**
     * Filters the current bunch list by the EditText keyword
     * and enables grouping if no filter is active and grouping is enabled.
     */
    public final void applyFilter() {
        // The keyword is trimmed, lowercased and normalized before being split into terms. Whether
        // a term matches is decided by each record's isAllowed.
        String keyword = StringUtils.normalize(searchField.getText().toString().trim().toLowerCase());

        // Grouping applies only to an empty search with the preference on. For example, an empty
        // field shows headers, and typing any letter switches to a flat list.
        boolean deep = StringUtils.isNullOrEmpty(keyword) && groupingEnabled;

        // Filtering works on fresh copies, so groupBunches and singleBunches stay complete for the
        // next keystroke.
        ArrayList filteredGroup = new ArrayList();
        ArrayList filteredSingle = new ArrayList();

        if (groupMode) {
            if (groupBunches != null)
                filteredGroup.addAll(groupBunches);
            filterByTerms(keyword, filteredGroup);
        } else {
            if (singleBunches != null)
                filteredSingle.addAll(singleBunches);
            filterByTerms(keyword, filteredSingle);
        }

        // Ids and group names from one record kind mean nothing in the other, so both sets are
        // reset on a mode switch.
        if (adapter.groupMode != groupMode) {
            adapter.groupMode = groupMode;
            adapter.selectedIds.clear();
            adapter.collapsedGroups.clear();
        }

        adapter.grouped = deep;
        adapter.groupItems.clear();
        adapter.singleItems.clear();

        if (adapter.groupMode) {
            adapter.groupItems.addAll(filteredGroup);
        } else {
            adapter.singleItems.addAll(filteredSingle);
        }

        adapter.rebuildRows();

        // isEmpty depends on getCount, that is the row count, so a list with only collapsed
        // headers still counts as non-empty.
        boolean empty = adapter.isEmpty();
        bunchList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the bunches of the current mode from the DB and applies the current search filter.
     */
    public final void refreshBunches() {
        // MPostHelper.cachedFlag == 0 selects unassigned bunches, and any other value selects
        // bunch loans.
        groupMode = MPostHelper.cachedFlag == 0;
        groupTab.setSelected(groupMode);
        singleTab.setSelected(!groupMode);

        if (groupMode) {
            groupBunches = DatabaseManager.queryLimited(
                    this, UnassignedBunch.class, null, 0);
            // The list for the inactive mode is emptied, so only the current mode's records are
            // held. The active list is replaced by the query result, which applyFilter
            // null-checks.
            singleBunches.clear();
        } else {
            singleBunches = DatabaseManager.queryLimited(
                    this, BunchLoan.class, null, 0);
            groupBunches.clear();
        }

        // The selection is cleared before applyFilter rebuilds the rows, so no reloaded row starts
        // out checked.
        adapter.selectedIds.clear();
        applyFilter();
        // Runs after the selection is cleared, so the selection bar is hidden after every reload.
        updateViewVisibility();
    }

    /**
     * Updates visibility of the group/single panels and the
     * selection bar based on current state.
     */
    public final void updateViewVisibility() {
        if (groupMode) {
            groupPanel.setVisibility(View.VISIBLE);
            singlePanel.setVisibility(View.GONE);
        } else {
            groupPanel.setVisibility(View.GONE);
            singlePanel.setVisibility(View.VISIBLE);
        }
        selectionBar.setVisibility(adapter.selectedIds.size() > 0 ? View.VISIBLE : View.GONE);
    }

    // ── Lifecycle ────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_bunch_main);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_bunchs);

        // ── View refs ──
        groupTab = findViewById(R.id.btn_grouped);
        singleTab = findViewById(R.id.btn_single);
        bunchList = (ListView) findViewById(R.id.bunch_list);
        emptyView = findViewById(R.id.empty_hint);
        searchField = (EditText) findViewById(R.id.search_field);
        groupPanel = findViewById(R.id.group_mode_panel);
        singlePanel = findViewById(R.id.single_mode_panel);
        selectionBar = findViewById(R.id.selection_panel);

        // ── QR scan button ──
        View btnScanQr = findViewById(R.id.btn_add_qrcode);

        // ── Wire up buttons ──
        groupTab.setOnClickListener(new BunchMainClickListener(this, 0));
        singleTab.setOnClickListener(new BunchMainClickListener(this, 1));
        btnScanQr.setOnClickListener(new BunchMainClickListener(this, 2));

        // Check config flag before showing the QR action button
        boolean qrEnabled = ServiceLocator.persistentConfig.hasKey(this,
                "QRCODE_ENABLED");
        // The QR button depends only on whether the config key exists, not on its value.
        btnScanQr.setVisibility(qrEnabled ? View.VISIBLE : View.GONE);

        // Create adapter
        adapter = new BunchAdapter();
        bunchList.setAdapter(adapter);

        bunchList.setOnItemClickListener(new ItemClickDispatcher(3, this));

        searchField.setOnEditorActionListener(new EditorActionDispatcher(0, this));

        // Per-keystroke search
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable s) {
                // Every edit refilters the lists already in memory. The database is reloaded only
                // by refreshBunches.
                applyFilter();
            }
            @Override
            public final void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override
            public final void onTextChanged(CharSequence s, int a, int b, int c) {}
        });

        groupPanel.setOnClickListener(new BunchMainClickListener(this, 3));

        singlePanel.setOnClickListener(new BunchMainClickListener(this, 4));

        // Default state: group panel visible
        groupPanel.setVisibility(View.VISIBLE);
        // This starting state is corrected by updateViewVisibility when refreshBunches runs from
        // onStart.
        singlePanel.setVisibility(View.GONE);

        // Read grouping preference
        groupingEnabled = ServiceLocator.persistentConfig.hasKey(this, "GROUP_BUNCHES_ENABLED");

        // ── Handle launching intent with a tag scan reference ──
        if (savedInstanceState == null) {
            // Only on a fresh creation, so a recreated activity does not handle the launch tag
            // again. This runs inside onCreate, before onStart has loaded the list.
            String tagRef = savedExtras.getString("TagScanReference");
            if (!StringUtils.isNullOrEmpty(tagRef)) {
                onTagDiscovered(tagRef, null);
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // onStop normally has already unregistered the receiver, so the null check avoids a second
        // unregister.
        if (changeReceiver != null) {
            StringUtils.unregisterReceiver(this, changeReceiver);
            changeReceiver = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (changeReceiver == null) {
            changeReceiver = new ChangeReceiver();
            StringUtils.registerReceiver(this,
                    "Broadcast.BUNCHEVENT_CHANGE", changeReceiver);
        }
        // Reloads every time the screen becomes visible, which picks up changes broadcast while
        // the receiver was unregistered.
        refreshBunches();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregister the bunch-change broadcast receiver.
        if (changeReceiver != null) {
            StringUtils.unregisterReceiver(this, changeReceiver);
            changeReceiver = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scanner result is handled. A missing data intent yields a null uid,
        // which onTagDiscovered ignores.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String uid = null;
            if (data != null)
                uid = data.getStringExtra("GenuineTFCodeID");
            onTagDiscovered(uid, "QRCODE");
        }
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    // ── Tag discovered ─────────────────────────────────────────────────

    /**
     * Handles a scanned tag or QR code.
     * Looks up the strip record by the UID, loads the bunch it references,
     * and starts the checkout or return activity.
     * Falls back to a reversed UID lookup if the config flag is enabled.
     * Plays an alert sound when an activity is started.
     */
    @Override
    public final void onTagDiscovered(String uid, String tagType) {
        // A null or empty uid is ignored without any lookup or sound.
        if (StringUtils.isNullOrEmpty(uid)) return;

        StripRecord strip = MPostHelper.findReference(uid);

        // Fallback: reversed UID lookup when config enabled
        if (strip == null && ServiceLocator.persistentConfig.hasKey(this,
                "AcceptReversedTagID")) {
            // The reversed-hex-pair lookup is tried only when the direct lookup found nothing and
            // the config key exists.
            strip = MPostHelper.findReference(
                    NfcPayloadParser.reverseHexPairs(uid));
        }

        // Only handle bunches
        String stripType = strip != null ? strip.stripType : null;
        if (stripType == null) stripType = "";
        // A missing strip, a null type or any type other than "Bunch" stops here, so strip is
        // non-null from this point on.
        if (!stripType.equals("Bunch"))
            return;

        String bunchId = strip.objectId;

        DbRecord bunch = new BunchRecord();
        // The bunch must load from the database. The loaded record is only an existence check and
        // is not used afterwards.
        if (StringUtils.isNullOrEmpty(bunchId) || !bunch.loadByStringId(this, bunchId))
            return;

        Intent intent;
        // A closed bunch opens the checkout screen and any other opens the return screen. Both
        // receive a one-element "BunchIDs" array.
        if (BunchSyncer.isBunchClosed(bunchId)) {
            intent = new Intent(this, frm_bunch_checkout.class);
            intent.putExtra("BunchIDs", new String[]{ bunchId });
        } else {
            intent = new Intent(this, frm_bunch_return.class);
            intent.putExtra("BunchIDs", new String[]{ bunchId });
        }
        startActivity(intent);
        // The alert sounds only after an activity has started. Every early return above stays
        // silent.
        SoundPlayer.playAlert(this);
    }
}
