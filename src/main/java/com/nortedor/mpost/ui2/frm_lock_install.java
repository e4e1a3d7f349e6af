/*
 * A screen for setting where a lock is installed. It loads the lock named by the "LockId" extra,
 * or on recreation decodes the Base64 "LockInstall" string, into a ContainerState that the
 * activity and its LocationAdapter share. The adapter shows a header row for the lock, then either
 * a one-line location path or a row of per-level chips, then a title row. The chips and the dialog
 * both draw on a LocationIndex of all installation levels grouped by parent, which is built
 * lazily. onSaveInstanceState writes the lock id, the title and the items in exactly the order
 * onCreate reads them back.
 */
package com.nortedor.mpost.ui2;

import app.sync.TranslationManager;

import app.alarm.ResultHandler;
import app.db.DatabaseManager;
import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.listeners.ItemClickDispatcher;
import app.listeners.ListDialogShowListener;
import app.listeners.LockInstallDialogClickListener;
import app.listeners.LockItemSelectedListener;
import app.listeners.SearchEditorActionListener;
import app.listeners.StatusBarActivity;
import app.missions.ClickDispatcher;
import app.model2.ContainerState;
import app.model2.ItemList;
import app.model2.ListItem;
import app.model4.Lock;
import app.model4.LockInstallationLevel;
import app.ui.callbacks.DialogDismissListener;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Lock installation form.
 * Shows the lock, its title and its location path (L1 > L2 > ...) taken from the item list,
 * and lets the user pick each location level from a filterable dialog.
 */
public class frm_lock_install extends StatusBarActivity {

    /**
     * The lock being edited, with its title and location items. The adapter holds the same
     * reference, and it stays null only when no lock could be loaded, in which case onCreate
     * finishes the activity.
     */
    public ContainerState container;

    /**
     * This view is shown whenever the container's items report not complete, and hidden otherwise.
     */
    public View emptyView;
    public LocationAdapter adapter;

    // ===================== ON CREATE =====================

    public LocationIndex index;

    /**
     * An item at or below this index is offered the root levels in the dialog, meaning levels with
     * a null parent; any higher index is offered the children of the item before it.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_lock_install);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_lock_install_title);

        emptyView = findViewById(R.id.frmLockInstall_EmptyView);
        View btnNext = findViewById(R.id.frmLockInstall_BtnNext);
        ListView listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(adapter = new LocationAdapter(this));
        // Row clicks on the main list and the Next button both go through dispatchers tagged 8 on
        // this activity.
        listView.setOnItemClickListener(new ItemClickDispatcher(8, this));
        btnNext.setOnClickListener(new ClickDispatcher(8, this));

        // A non-null bundle means the activity is being recreated, so state comes from the string
        // written by onSaveInstanceState; on a fresh start the lock id comes from the launch
        // extras instead.
        if (savedInstanceState != null) {
            String encoded = savedInstanceState.getString("LockInstall");
            // A missing or blank string leaves blob null, and reading only goes ahead when the
            // reader reports remaining bytes.
            byte[] blob = StringUtils.isBlank(encoded) ? null : Base64.decode(encoded, Base64.DEFAULT);

            // restore lock, title and location items in the order they were saved
            ContainerState restored = null;
            ByteReader reader = new ByteReader(blob);
            if (reader.hasRemaining()) {
                try {
                    String lockId = reader.readVarString();
                    Lock lock = new Lock();
                    // If no lock matches the stored id, restored stays null, the title and items
                    // are never read, and the activity finishes below.
                    if (lock.loadByStringId(this, lockId))
                        restored = new ContainerState(lock);
                } catch (IOException e) {
                    // unreadable state: nothing is restored
                }
                // The title and items are read only once the lock exists. A read failure partway
                // through keeps what was already set, so the title can be restored while the items
                // keep whatever the ContainerState constructor gave them.
                if (restored != null) {
                    try {
                        restored.title = reader.readVarString();
                        restored.items = ItemList.parse(reader.readVarBytes());
                    } catch (IOException e) {
                        // keep what could be read
                    }
                }
            }
            container = restored;
        } else {
            // On a fresh start only the lock is loaded; the title and items start from the
            // ContainerState constructor's values.
            String lockId = savedExtras.getString("LockId");

            Lock lock = new Lock();
            if (lock.loadByStringId(this, lockId))
                container = new ContainerState(lock);
        }

        // A lock that cannot be loaded ends the screen at once, and the adapter is never bound to
        // a container.
        if (container == null) {
            finish();
        } else {
            adapter.container = container;
            adapter.rebuild();

            emptyView.setVisibility(container != null && !container.items.isComplete() ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Builds and shows a filterable picker for one location item. For index 0 it lists the root
     * levels. For a higher index it lists the children of the previous item's code, so an item at
     * index 2 whose item 1 has code 17 is offered childrenOf(17). If the previous item has no
     * code, the list is empty. Results reach the activity through a ResultHandler tagged 2.
     */
    public static void showLocationDialog(frm_lock_install activity, ListItem item) {
        ResultHandler callback = new ResultHandler(2, activity);
        // The index is built on first use and cached on the activity; describe shares it and
        // creates it the same lazy way.
        if (activity.index == null) activity.index = new LocationIndex(activity);
        LocationIndex index = activity.index;

        List<LockInstallationLevel> data;
        if (item.index > DEFAULT_INDEX) {

            // The parent of a level is the item one position earlier in the container's list.
            ListItem parentItem = activity.container.items.getItem(item.index - 1);
            Long parentId = parentItem.code;
            if (parentId != null) {
                data = index.childrenOf(parentId);
            } else
                data = new ArrayList<>();
        } else
            data = index.childrenOf(null);


        // create filter items
        ArrayList<ListFilter.FilterItem> filterItems = new ArrayList<>(data.size());
        // Filter items keep the index's order, which is by parent and then by name, ignoring case.
        for (LockInstallationLevel entry : data) {
            filterItems.add(new ListFilter.FilterItem(entry));
        }

        // crete views
        View customView = LayoutInflater.from(activity).inflate(R.layout.dlg_list_filter, null);
        EditText textView = (EditText) customView.findViewById(R.id.dlgListFilter_EditText);
        ListView dialogList = (ListView) customView.findViewById(R.id.listView);

        // create adapter
        ListFilter.FilterListAdapter dialogAdapter = new ListFilter.FilterListAdapter();
        dialogList.setAdapter(dialogAdapter);

        // create dialog
        textView.setText(item.label);
        // The edit box has already been prefilled with the item's current label. OK hands the
        // typed text, the item, the candidates and the callback to LockInstallDialogClickListener,
        // while Cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TranslationManager.getTranslation(StringIds.mpost_lock_install_location_select))
                .setView(customView)
                .setCancelable(true)
                .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new LockInstallDialogClickListener(textView, item, filterItems, callback))
                .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_cancel), new DialogDismissListener(6));
        // The clear button is offered only when the item already holds a value.
        if (!item.isUnset()) {
            builder.setNeutralButton(TranslationManager.getTranslation(StringIds.mpost_lock_install_location_clear), new DialogClickListener(item, 8, callback));
        }
        AlertDialog dialog = builder.create();


        // initialize dialog
        dialog.setCanceledOnTouchOutside(false);
        // The show listener receives the same filter list, list view and adapter that the text
        // watcher and row listener use, so all three act on one list.
        dialog.setOnShowListener(new ListDialogShowListener(textView, filterItems, dialogList, dialogAdapter));

        textView.setOnEditorActionListener(new SearchEditorActionListener(activity, textView, dialog));
        // Typing in the box filters the candidate list while the dialog is open.
        textView.addTextChangedListener(new SearchTextWatcher(filterItems, dialogList, dialog));

        // Tapping a row selects that level for this item directly, without pressing OK.
        dialogList.setOnItemClickListener(new LockItemSelectedListener(dialogAdapter, item, dialog, callback));

        dialog.show();
    }

    /**
     * Loads every installation level once, ordered by FK_Parent and then by Name, ignoring case.
     * byId maps each rowId to its level. byParent groups levels by parent id, so each bucket keeps
     * the query order and lists its children by name.
     */
    public static final class LocationIndex {
        public final HashMap<Long, LockInstallationLevel> byId;
        public final HashMap<Long, List<LockInstallationLevel>> byParent;

        public LocationIndex(Context context) {
            ArrayList<LockInstallationLevel> all = DatabaseManager.queryAllWith(context, LockInstallationLevel.class, null, null, "FK_Parent, Name COLLATE NOCASE ASC");

            this.byId = new HashMap<>(all.size());
            this.byParent = new HashMap<>();

            for (LockInstallationLevel e : all) {
                // Two levels with the same rowId would leave only the later one in byId.
                byId.put(e.rowId, e);

                // A null parent is stored under -1L, the same key childrenOf looks up for null, so
                // root levels share one bucket.
                long parentKey = (e.parentId != null) ? e.parentId : -1L;
                List<LockInstallationLevel> bucket = byParent.get(parentKey);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    byParent.put(parentKey, bucket);
                }
                bucket.add(e);
            }
        }

        public final List<LockInstallationLevel> childrenOf(Long parentId) {
            long key = (parentId != null) ? parentId : -1L;
            List<LockInstallationLevel> res = byParent.get(key);
            // An unknown parent gets a fresh empty list, so callers can iterate without a null
            // check. A found list is the index's own bucket, so any change a caller makes to it
            // changes the index.
            return (res != null) ? res : new ArrayList<LockInstallationLevel>();
        }
    }

    @Override
    public final void onPopupClick(View view) {
        // Popup clicks close the screen.
        finish();
    }

    /**
     * Returns the text shown for a location item. A null or unset item gives null. An item with a
     * code gives that level's name from the index, or "?" when the code is not in it, for example
     * code 42 after that level was removed. Otherwise it gives the item's label, or "?" when the
     * label is blank.
     */
    public final String describe(ListItem item) {

        // nothing to describe
        if (item == null)
            return null;

        // ROOT: UNSET
        if (item.isUnset())
            return null;

        // code-based: look up the level name
        if (item.code != null) {
            // Ensure index is initialized (lazy init)
            if (index == null) {
                index = new LocationIndex(this);
            }

            LockInstallationLevel level = index.byId.get(item.code);

            // Fallback if code no longer exists
            return (level != null) ? level.name : "?";
        }

        // label-only: label, or "?" when blank
        String label = item.label;
        if (StringUtils.isBlank(label))
            return "?";

        return label;
    }

    // ===================== BACK NAVIGATION =====================

    @Override
    public final void onBackPressed() {
        // Back first collapses the chips row back into the path row, and only a second press
        // closes the screen.
        if (adapter.expanded) {
            adapter.expanded = false;
            adapter.rebuild();
        } else {
            finish();
        }
    }

    // ===================== SAVE =====================

    @SneakyThrows
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when there is no container, so recreation then finds no "LockInstall"
        // string and the activity finishes.
        super.onSaveInstanceState(outState);

        if (container != null) {
            ByteWriter state = new ByteWriter();
            // The record layout is the lock's record id (null without a host), then the title,
            // then the items blob. onCreate reads these fields in the same order and loads the
            // lock with loadByStringId.
            state.writeVarString(container.host != null ? container.host.recordId : null);
            state.writeVarString(container.title);

            // each item is written as a length-prefixed (7-bit varint) record of code and label
            ItemList items = container.items;
            ByteWriter.BufferedByteStream itemsBlob = new ByteWriter.BufferedByteStream();
            for (ListItem item : items.items) {
                ByteWriter itemState = new ByteWriter();
                itemState.writeNullableLong(item.code);
                itemState.writeVarString(item.label);
                byte[] itemBytes = itemState.buffer.toByteArray();
                // Each item record is its nullable code followed by its label, preceded by its
                // byte length.
                int length = itemBytes != null ? itemBytes.length : 0;
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // The length is written low 7 bits first, and every byte except the last has 0x80
                // set. A length of 300 gives 44 with 0x80 set (0xAC) and then 2. A length of 0
                // writes a single 0 byte and no payload.
                byte chunk = (byte) (length & 0x7f);
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    itemsBlob.write(chunk | 0x80);
                    chunk = (byte) (rest & 0x7f);
                }
                itemsBlob.write(chunk);
                if (length > 0) {
                    itemsBlob.write(itemBytes, 0, length);
                }
            }
            // onCreate reads this blob back with ItemList.parse, so the record layout here
            // and the reader there must change together.
            state.writeVarBytes(itemsBlob.toByteArray());

            byte[] raw = state.buffer.toByteArray();

            // An empty buffer is stored as null, which onCreate treats as blank, so nothing is
            // restored.
            String encoded = (raw != null && raw.length > 0)
                    ? Base64.encodeToString(raw, Base64.DEFAULT)
                    : null;

            outState.putString("LockInstall", encoded);
        }
    }

    // ===================== ADAPTER =====================

    public static final class LocationAdapter extends BaseAdapter {

        /**
         * The row type chooses the layout in getView: 1 is the lock header, 2 the path, 3 the
         * chips, 4 the title and 5 a spacer. Any other value gets a blank row.
         */
        public static final class Row {
            public final int type;

            public Row(int type) {
                this.type = type;
            }
        }

        public final frm_lock_install activity;
        /**
         * One listener serves all five chip views; the ListItem in each view's tag tells it which
         * level was tapped.
         */
        public final ClickDispatcher clickListener = new ClickDispatcher(9, this);
        public final ArrayList<Row> rows = new ArrayList<>();

        /**
         * Decides whether rebuild shows the chips row (3) or the path row (2); any change takes
         * effect only after rebuild.
         */
        public boolean expanded;
        public ContainerState container;

        public LocationAdapter(frm_lock_install activity) {
            this.activity = activity;
        }

        public final String labelOf(ListItem item) {
            return activity.describe(item);
        }

        /**
         * Produces exactly three rows when a container is set (header, path or chips, then title)
         * and none when it is not, then tells the list to redraw.
         */
        public final void rebuild() {
            rows.clear();

            if (container != null) {
                rows.add(new Row(1));

                rows.add(new Row(expanded ? 3 : 2));
                rows.add(new Row(4));
            }

            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return rows.size();
        }

        @Override
        public final Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getViewTypeCount() {
            // Android requires each getItemViewType result to be below this count, so 6 covers the
            // type codes 1 to 5 returned directly from Row.
            return 6;
        }

        @Override
        public final int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            int type = rows.get(position).type;

            // Because the view type equals the row type, a recycled view always matches its row's
            // layout and is only inflated when none is available.
            if (view == null) {
                int layoutId;
                switch (type) {
                    case 1: // lock header
                        layoutId = R.layout.row_lock_install_header;
                        break;
                    case 2: // location path
                        layoutId = R.layout.row_lock_install_location_crumb;
                        break;
                    case 3: // location levels
                        layoutId = R.layout.row_lock_install_location_chips;
                        break;
                    case 4: // title
                        layoutId = R.layout.row_lock_install_title;
                        break;
                    case 5: // spacer
                        layoutId = R.layout.row_spacer_view;
                        break;
                    default:
                        layoutId = R.layout.row_lock_install_blank;
                        break;
                }

                view = ViewInflater.inflate(parent, layoutId, parent, false);
            }

            if (view != null) {
                switch (type) {
                    case 1: {
                        TextView nameView = (TextView) view.findViewById(R.id.rowLockInstallHeader_Name);
                        TextView referenceView = (TextView) view.findViewById(R.id.rowLockInstallHeader_Reference);
                        TextView commentView = (TextView) view.findViewById(R.id.rowLockInstall_Text);

                        // The header row expects the container to have a host lock; its comment
                        // line is hidden when the comment is blank.
                        Lock lock = container.host;

                        nameView.setText(lock.name);
                        referenceView.setText(lock.reference);

                        commentView.setText(lock.comment);
                        commentView.setVisibility(StringUtils.isBlank(lock.comment) ? View.GONE : View.VISIBLE);
                        break;
                    }

                    case 4: {
                        ImageView completionView = (ImageView) view.findViewById(R.id.rowLockInstall_IconValid);
                        TextView fullName = (TextView) view.findViewById(R.id.rowLockInstall_Text);

                        String title = container.title;
                        if (title == null)
                            title = "";

                        // A null title counts as empty, and surrounding spaces are trimmed, so a
                        // title of "  " shows the no icon.
                        title = title.trim();

                        boolean emptyName = StringUtils.isBlank(title);
                        completionView.setImageResource(emptyName ? R.drawable.ic_complete_no : R.drawable.ic_complete_yes);
                        fullName.setText(title);
                        break;
                    }

                    case 2: {
                        // full location path in one line
                        ImageView completionView = (ImageView) view.findViewById(R.id.rowLockInstall_IconValid);
                        TextView fullName = (TextView) view.findViewById(R.id.rowLockInstall_FullName);

                        ItemList items = container.items;

                        // The icon maps a complete item list to the empty icon and an incomplete
                        // one to the yes icon, the same mapping the chips row uses.
                        completionView.setImageResource(items.isComplete() ? R.drawable.ic_complete_empty : R.drawable.ic_complete_yes);

                        // build full location path string
                        String result = null;
                        // The path walks from item 0 through index + 1 until the first unset item,
                        // joining the names from describe with " > ". For example, two set levels
                        // followed by an unset one give those two names joined by " > ".
                        if (!items.isComplete()) {
                            ListItem item = items.getItem(0);

                            while (!item.isUnset()) {
                                result = StringUtils.joinWith(result, labelOf(item), " > ");
                                item = items.getItem(item.index + 1);
                            }
                        }

                        fullName.setText(result);
                        break;
                    }

                    case 3: {
                        ImageView completionView = (ImageView) view.findViewById(R.id.rowLockInstall_IconValid);
                        TextView levelOneView = (TextView) view.findViewById(R.id.rowLockInstallChips_LevelOne);
                        TextView levelTwoView = (TextView) view.findViewById(R.id.rowLockInstallChips_LevelTwo);
                        TextView levelThreeView = (TextView) view.findViewById(R.id.rowLockInstallChips_LevelThree);
                        TextView levelFourView = (TextView) view.findViewById(R.id.rowLockInstallChips_LevelFour);
                        TextView levelFiveView = (TextView) view.findViewById(R.id.rowLockInstallChips_LevelFive);

                        ItemList items = container.items;

                        completionView.setImageResource(items.isComplete() ? R.drawable.ic_complete_empty : R.drawable.ic_complete_yes);
                        // Exactly five levels, 0 to 4, are shown. An unset level gets null text
                        // from describe, and each level from the second on is hidden while the
                        // level before it is unset.
                        levelOneView.setText(labelOf(items.getItem(0)));
                        levelTwoView.setText(labelOf(items.getItem(1)));
                        levelThreeView.setText(labelOf(items.getItem(2)));
                        levelFourView.setText(labelOf(items.getItem(3)));
                        levelFiveView.setText(labelOf(items.getItem(4)));

                        // hide levels whose previous level is unset
                        levelTwoView.setVisibility(items.getItem(0).isUnset() ? View.GONE : View.VISIBLE);
                        levelThreeView.setVisibility(items.getItem(1).isUnset() ? View.GONE : View.VISIBLE);
                        levelFourView.setVisibility(items.getItem(2).isUnset() ? View.GONE : View.VISIBLE);
                        levelFiveView.setVisibility(items.getItem(3).isUnset() ? View.GONE : View.VISIBLE);

                        // bind tags to crumbs
                        levelOneView.setTag(items.getItem(0));
                        levelTwoView.setTag(items.getItem(1));
                        levelThreeView.setTag(items.getItem(2));
                        levelFourView.setTag(items.getItem(3));
                        levelFiveView.setTag(items.getItem(4));

                        // clicks
                        levelOneView.setOnClickListener(clickListener);
                        levelTwoView.setOnClickListener(clickListener);
                        levelThreeView.setOnClickListener(clickListener);
                        levelFourView.setOnClickListener(clickListener);
                        levelFiveView.setOnClickListener(clickListener);
                        break;
                    }
                }
            }
            // The same view comes back for a row of any type; spacer and blank rows are inflated
            // and returned without binding.
            return view;
        }
    }
}
