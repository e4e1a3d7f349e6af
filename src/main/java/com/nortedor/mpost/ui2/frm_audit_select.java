/*
 * Shows the audits stored in the local database as a list, with five filter tabs that each show a
 * count, pull-to-refresh, and an optional navigation drawer. loadAudits runs LoadAuditsTask in the
 * background to sync the audit tree. When that finishes, the task either calls refreshCounts or
 * shows an error. refreshCounts reloads every AuditDetail into AuditAdapter, reapplies the current
 * filter, updates the counters and then calls updateFilterTabs. AuditChangeReceiver runs the same
 * refresh on local broadcasts between onStart and onStop. The "USE_AUDIT_AS_MAIN_MENU" config key
 * decides whether the screen acts as the main menu with a drawer or as a plain screen that quits
 * on close.
 */
package com.nortedor.mpost.ui2;

import app.sync.FormSyncHelper;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.sync.SessionManager;
import app.sync.AppBootstrap;
import app.model2.TitledItem;
import app.model4.Session;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.DeviceUtils;
import app.db.DatabaseManager;
import app.audit.model.AuditDetail;
import app.sync2.AuditDataSync;
import app.bus.MPostHelper;
import app.ids.StringIds;
import app.listeners.SyncServiceActivity;
import app.listeners.StatusBarActivity;
import app.listeners.DismissClickListener;
import app.listeners.AuditSelectCancelListener;
import app.listeners.CancelDialogClickListener;
import app.view.ViewInflater;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nortedor.mpost.R;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * closeButton, syncService and the status setters used below are not declared here and are
 * inherited through SyncServiceActivity.
 */
public class frm_audit_select extends SyncServiceActivity {

    /**
     * Filter type 0 shows every audit. Types 1 to 4 keep audits whose invalidState is 0 to 3, and
     * type 5 keeps audits whose issueCount is above zero; each type matches the tag set on one
     * filter tab in onCreate.
     */
    public static final int NO_FILTER = 0;

    public DrawerLayout drawerLayout;
    public ListView auditList;
    public ListView drawerList;
    public View emptyView;
    public View loadingView;
    public TextView errorText;
    public View filterTab1;
    public View filterTab2;
    public View filterTab3;
    public View filterTab4;
    public View filterTab5;
    public TextView count1;
    public TextView count2;
    public TextView count3;
    public TextView count4;
    public TextView count5;
    public SwipeRefreshLayout swipeRefresh;

    public MenuAdapter menuAdapter;
    public AuditAdapter auditAdapter;
    public AuditChangeReceiver auditChangeReceiver;
    /**
     * Non-null only while a load is in flight; loadAudits refuses to start a second load until
     * onPostExecute or showQuitDialog clears it.
     */
    public LoadAuditsTask loadAuditsTask;

    /**
     * Static, so it holds no hidden reference to an activity instance; the link is the activity
     * field, which is cleared on configuration change and set again in the next onCreate. success
     * and errorKind are written in the background and read in onPostExecute.
     */
    public static final class LoadAuditsTask extends AsyncTask<Void, Void, Void> {
        public frm_audit_select activity;
        public boolean success;
        public int errorKind;

        @Override
        public final Void doInBackground(Void... params) {
            final int ERROR_KIND_NO_ERROR = 0;
            final int ERROR_KIND_NO_INTERNET = 1;
            final int ERROR_KIND_NOT_CONNECTED = 2;
            final int ERROR_KIND_LOADING_ERROR = 3;

            // Each later check raises the state only if it passes, so the last failing check
            // decides the error; a null appContext leaves the loading error.
            errorKind = ERROR_KIND_LOADING_ERROR;

            Context context;

            if ((context = AppBootstrap.appContext) != null) {
                errorKind = ERROR_KIND_NO_INTERNET;

                if (DeviceUtils.isNetworkConnected(context)) {
                    errorKind = ERROR_KIND_NOT_CONNECTED;

                    // A connected network with non-empty syncInfo stops here and reports the
                    // not-connected message.
                    if (ServiceLocator.syncInfo.isEmpty()) {
                        errorKind = ERROR_KIND_LOADING_ERROR;

                        // Only a successful syncAuditTree sets success; if it fails, errorKind
                        // stays at the loading error.
                        if (AuditDataSync.AuditTreeSync.syncAuditTree(context)) {
                            Session session = SessionManager.getSession();

                            // The first successful sync marks the session archived. After that,
                            // onCreate skips the automatic load, and onPostExecute keeps showing
                            // stored audits when a later sync fails.
                            if (session != null && !session.isArchived) {
                                session.isArchived = true;

                                session.updateFromContext(context);
                            }

                            success = true;

                            errorKind = ERROR_KIND_NO_ERROR;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // activity is null while the task is detached by onRetainCustomNonConfigurationInstance or showQuitDialog, and
            // the result is then dropped. Clearing loadAuditsTask here lets loadAudits start the
            // next load.
            if (activity != null) {
                activity.loadAuditsTask = null;
                activity.swipeRefresh.setRefreshing(false);

                if (success) {
                    activity.loadingView.setVisibility(View.GONE);
                    activity.refreshCounts();
                } else {
                    activity.emptyView.setVisibility(View.GONE);
                    activity.auditList.setVisibility(View.GONE);

                    int errorMessageId = -1;

                    // The case values match the constants in doInBackground. errorKind 0 is only
                    // set together with success, so this branch sees 1, 2 or 3.
                    switch (errorKind) {
                        case 3:
                            errorMessageId = StringIds.mpost_loading_error;
                            break;

                        case 2:
                            errorMessageId = StringIds.mpost_not_connected;
                            break;

                        case 1:
                            errorMessageId = StringIds.mpost_no_internet;
                            break;
                    }

                    // An unmatched kind keeps -1 and yields a null message, which both branches
                    // below accept.
                    String errorMessage = errorMessageId >= 0 ? TranslationManager.getTranslation(errorMessageId) : null;

                    Session session = SessionManager.getSession();

                    // With an archived session, the audits already in the database stay usable, so
                    // the error becomes a short toast and the list is redrawn. Otherwise the
                    // loading view stays up with the error text; for example, being offline shows
                    // the translated no-internet string there.
                    if (session != null && session.isArchived) {
                        if (!StringUtils.isEmpty(errorMessage)) {
                            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        }

                        activity.loadingView.setVisibility(View.GONE);
                        activity.refreshCounts();
                    } else {
                        activity.loadingView.setVisibility(View.VISIBLE);
                        activity.errorText.setText(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * audits holds every AuditDetail read by refreshCounts, and visibleRows holds the AuditRow
     * wrappers that pass filterType. Every adapter getter reads visibleRows, so applyFilter must
     * run after audits or filterType changes. onCreate fills the fields because there is no
     * constructor.
     */
    public static final class AuditAdapter extends BaseAdapter {

        /**
         * applyFilter only ever creates kind 0, which matches the single view type declared below.
         */
        public static final class AuditRow {

            public int kind;
            public AuditDetail audit;
        }

        public frm_audit_select activity;
        public ArrayList audits;
        public ArrayList visibleRows;
        public int filterType;

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        @Override
        public final int getItemViewType(int position) {
            // Always 0 for rows built by applyFilter, which stays inside the range allowed by
            // getViewTypeCount.
            return ((AuditRow) visibleRows.get(position)).kind;
        }

        @Override
        public final int getCount() {
            return visibleRows.size();
        }

        @Override
        public final Object getItem(int position) {
            return visibleRows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            AuditRow row = (AuditRow) visibleRows.get(position);

            // Only kind 0 maps to a layout; recycled views are reused as they are, since all rows
            // share one type.
            if (convertView == null) {
                int layout = 0;

                switch (row.kind) {
                    case 0:
                        layout = R.layout.item_audit;
                        break;
                }

                if (layout != 0) {
                    convertView = ViewInflater.inflate(parent, layout, parent, false);
                }
            }

            if (convertView != null) {
                switch (row.kind) {
                    case 0: {
                        View topBar = convertView.findViewById(R.id.item_audit_top_bar);
                        ImageView typeImage = convertView.findViewById(R.id.item_audit_type_image);
                        ImageView issuesImage = convertView.findViewById(R.id.item_audit_issues_image);
                        TextView propertyText = convertView.findViewById(R.id.item_audit_property_text);
                        TextView vendorText = convertView.findViewById(R.id.item_audit_vendor_text);
                        TextView domainText = convertView.findViewById(R.id.item_audit_domain_text);
                        TextView auditorText = convertView.findViewById(R.id.item_audit_auditor_text);
                        TextView startText = convertView.findViewById(R.id.item_audit_start_text);
                        TextView endText = convertView.findViewById(R.id.item_audit_end_text);

                        // invalidState 0, 1 and 2 select the upcoming, extended and overdue
                        // backgrounds; any other value, including 3, selects the done background.
                        topBar.setBackgroundResource(row.audit.invalidState == 0 ? R.drawable.bg_audit_upcoming: (row.audit.invalidState == 1 ? R.drawable.bg_audit_extended : (row.audit.invalidState == 2 ? R.drawable.bg_audit_overdue : R.drawable.bg_audit_done)));
                        String type = row.audit.type;
                        // A null type is treated as empty so equals can be called; it then falls
                        // through to img_other, as does any value other than the exact,
                        // case-sensitive "Vendor" or "Building".
                        if (type == null) {
                            type = "";
                        }
                        typeImage.setImageResource(type.equals("Vendor") ? R.drawable.img_vendor : (type.equals("Building") ? R.drawable.img_building : R.drawable.img_other));
                        // The issues icon appears only when issueCount is positive, the same test
                        // filter 5 uses.
                        issuesImage.setVisibility(row.audit.issueCount > 0 ? View.VISIBLE : View.GONE);
                        String propertyName = row.audit.propertyName;
                        propertyText.setText(propertyName);
                        // Each text line is hidden when empty, so a recycled row never shows stale
                        // spacing, and its text is set either way.
                        propertyText.setVisibility(!StringUtils.isEmpty(propertyName) ? View.VISIBLE : View.GONE);
                        // The vendor and category names are joined with " - ", and the auditor's
                        // names below with a space, before the same emptiness check.
                        String vendor = StringUtils.join(row.audit.vendorName, row.audit.operationCategoryName, " - ");
                        vendorText.setText(vendor);
                        vendorText.setVisibility(!StringUtils.isEmpty(vendor) ? View.VISIBLE : View.GONE);
                        String domain = row.audit.domainOfExpertiseName;
                        domainText.setText(domain);
                        domainText.setVisibility(!StringUtils.isEmpty(domain) ? View.VISIBLE : View.GONE);
                        String auditor = StringUtils.join(row.audit.auditorFirstName, row.audit.auditorLastName, " ");
                        auditorText.setText(auditor);
                        auditorText.setVisibility(!StringUtils.isEmpty(auditor) ? View.VISIBLE : View.GONE);
                        // Both planned dates are passed through MPostHelper.formatGmtDateTime with
                        // a short date format for the default locale.
                        startText.setText(MPostHelper.formatGmtDateTime(row.audit.plannedStartDate, DateFormat.getDateInstance(DateFormat.SHORT)));
                        endText.setText(MPostHelper.formatGmtDateTime(row.audit.plannedEndDate, DateFormat.getDateInstance(DateFormat.SHORT)));

                        break;
                    }
                }
            }

            return convertView;
        }

        /**
         * Rebuilds visibleRows from audits in their stored order, then notifies the list.
         */
        public final void applyFilter() {
            visibleRows.clear();

            for (Object object : audits) {
                AuditDetail audit = (AuditDetail) object;

                // An audit is skipped when a filter is set and it fails that filter's test. Each
                // clause of the form "filterType != n || fails" is true unless filter n is active
                // and the audit matches it. For example, with filterType 3 and invalidState 2 the
                // third clause is false, so the audit is kept; with invalidState 0 every clause is
                // true, so it is skipped. Any filterType outside 0 to 5 skips every audit.
                if (filterType != NO_FILTER && (filterType != 1 || audit.invalidState != 0) && (filterType != 2 || audit.invalidState != 1) && (filterType != 3 || audit.invalidState != 2) && (filterType != 4 || audit.invalidState != 3) && (filterType != 5 || audit.issueCount <= 0)) {
                    continue;
                }

                AuditRow auditRow = new AuditRow();

                auditRow.kind = 0;
                auditRow.audit = audit;

                visibleRows.add(auditRow);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Builds the drawer entries: a header row and then action rows. It is an inner class, so it
     * keeps a reference to the activity.
     */
    public final class MenuAdapter extends BaseAdapter {

        /**
         * Kind 0 is the header row, which shows the current user and has no click action; kind 1
         * rows are actions.
         */
        public final class MenuItem2 {
            public final int kind;
            public final String title;
            public final int iconResId;
            public final View.OnClickListener onClickListener;

            public MenuItem2(int kind, String title, int iconResId, View.OnClickListener onClickListener) {
                this.kind = kind;
                this.title = title;
                this.iconResId = iconResId;
                this.onClickListener = onClickListener;
            }
        }

        public final ArrayList<MenuItem2> items;
        public final frm_audit_select activity;

        public MenuAdapter(frm_audit_select activity) {
            items = new ArrayList<>();
            this.activity = activity;
        }

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 item = (MenuItem2) getItem(position);

            if (convertView == null) {
                convertView = ViewInflater.inflate(parent, R.layout.item_drawer_menu, parent, false);
            }

            ImageView iconImage = convertView.findViewById(R.id.item_drawer_menu_icon_image);
            TextView titleText = convertView.findViewById(R.id.item_drawer_menu_title_text);

            // The listener, text and background are set on every bind because rows are recycled
            // between positions; the header gets a null listener.
            convertView.setOnClickListener(item.onClickListener);

            iconImage.setImageResource(item.iconResId);
            titleText.setText(item.title);
            // Both branches set the background, so a recycled row never keeps the header's fixed
            // colour or the action rows' drawable.
            titleText.setTextColor(item.kind == 0 ? -9061338 : -2367770);
            if (item.kind == 0) {
                convertView.setBackgroundColor(-14210765);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_drawer_menu_item);
            }

            return convertView;
        }

        /**
         * The order is always the user header first, then the add-tag entry only when the
         * SETTINGS_TAGS right is held, then exit. Because onStart and the RIGHTS_CHANGE broadcast
         * call this again, the tag entry follows rights changes.
         */
        public final void rebuildItems() {
            items.clear();

            String title;
            int iconResId;
            View.OnClickListener onClickListener;

            title = StatusBarActivity.currentUserLabel();
            iconResId = R.drawable.img_user;
            onClickListener = null;

            items.add(new MenuItem2(0, title, iconResId, onClickListener));

            if (FormSyncHelper.hasRight("SETTINGS_TAGS")) {
                title = TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_addtag);
                iconResId = R.drawable.img_tag;
                onClickListener = new AddTagClickListener(this);

                items.add(new MenuItem2(1, title, iconResId, onClickListener));
            }

            title = TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_exit);
            iconResId = R.drawable.img_exit;
            onClickListener = new PendingTourClickListener(this);

            items.add(new MenuItem2(1, title, iconResId, onClickListener));

            notifyDataSetChanged();
        }
    }

    /**
     * A single instance is registered for both actions in onStart; AUDIT_CHANGE reloads from the
     * database only and does no network sync.
     */
    public final class AuditChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (StringUtils.hasAction(intent, "Broadcast.AUDIT_CHANGE")) {
                refreshCounts();
            } else if (StringUtils.hasAction(intent, "Broadcast.RIGHTS_CHANGE")) {
                // The drawer menu only exists when the audit screen is the main menu
                if (ServiceLocator.persistentConfig.hasKey(frm_audit_select.this, "USE_AUDIT_AS_MAIN_MENU") && menuAdapter != null) {
                    menuAdapter.rebuildItems();
                }
            }
        }
    }

    /**
     * The layout is set before super.onCreate, so the views already exist when the superclass's
     * onCreate runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_audit_select);

        super.onCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.activity_audit_select_drawer_layout);
        drawerList = findViewById(R.id.activity_audit_select_drawer_list);
        filterTab1 = findViewById(R.id.activity_audit_select_filter_1_text);
        count1 = findViewById(R.id.activity_audit_select_filter_1_count_text);
        filterTab2 = findViewById(R.id.activity_audit_select_filter_2_text);
        count2 = findViewById(R.id.activity_audit_select_filter_2_count_text);
        filterTab3 = findViewById(R.id.activity_audit_select_filter_3_text);
        count3 = findViewById(R.id.activity_audit_select_filter_3_count_text);
        filterTab4 = findViewById(R.id.activity_audit_select_filter_4_text);
        count4 = findViewById(R.id.activity_audit_select_filter_4_count_text);
        filterTab5 = findViewById(R.id.activity_audit_select_filter_5_text);
        count5 = findViewById(R.id.activity_audit_select_filter_5_count_text);
        swipeRefresh = findViewById(R.id.activity_audit_select_swipe_refresh);
        auditList = findViewById(R.id.activity_audit_select_audit_list);
        emptyView = findViewById(R.id.activity_audit_select_empty_view);
        loadingView = findViewById(R.id.activity_audit_select_loading_view);
        errorText = findViewById(R.id.activity_audit_select_error_text);

        menuAdapter = new MenuAdapter(this);

        drawerList.setAdapter(menuAdapter);

        // The Integer tags carry the filter type that the shared click listener reads back.
        filterTab1.setTag(1);
        filterTab2.setTag(2);
        filterTab3.setTag(3);
        filterTab4.setTag(4);
        filterTab5.setTag(5);

        View.OnClickListener filterTabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Object tag = v != null ? v.getTag() : null;
                // A view without an Integer tag falls back to showing all audits.
                int ivarFilterType = tag instanceof Integer ? (Integer) tag : NO_FILTER;

                // Tapping the tab that is already active turns the filter off; for example, with
                // filterType 2, tapping tab 2 sets it to 0 and shows every audit.
                if (ivarFilterType != NO_FILTER && ivarFilterType == auditAdapter.filterType) {
                    ivarFilterType = NO_FILTER;
                }

                // applyFilter runs only on a real change, but the tabs and the list or empty view
                // are always brought up to date.
                if (auditAdapter.filterType != ivarFilterType) {
                    auditAdapter.filterType = ivarFilterType;

                    auditAdapter.applyFilter();
                }

                updateFilterTabs();
            }
        };

        filterTab1.setOnClickListener(filterTabClickListener);
        filterTab2.setOnClickListener(filterTabClickListener);
        filterTab3.setOnClickListener(filterTabClickListener);
        filterTab4.setOnClickListener(filterTabClickListener);
        filterTab5.setOnClickListener(filterTabClickListener);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                frm_audit_select.this.loadAudits(false);
            }
        });

        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {

            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // When no rows are visible the list is hidden, so it reports that it cannot scroll
                // and the pull-to-refresh gesture can start.
                return !auditAdapter.isEmpty() && auditList.canScrollVertically(-1);
            }
        });

        auditAdapter = new AuditAdapter();

        auditAdapter.audits = new ArrayList();
        auditAdapter.visibleRows = new ArrayList();
        auditAdapter.activity = this;

        auditList.setAdapter(auditAdapter);

        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AuditAdapter adapter = auditAdapter;
                AuditAdapter.AuditRow auditRow = (AuditAdapter.AuditRow) adapter.getItem(position);

                // Kind 0 is the only row kind, and its loadedId is passed as the "AuditID" extra
                // to frm_audit_main.
                if (auditRow.kind == 0) {
                    AuditDetail audit = auditRow.audit;

                    if (audit != null) {
                        Intent intent = new Intent(adapter.activity, frm_audit_main.class);
                        intent.putExtra("AuditID", audit.loadedId);
                        adapter.activity.startActivity(intent);
                    }
                }
            }
        });

        // A task kept across a configuration change is attached to this new instance, so its
        // onPostExecute updates the current views.
        if ((loadAuditsTask = (LoadAuditsTask) getLastCustomNonConfigurationInstance()) != null) {
            loadAuditsTask.activity = this;
        }

        // Only a fresh launch starts a sync automatically, and only before the session is
        // archived. Recreated instances rely on a kept task, and onStart still shows the stored
        // audits.
        if (savedInstanceState == null) {
            Session session = SessionManager.getSession();

            if (session == null || !session.isArchived) {
                loadAudits(true);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // onStop normally unregisters the receiver already; the null check stops a second
        // unregister.
        if (auditChangeReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, auditChangeReceiver);
            auditChangeReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // In main-menu mode the close button becomes a refresh icon and the drawer is unlocked and
        // filled; otherwise the drawer stays locked shut and the status shows the audit title.
        if (ServiceLocator.persistentConfig.hasKey(this, "USE_AUDIT_AS_MAIN_MENU")) {
            if (closeButton != null) {
                closeButton.setImageResource(R.drawable.img_refresh);
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            menuAdapter.rebuildItems();

            TitledItem session = AppBootstrap.guardroomSession;

            // The status shows the title of AppBootstrap.guardroomSession, or null when there is
            // none.
            setStatusText(session != null ? session.getTitle() : null);
        } else {
            if (closeButton != null) {
                closeButton.setImageResource(R.drawable.img_menu);
            }

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            setStatusResource(StringIds.mpost_menu_leftdrawer_audit);
        }

        // The null guard prevents registering twice; onStop clears the field, so every start
        // registers one receiver for both actions.
        if (auditChangeReceiver == null) {
            StringUtils.registerLocalReceiver(this, "Broadcast.AUDIT_CHANGE", auditChangeReceiver = new AuditChangeReceiver());
            StringUtils.registerLocalReceiver(this, "Broadcast.RIGHTS_CHANGE", auditChangeReceiver);
        }

        // Runs on every start, so changes made to the database while the screen was stopped appear
        // without a sync.
        refreshCounts();
    }

    @Override
    public final void onStop() {
        if (auditChangeReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, auditChangeReceiver);
            auditChangeReceiver = null;
        }

        super.onStop();
    }

    @Override
    public final void onServiceBound() {
        // Only in main-menu mode does this screen start the sync service; the calls run in this
        // order: PTT, timer settings, awaitReady(false), then the workers.
        if (ServiceLocator.persistentConfig.hasKey(this, "USE_AUDIT_AS_MAIN_MENU")) {
            syncService.enablePtt();
            syncService.applyTimerSettings();
            syncService.awaitReady(false);
            syncService.startWorkers();
        }
    }

    @Override
    public final void onBackPressed() {
        // Back closes an open drawer first, and only then asks to quit.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else {
            showQuitDialog();
        }
    }

    @Override
    public final void onPopupClick(View view) {
        // In main-menu mode this toggles the drawer; otherwise it goes to the same quit flow as
        // back.
        if (ServiceLocator.persistentConfig.hasKey(this, "USE_AUDIT_AS_MAIN_MENU")) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                drawerLayout.openDrawer(drawerList);
            }
        } else {
            showQuitDialog();
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        // The old instance is detached so the finished task does not touch its views; the next
        // onCreate gets the task back from getLastCustomNonConfigurationInstance.
        if (loadAuditsTask != null) {
            loadAuditsTask.activity = null;
        }

        return loadAuditsTask;
    }

    public final void showQuitDialog() {
        // A pending tour blocks quitting and only shows an OK dialog. In main-menu mode the user
        // must confirm through AuditSelectCancelListener. Otherwise the screen closes straight
        // away.
        if (TourManager.loadCurrentTour() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(true);
            builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
            builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_cannot_quit_pending_tour));
            builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DismissClickListener());

            builder.create().show();
        } else if (ServiceLocator.persistentConfig.hasKey(this, "USE_AUDIT_AS_MAIN_MENU")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(true);
            builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_menu_quit_title));
            builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_menu_quit_message));
            builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new AuditSelectCancelListener(this));
            builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new CancelDialogClickListener());

            builder.create().show();
        } else {
            // The task is detached before cancel(false), so if doInBackground still finishes,
            // onPostExecute drops the result.
            if (loadAuditsTask != null) {
                loadAuditsTask.activity = null;
                loadAuditsTask.cancel(false);
                loadAuditsTask = null;
            }

            finish();
        }
    }

    public final void updateFilterTabs() {
        boolean isFilter1Selected;
        boolean isFilter2Selected;
        boolean isFilter3Selected;
        boolean isFilter4Selected;
        boolean isFilter5Selected;

        // The list and the empty view are always shown in opposite states, based on the filtered
        // rows and not on all audits.
        auditList.setVisibility(auditAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(auditAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        // At most one tab is marked selected; filter 0 marks none.
        isFilter1Selected = auditAdapter.filterType == 1;
        isFilter2Selected = auditAdapter.filterType == 2;
        isFilter3Selected = auditAdapter.filterType == 3;
        isFilter4Selected = auditAdapter.filterType == 4;
        isFilter5Selected = auditAdapter.filterType == 5;

        filterTab1.setSelected(isFilter1Selected);
        filterTab2.setSelected(isFilter2Selected);
        filterTab3.setSelected(isFilter3Selected);
        filterTab4.setSelected(isFilter4Selected);
        filterTab5.setSelected(isFilter5Selected);
    }

    public final void refreshCounts() {
        int count1;
        int count2;
        int count3;
        int count4;
        int count5;

        // Reloads every AuditDetail, using the activity as the context, and applyFilter then
        // rebuilds the visible rows from this fresh list.
        auditAdapter.audits = DatabaseManager.queryLimited(auditAdapter.activity, AuditDetail.class, null, 0);

        auditAdapter.applyFilter();

        count1 = 0;
        count2 = 0;
        count3 = 0;
        count4 = 0;
        count5 = 0;

        // The counts come from all audits, not the filtered rows, so they do not change when a tab
        // is chosen. An audit with invalidState 2 and issueCount 3 adds one to both count3 and
        // count5; an invalidState outside 0 to 3 adds to no state counter.
        for (Object object : auditAdapter.audits) {
            AuditDetail audit = (AuditDetail) object;

            if (audit.issueCount > 0) {
                ++count5;
            }

            switch (audit.invalidState) {
                case 0:
                    ++count1;
                    break;

                case 1:
                    ++count2;
                    break;

                case 2:
                    ++count3;
                    break;

                case 3:
                    ++count4;
                    break;
            }
        }

        this.count1.setText(String.valueOf(count1));
        this.count2.setText(String.valueOf(count2));
        this.count3.setText(String.valueOf(count3));
        this.count4.setText(String.valueOf(count4));
        this.count5.setText(String.valueOf(count5));

        updateFilterTabs();
    }

    public final void loadAudits(boolean showRefreshing) {
        // The null check allows only one load at a time; a second pull during a sync is ignored.
        if (loadAuditsTask == null) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            // onCreate passes true to show the spinner itself, while a pull gesture passes false
            // because the layout already shows its own.
            if (showRefreshing) {
                swipeRefresh.setRefreshing(true);
            }

            loadAuditsTask = new LoadAuditsTask();
            loadAuditsTask.activity = this;

            loadAuditsTask.execute();
        }
    }
}
