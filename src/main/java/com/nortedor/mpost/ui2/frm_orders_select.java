/*
 * Shows a filterable list of instruction records (orders) and opens the selected one in
 * frm_order_show. The filter inputs sit in a sliding panel, and their values are copied into the
 * filter fields only when onPttStateChanged hides the panel. reloadInstructions turns those fields
 * into an SQL WHERE clause, loads the matching rows, wraps them as InstructionEntity objects and
 * puts them into OrderAdapter. Filter values are read from savedExtras in onCreate and written
 * back in onSaveInstanceState under the same keys. The list reloads in onStart and whenever the
 * receiver, registered from onStart to onStop, gets a "Broadcast.POSTORDER_CHANGE" broadcast.
 */
package com.nortedor.mpost.ui2;

import app.model2.InstructionEntity;

import app.model4.InstructionRecord;

import app.sync.AppBootstrap;
import app.sync.SyncedEntity;
import app.model2.ContactModel;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.ids.UiUtils;
import app.listeners.StatusBarActivity;
import app.db.DatabaseManager;
import app.util.DeviceUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.view.ViewInflater;

import com.nortedor.mpost.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class frm_orders_select extends StatusBarActivity {

    /**
     * Zero value compared against the item count and against each record's isNew flag.
     */
    public static final int NO_VALUE = 0;

    public OrderAdapter adapter;
    public View filterPanel;
    public ListView listView;
    public View emptyView;
    public EditText titleEdit;
    public CheckedTextView newOrdersBox;
    public CheckedTextView securityBox;
    public CheckedTextView safetyBox;
    public CheckedTextView ruleBox;
    public CheckedTextView permanentBox;
    public CheckedTextView temporaryBox;

    /**
     * Filter values last applied to the query; while the panel is open the checkboxes and title
     * box may hold different values until the panel is hidden.
     */
    public String titleFilter;
    public boolean newOrdersOnly;
    public boolean securityChecked;
    public boolean safetyChecked;
    public boolean ruleChecked;
    public boolean permanentChecked;
    public boolean temporaryChecked;
    /**
     * allTopics and allCategories have no controls on this screen; they are set only from the
     * extras in onCreate.
     */
    public boolean allTopics;
    public boolean allCategories;

    /**
     * Never null after onCreate, because a missing list in the extras is replaced by an empty one.
     */
    public ArrayList<String> selectedTopics;
    public ArrayList<String> selectedCategories;

    /**
     * Non-null only between onStart and onStop (or onDestroy); the null checks keep it from being
     * registered or unregistered twice.
     */
    public OrderChangeReceiver orderChangeReceiver;

    @Override
    public final void onPopupClick(View v)
    {
        this.finish();
    }

    @Override
    public final void onPttStateChanged()
    {
        Animation anim;
        // Used as a toggle. A GONE panel slides down from one panel height above into place; a
        // visible panel slides back up, and hiding it applies the filters.
        if (filterPanel.getVisibility() == View.GONE)
        {
            // Show state
            anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f
            );
            anim.setDuration(250);

            filterPanel.startAnimation(anim);
            filterPanel.setVisibility(View.VISIBLE);
            this.setTimerIcon(R.drawable.ic_up_filled);
        }
        else
        {
            // Hide state
            anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f
            );
            anim.setDuration(250);

            filterPanel.startAnimation(anim);
            filterPanel.setVisibility(View.GONE);
            this.setTimerIcon(R.drawable.ic_down_filled);

            // Reload instructions
            titleFilter = ViewInflater.readText(titleEdit);
            // Checkbox states only become active filters here, so toggling a box without closing
            // the panel does not change the list.
            newOrdersOnly = newOrdersBox.isChecked();
            securityChecked = securityBox.isChecked();
            safetyChecked = safetyBox.isChecked();
            ruleChecked = ruleBox.isChecked();
            permanentChecked = permanentBox.isChecked();
            temporaryChecked = temporaryBox.isChecked();

            titleEdit.clearFocus();
            DeviceUtils.hideKeyboard(this, titleEdit);
            // Runs after the fields are updated so the query uses the values just read.
            reloadInstructions();
        }
    }

    // Builds the instruction query from the current filter fields and refreshes the list
    public final void reloadInstructions()
    {
        String title = this.titleFilter;
        boolean onlyNew = this.newOrdersOnly;
        boolean secChecked = this.securityChecked;
        boolean safChecked = this.safetyChecked;
        boolean ruleChk = this.ruleChecked;
        boolean perChecked = this.permanentChecked;
        boolean tempChecked = this.temporaryChecked;
        ArrayList<String> selTopics = this.selectedTopics;
        boolean allTopics = this.allTopics;
        ArrayList<String> selCats = this.selectedCategories;
        boolean allCats = this.allCategories;
        ArrayList<InstructionEntity> instructions = new ArrayList<>();

        // The query runs only if at least one module, at least one type, and some topic and
        // category selection are active; otherwise the list is cleared and the empty view is
        // shown.
        if ((secChecked || safChecked) && (ruleChk || perChecked || tempChecked) && (allTopics || !selTopics.isEmpty()) && (allCats || !selCats.isEmpty())) {
            ContactModel user = AppBootstrap.userSession;
            String whereClause;
            // No session gives null, and a session without an address gives an empty string;
            // either value is passed on to buildInstructionAuthQuery.
            if (user != null) {
                String userAddress = user.getAddress();
                if (userAddress != null) {
                    whereClause = userAddress;
                } else {
                    whereClause = "";
                }
            } else {
                whereClause = null;
            }

            // The base clause limits rows to ids from the authorization subquery plus the topic
            // language clause; every later filter is appended with AND.
            String where = " WHERE Id IN (" + MPostHelper.buildInstructionAuthQuery(whereClause) + ") " + MPostHelper.getTopicLanguageClause();
            String qtxt = "";
            String selClause = "";
            String modClause = "";
            String typeClause = "";
            String topClause = "";
            String categoryClause = "";

            if (onlyNew) {
                qtxt = "IsNew = 1";
            }
            if (!StringUtils.isBlank(title)) {
                // Single quotes are doubled so the text stays inside the SQL string literal, e.g.
                // O'Hara becomes O''Hara.
                title = title.replace("'", "''");
                topClause = "Title like '%" + title + "%'";
            }
            String cat;
            // With categories A and B selected this yields Category IN ('A', 'B'); an empty list
            // adds no clause.
            if (!allCats) {
                String cats = "";
                Iterator iter = selCats.iterator();
                while (iter.hasNext()) {
                    cat = (String) iter.next();
                    if (cats.length() > 0) {
                        cats = cats + ", ";
                    }
                    cat = cat.replace("'", "''");
                    cats = cats + "'" + cat + "'";
                }
                if (cats.length() > 0) {
                    selClause = "Category IN (" + cats + ")";
                }
            }

            // Only one module is chosen when exactly one box is checked, e.g. security on and
            // safety off gives Module='Security'. With both checked no module clause is added, and
            // the guard above excludes the case where neither is.
            if (!secChecked || !safChecked) {
                String module = secChecked ? "Security" : "Safety";
                modClause = "Module='" + module + "'";
            }

            // Added only when not all three types are checked; the guard above ensures at least
            // one is, so the list is never empty, e.g. rule and temp give Type IN ('Rule',
            // 'Temp').
            if (!ruleChk || !perChecked || !tempChecked) {
                String types = "";
                if (ruleChk) {
                    types = "'" + "Rule" + "'";
                }

                if (perChecked) {
                    if (types.length() > 0) {
                        types = types + ", ";
                    }

                    types = types + "'" + "Perm" + "'";
                }

                if (tempChecked) {
                    if (types.length() > 0) {
                        types = types + ", ";
                    }
                    types = types + "'" + "Temp" + "'";
                }
                typeClause = "Type IN (" + types + ")";
            }

            // The type clause is merged into the module clause so both can be appended to the
            // query together.
            if (typeClause.length() > 0)
            {
                if (modClause.length() > 0)
                {
                    modClause += " AND ";
                }
                modClause += typeClause;
            }

            String topics;
            String top;
            // The list starts with an empty literal and each selected topic is escaped, then
            // appended in the loop update, e.g. X and Y give Topic IN ('', 'X', 'Y').
            if (!allTopics) {
                topics = "''";
                for (Iterator iterator = selTopics.iterator(); iterator.hasNext(); topics = topics + ", '" + top + "'") {
                    top = (String) iterator.next();
                    top = top.replace("'", "''");
                }
                categoryClause = "Topic IN (" + topics + ")";
            }

            // This clause holds the Topic condition and is joined onto the module and type
            // clauses.
            if (categoryClause.length() > 0)
            {
                if (modClause.length() > 0)
                {
                    modClause += " AND ";
                }
                modClause += categoryClause;
            }

            // Final order of conditions: new-only, title, category, then module, type and topic,
            // each joined with AND.
            if (topClause.length() > 0)
            {
                if (qtxt.length() > 0)
                {
                    qtxt += " AND ";
                }
                qtxt += topClause;
            }
            if (selClause.length() > 0)
            {
                if (qtxt.length() > 0)
                {
                    qtxt += " AND ";
                }
                qtxt += selClause;
            }
            if (modClause.length() > 0) {
                if (qtxt.length() > 0)
                {
                    qtxt += " AND ";
                }
                qtxt += modClause;
            }

            if (qtxt.length() > 0)
            {
                where += (" AND " + qtxt + " ");
            }

            // Newest orders come first, then by Rank, then alphabetically by Title.
            List<InstructionRecord> records = DatabaseManager.queryList(AppBootstrap.appContext, InstructionRecord.class, "SELECT * FROM Instruction " + where + " ORDER BY IsNew DESC, Rank ASC, Title ASC");
            InstructionRecord rec;

            Iterator<InstructionRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                rec = (InstructionRecord) iterator.next();
                InstructionEntity val = (InstructionEntity) MPostHelper.instantiateWithEntity(InstructionEntity.class, rec);
                // Records that instantiateWithEntity cannot wrap are skipped.
                if (val != null) {
                    instructions.add(val);
                }
            }
        }

        // Runs even when the guard fails, so an invalid filter combination clears the list instead
        // of leaving stale rows.
        this.adapter.items.clear();
        this.adapter.items.addAll(instructions);
        this.adapter.notifyDataSetChanged();
        boolean hasData = this.adapter.items.size() > NO_VALUE;

        // Exactly one of the list and the empty-state view is visible at a time.
        this.listView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        this.emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the views are found after it.
        setContentView(R.layout.frm_orders_select);

        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_postorders);
        setTimerIcon(R.drawable.ic_down_filled);
        timerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setTimerIconVisibility(View.VISIBLE);

        filterPanel = findViewById(R.id.filterPanel);
        listView = (ListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.emptyState);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        newOrdersBox = (CheckedTextView) findViewById(R.id.newOrdersBox);
        securityBox = (CheckedTextView) findViewById(R.id.securityBox);
        safetyBox = (CheckedTextView) findViewById(R.id.safetyBox);
        ruleBox = (CheckedTextView) findViewById(R.id.ruleBox);
        permanentBox = (CheckedTextView) findViewById(R.id.permanentBox);
        temporaryBox = (CheckedTextView) findViewById(R.id.temporaryBox);

        // Items come from adapter.items, so the position maps directly to the loaded
        // InstructionEntity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The detail screen receives the value of getRecordKey() under "InstructionId".
                SyncedEntity item = (InstructionEntity) adapter.getItem(pos);
                Intent intent = new Intent(frm_orders_select.this, frm_order_show.class);
                intent.putExtra("InstructionId", item.getRecordKey());
                startActivity(intent);
            }
        });

        this.adapter = new OrderAdapter();
        listView.setAdapter(this.adapter);

        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent e) {
                // && binds tighter than ||, so this matches either the Done action or a non-null
                // Enter key event.
                if (id == EditorInfo.IME_ACTION_DONE || e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // The editor is in the filter panel, so pressing Done toggles it; when the
                    // panel is showing this hides it and reloads with the typed title.
                    onPttStateChanged();
                    return true;
                }
                return false;
            }
        });

        // CheckedTextView does not toggle on its own, so one shared listener flips whichever box
        // was tapped.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
            }
        };
        newOrdersBox.setOnClickListener(clickListener);
        securityBox.setOnClickListener(clickListener);
        safetyBox.setOnClickListener(clickListener);
        ruleBox.setOnClickListener(clickListener);
        permanentBox.setOnClickListener(clickListener);
        temporaryBox.setOnClickListener(clickListener);

        // Keys and defaults here mirror those written by onSaveInstanceState; with no extras every
        // module and type box starts checked, so the first query is unfiltered by module and type.
        Bundle extras = this.savedExtras;
        this.titleFilter = extras.getString("TitleFilter");
        this.newOrdersOnly = extras.getBoolean("NewOrders", false);
        this.securityChecked = extras.getBoolean("SecurityChecked", true);
        this.safetyChecked = extras.getBoolean("SafetyChecked", true);
        this.ruleChecked = extras.getBoolean("RuleChecked", true);
        this.permanentChecked = extras.getBoolean("PermanentlyChecked", true);
        this.temporaryChecked = extras.getBoolean("TemporaryChecked", true);
        this.allTopics = extras.getBoolean("allTopics", true);
        this.allCategories = extras.getBoolean("allCategories", true);

        this.selectedTopics = extras.getStringArrayList("SelectedTopics");
        if (this.selectedTopics == null) {
            this.selectedTopics = new ArrayList<>();
        }

        this.selectedCategories = extras.getStringArrayList("SelectedCategories");
        if (this.selectedCategories == null) {
            this.selectedCategories = new ArrayList<>();
        }

        // The UI is filled from the applied fields, so the panel opens showing the filters
        // currently in effect.
        titleEdit.setText(this.titleFilter);
        newOrdersBox.setChecked(this.newOrdersOnly);
        securityBox.setChecked(this.securityChecked);
        safetyBox.setChecked(this.safetyChecked);
        ruleBox.setChecked(this.ruleChecked);
        permanentBox.setChecked(this.permanentChecked);
        temporaryBox.setChecked(this.temporaryChecked);

        // The idle delay comes from persistent config, and a missing value reads as zero.
        int timerDelay = ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY");
        startCountdown(timerDelay);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Also unregisters here in case onStop did not run first.
        if (this.orderChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, this.orderChangeReceiver);
            this.orderChangeReceiver = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Reloads on each start so the list reflects changes made while the screen was hidden,
        // before listening for further changes.
        reloadInstructions();
        if (this.orderChangeReceiver == null) {
            this.orderChangeReceiver = new OrderChangeReceiver();
            StringUtils.registerReceiver(this, "Broadcast.POSTORDER_CHANGE", this.orderChangeReceiver);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.orderChangeReceiver != null) {
            StringUtils.unregisterReceiver(this, this.orderChangeReceiver);
            this.orderChangeReceiver = null;
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open filter panel and applies its values; only a second press
        // closes the screen.
        if (this.filterPanel.getVisibility() != View.GONE) {
            onPttStateChanged();
        } else {
            this.finish();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TitleFilter", this.titleFilter);
        outState.putBoolean("NewOrders", this.newOrdersOnly);
        outState.putBoolean("SecurityChecked", this.securityChecked);
        outState.putBoolean("SafetyChecked", this.safetyChecked);
        outState.putBoolean("RuleChecked", this.ruleChecked);
        outState.putBoolean("PermanentlyChecked", this.permanentChecked);
        outState.putBoolean("TemporaryChecked", this.temporaryChecked);
        outState.putBoolean("allTopics", this.allTopics);
        outState.putBoolean("allCategories", this.allCategories);
        outState.putStringArrayList("SelectedTopics", this.selectedTopics);
        outState.putStringArrayList("SelectedCategories", this.selectedCategories);
    }

    /**
     * Backs the list with an in-memory list that reloadInstructions replaces wholesale before
     * calling notifyDataSetChanged.
     */
    public final class OrderAdapter extends BaseAdapter {

        public final int smallPadding;
        public final int largePadding;
        public final ArrayList<InstructionEntity> items;

        OrderAdapter() {
            // Padding in pixels for the icon: 8 dp for new orders and 4 dp for the envelope icon.
            this.smallPadding = UiUtils.dpToPx(4.0f);
            this.largePadding = UiUtils.dpToPx(8.0f);
            this.items = new ArrayList<>();
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            SyncedEntity item = items.get(pos);
            if (convertView == null) {
                convertView = ViewInflater.inflate(parent, R.layout.item_order_select, parent, false);
            }

            // The holder is cached in the row's tag so recycled rows skip the findViewById
            // lookups.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.icon);
                holder.titleView = convertView.findViewById(R.id.titleView);
                holder.dateView = convertView.findViewById(R.id.dateView);
                holder.subtitleView = convertView.findViewById(R.id.subtitleView);
                convertView.setTag(holder);
            }

            ImageView iconView = holder.icon;
            int iconResId;
            int padding;
            // Any non-zero isNew value shows the new-info icon with the larger padding.
            if (((InstructionRecord) item.entity).isNew != NO_VALUE) {
                iconResId = R.drawable.ic_newinfo;
                padding = largePadding;
            } else {
                iconResId = R.drawable.ic_envelope;
                padding = smallPadding;
            }
            iconView.setImageResource(iconResId);
            holder.icon.setPadding(padding, padding, padding, padding);

            holder.titleView.setText(((InstructionRecord) item.entity).title);

            // The row's date view shows the topic and the subtitle shows the category.
            MPostHelper.setTextOrNone(holder.dateView, ((InstructionRecord) item.entity).topic);
            MPostHelper.setTextOrNone(holder.subtitleView, ((InstructionRecord) item.entity).category);
            return convertView;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int pos) {
            return this.items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Ids are positions, not record keys; the click handler reads the key from the item
            // instead.
            return pos;
        }

        public final class ViewHolder {
            public ImageView icon;
            public TextView titleView;
            public TextView dateView;
            public TextView subtitleView;
        }
    }

    public final class OrderChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The action is checked again because the receiver only reloads for the one
            // order-change action.
            if (StringUtils.matchesAction(intent, "Broadcast.POSTORDER_CHANGE")) {
                frm_orders_select.this.reloadInstructions();
            }
        }
    }
}
