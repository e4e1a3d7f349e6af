/*
 * Shows the logbook as a list whose rows and row count come straight from a shared
 * LogBookViewModel. The screen also has a swipe-to-refresh, a change-guardroom control and two
 * bottom sheets, one for recipients and one for event-type filters. loadData puts a loading view
 * in front of the list, copies the guardroom, storage and server settings into the secure service
 * and preferences, and points a JsonHttpClient at the configured server. It then either submits a
 * sync task on a single-thread executor or posts a not-connected message. A local broadcast
 * receiver, registered in onCreate or onResume and dropped in onStop, calls loadData again on each
 * connection change; destroying the screen deletes the cached logbook tables and post files and
 * compacts the database.
 */
package com.nortedor.mpost.ui2.logbook;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.FormSyncHelper;
import app.sync.SubscriptionFeatures;
import app.sync.TranslationManager;

import app.model2.TitledItem;

import app.model4.LogbookDataCache;
import app.model4.LogbookEventLog;

import app.util.PrefStore;
import app.util.RequestExecutor;
import app.util.SecurePrefs;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.db.DatabaseManager;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.list.ActionItem;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.missions.ClickDispatcher;
import app.logbook3.ActionClickListener;
import app.logbook3.EventTypeAdapter;
import app.logbook3.RecipientSelection;
import app.logbook3.SelectAllClickListener;
import app.logbook2.LogBookLoadCallback;
import app.logbook2.LogBookViewModel;
import app.listitems.CheckableItem;
import app.listitems.LogbookItem;
import app.listitems.MarginItem;
import app.listitems.NumberedItem;
import executor.MainThreadExecutor;
import app.logbook3.LogbookCallback;
import app.logbook3.LogbookClickListener;
import net.valnelor.api.JsonHttpClient;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortedor.mpost.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class frm_logbook extends StatusBarActivity {

    public static final int UNSET_VALUE = 0;

    /**
     * Taken from ViewModelProvider, so it outlives configuration changes; the adapter holds this
     * same instance and reads its totalRows and rows on every bind.
     */
    public LogBookViewModel logbookViewModel;

    public LogbookAdapter logbookAdapter;
    public RecyclerView logRecyclerView;
    public View loadingView;
    public View placeholderView;
    public SwipeRefreshLayout swipeRefresh;
    public TextView statusText7;

    /**
     * Shown only when neither the HideChangeGuardroom flag nor the loading state hides it;
     * onCreate also requires the multi-site right.
     */
    public View changeGuardroomView;

    /**
     * Null means no receiver is registered: each register call in these lifecycle methods is
     * guarded by a null check and each unregister sets the field back to null, so they never
     * register it twice.
     */
    public ConnectionReceiver connectionReceiver;

    public View sheetHandleView;
    /**
     * Both sheet holders use sheetHandleView as their dimmable overlay.
     */
    public RecipientSelection.RecipientHolder topSheet;
    public EventTypeAdapter.SheetHolder bottomSheet;
    public EventTypeAdapter guardroomFilter;
    public RecipientSelection sheetModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keep setContentView ahead of super.onCreate: the base class runs with this layout
        // already in place, and timerIcon, read just below, is its field.
        setContentView(R.layout.frm_logbook);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_logbook_logbook_title);
        setTimerIcon(R.drawable.status_sign_out);
        timerIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        logRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        loadingView = this.findViewById(R.id.loadingView);
        placeholderView = this.findViewById(R.id.placeholder);
        swipeRefresh = (SwipeRefreshLayout) this.findViewById(R.id.swipeRefresh);
        statusText7 = (TextView) this.findViewById(R.id.statusText_7);
        changeGuardroomView = findViewById(R.id.changeGuardroom);
        sheetHandleView = findViewById(R.id.sheetHandle);
        // The sheet holders wrap views from this layout, so they can only be built after
        // setContentView.
        topSheet = new RecipientSelection.RecipientHolder(findViewById(R.id.recipientSheet));
        topSheet.setDimmableOverlay(sheetHandleView);
        bottomSheet = new EventTypeAdapter.SheetHolder(findViewById(R.id.eventSheet));
        bottomSheet.setDimmableOverlay(sheetHandleView);

        logbookViewModel = new ViewModelProvider(this).get(LogBookViewModel.class);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter gets the view model itself rather than a copy of its rows, so getItemCount
        // and getItem always read the view model's current state.
        logbookAdapter = new LogbookAdapter(this, logbookViewModel);
        logRecyclerView.setLayoutManager(layoutManager);
        logRecyclerView.setAdapter(logbookAdapter);

        // The field is still null in a fresh activity, so this registers the receiver for the same
        // action string that ConnectionReceiver tests for.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            StringUtils.registerLocalReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", connectionReceiver);
        }
        // Hidden when the stored flag is set or the multi-site right is missing: flag false with
        // the right held shows it, flag false with the right missing hides it.
        final boolean hideChangeGuardroom = ((SecurePrefs) FormSyncHelper.getSecureClient()).loadBoolean(this, "HideChangeGuardroom", false);
        if (hideChangeGuardroom || !FormSyncHelper.hasRight("SITE_MULTI-SITE-REDACTION")) {
            changeGuardroomView.setVisibility(View.GONE);
        } else {
            changeGuardroomView.setVisibility(View.VISIBLE);
        }

        // Both sheets are given the screen height in pixels from the default display.
        // collapseSheets then starts them hidden, which is the state onBackPressed and
        // onPttStateChanged, the filter tap, test against.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        topSheet.getBottomSheet().setMaxHeight(screenSize.y);
        bottomSheet.getBottomSheet().setMaxHeight(screenSize.y);
        collapseSheets();

        // Each observer is bound to this activity's lifecycle, so values set on these LiveData
        // fields, including by postValue from another thread, reach the callbacks on the main
        // thread only while the screen is at least started.
        logbookViewModel.emptyLiveData.observe(this, new LogbookCallback(this, 0));
        logbookViewModel.messageLiveData.observe(this, new LogbookCallback(this, 1));
        logbookViewModel.rowCountLiveData.observe(this, new LogbookCallback(this, 2));
        logbookViewModel.stringData.observe(this, new LogbookCallback(this, 3));

        sheetHandleView.setOnClickListener(new LogbookClickListener(this, 0));
        changeGuardroomView.setOnClickListener(new LogbookClickListener(this, 1));
        // setLoading disables this layout while the loading view is up, so no refresh gesture
        // fires during a load.
        swipeRefresh.setOnRefreshListener(new LogbookCallback(this, 4));

        // Runs last, once the views, adapter and observers exist, because it switches the loading
        // views at once and may post to stringData.
        loadData();
    }

    @Override
    public void onDestroy() {
        // The null check skips the unregister when onStop has already done it.
        if (connectionReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, connectionReceiver);
            connectionReceiver = null;
        }
        // drop the cached logbook data and compact the database
        final Context context = AppBootstrap.appContext;
        FileCache.deletePostFiles(context);
        DatabaseManager.deleteAllOf(context, LogbookDataCache.class);
        DatabaseManager.deleteAllOf(context, LogbookEventLog.class);
        // VACUUM runs after the deletes so the pages they freed are given back and the file
        // shrinks; run first, it would reclaim nothing from them.
        DatabaseManager.getDatabase(context).execSQL("VACUUM");
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // While stopped, connection changes trigger no load; onResume registers a new receiver.
        if (connectionReceiver != null) {
            StringUtils.unregisterLocalReceiver(this, connectionReceiver);
            connectionReceiver = null;
        }
        super.onStop();
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onResume() {
        super.onResume();
        // onStop unregisters and clears the receiver, so it is registered again on return.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            StringUtils.registerLocalReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", connectionReceiver);
        }
        // Rebinds every visible row from the view model's current totalRows and rows, with no
        // per-item diff, which is why the NotifyDataSetChanged check is suppressed on this method.
        logbookAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // A back press first closes any open sheet by hiding both; only when both are already
        // hidden does it finish the screen.
        if (topSheet.getState() == BottomSheetBehavior.STATE_HIDDEN
                && bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            finish();
        } else {
            collapseSheets();
        }
    }

    @Override
    public void onPopupClick(View view) {
        // Popup taps follow the same rule, so they too close an open sheet before leaving.
        onBackPressed();
    }

    @Override
    public void onPttStateChanged() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            collapseSheets();
            // The filter adapter is built once and reused on later openings. Its selection is
            // re-read from the view model's search state each time, so that state, not the adapter,
            // holds the chosen event types.
            if (guardroomFilter == null) {
                guardroomFilter = new EventTypeAdapter(new LogbookCallback(this, 5), SubscriptionFeatures.isLimitedSubscription(this));
            }

            // mark the event types that are currently selected
            for (final CheckableItem option : guardroomFilter.items) {
                // An option is checked only when a search state exists and its event types contain
                // the option's text; with no search state every option is unchecked, and with
                // types {"Alarm"} only the option whose text is "Alarm" is checked.
                option.checked = logbookViewModel.searchState != null
                        && logbookViewModel.searchState.eventTypes.contains(option.text);
            }
            bottomSheet.adapter.setItems(guardroomFilter.items);
            // The sheet's click listeners are replaced with new instances on every opening, each
            // bound to the current sheet holder and filter adapter.
            bottomSheet.selectAllView.setOnClickListener(new ClickDispatcher(29, guardroomFilter));
            bottomSheet.clearView.setOnClickListener(new ActionClickListener(0, bottomSheet));
            bottomSheet.headerView.setOnClickListener(new SelectAllClickListener(bottomSheet, guardroomFilter, 0));
            bottomSheet.footerView.setOnClickListener(new SelectAllClickListener(bottomSheet, guardroomFilter, 1));

            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Hides both sheets; used at start-up, on a back press with a sheet open and before the filter
     * sheet opens.
     */
    public void collapseSheets() {
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        topSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * While loading, the swipe refresh is disabled and the list, timer icon and change-guardroom
     * control give way to the loading view; passing false reverses each of these.
     */
    public void setLoading(boolean loading) {
        swipeRefresh.setEnabled(!loading);
        logRecyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        setTimerIconVisibility(loading ? View.GONE : View.VISIBLE);

        // Unlike onCreate this reads only the stored flag, not the right; loadData writes that
        // flag as the negation of the right before submitting its task, so when the right is
        // missing the flag is true and the control stays hidden after loading.
        boolean showChangeGuardroom = !loading
                && !((SecurePrefs) FormSyncHelper.getSecureClient())
                .loadBoolean(this, "HideChangeGuardroom", false);
        changeGuardroomView.setVisibility(showChangeGuardroom ? View.VISIBLE : View.GONE);

    }

    /**
     * Called from onCreate and from the connection receiver; every call re-copies all settings
     * before deciding whether to start a load.
     */
    public void loadData() {

        setLoading(true);
        final LogBookViewModel viewModel = logbookViewModel;
        final Context context = AppBootstrap.appContext;

        // store the current guardroom and server settings before loading
        final PrefStore prefStore = ServiceLocator.persistentConfig;
        final TitledItem guardroom = AppBootstrap.guardroomSession;
        // With no guardroom session both ID and name are sent as null.
        final String guardroomId = guardroom != null ? guardroom.getId() : null;
        final String guardroomName = guardroom != null ? guardroom.getTitle() : null;
        final String videoBucket = prefStore.readString(context, "AWSVideoBucket");
        final String awsRegion = prefStore.readString(context, "AwsRegion");
        FormSyncHelper.postToSecureService(context, "GuardroomID", guardroomId);
        FormSyncHelper.postToSecureService(context, "GuardroomName", guardroomName);
        FormSyncHelper.postToSecureService(context, "AWSVideoBucket", videoBucket);
        FormSyncHelper.postToSecureService(context, "AwsRegion", awsRegion);
        FormSyncHelper.postToSecureService(context, "AwsS3Endpoint", prefStore.readString(context, "AwsS3Endpoint"));
        // Holding the multi-site right stores false, lacking it stores true.
        final boolean hideChangeGuardroom = !FormSyncHelper.hasRight("SITE_MULTI-SITE-REDACTION");
        ((SecurePrefs) FormSyncHelper.getSecureClient()).putBooleanValue(context, "HideChangeGuardroom", hideChangeGuardroom);
        // Printing is prevented whenever the ALLOW_PRINTING key is absent; only the key's presence
        // is checked, not its value.
        final boolean preventPrinting = !prefStore.hasKey(context, "ALLOW_PRINTING");
        ((SecurePrefs) FormSyncHelper.getSecureClient()).putBooleanValue(context, "PreventPrinting", preventPrinting);

        // The same store as prefStore above, read again for the server host and base.
        final PrefStore serverPrefs = ServiceLocator.persistentConfig;
        final String serverHost = serverPrefs.readString(context, "ServerHost");
        final String serverBase = serverPrefs.readString(context, "ServerBase");
        FormSyncHelper.postToSecureService(context, "ServerHost", serverHost);
        FormSyncHelper.postToSecureService(context, "ServerBase", serverBase);
        final RequestExecutor requestExecutor = ServiceLocator.requests;
        // Only a JsonHttpClient gets the host and base. Any other executor keeps whatever it
        // had. This runs before the load task is submitted, so the request uses the new values.
        if (requestExecutor instanceof JsonHttpClient) {
            final JsonHttpClient httpExecutor = (JsonHttpClient) requestExecutor;
            httpExecutor.host = serverHost;
            httpExecutor.base = serverBase;
        }

        // A new load starts only when syncInfo is empty; otherwise the not-connected text goes to
        // stringData and the view model's loading state is reset without any request.
        if (ServiceLocator.syncInfo.isEmpty()) {
            // The row count is zeroed and the collapsed rows forgotten, so getItemCount never
            // counts rows that are no longer held.
            viewModel.totalRows = 0;
            viewModel.selectedIds.clear();
            viewModel.loading = true;
            // The executor returned by replaceExecutor runs GuardroomSyncTask, and the same
            // service is handed to LogBookLoadCallback along with the view model and context.
            final ExecutorService service = viewModel.replaceExecutor(Executors.newSingleThreadExecutor());
            MainThreadExecutor.runCallable(service, new LogBookViewModel.GuardroomSyncTask(context),
                    new LogBookLoadCallback(viewModel, context, service));
        } else {
            viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_not_connected));
            viewModel.resetLoading();
        }
    }

    /**
     * Holds no rows itself: position lookups and the count go to the view model on every call, so
     * a change there shows after the next notify.
     */
    public static final class LogbookAdapter extends ItemAdapter {
        public final LogBookViewModel viewModel;

        public LogbookAdapter(final Context context, final LogBookViewModel model) {
            super(context);
            viewModel = model;
        }

        @Override
        public Object getItem(int position) {
            return viewModel.getListItem(position);
        }

        @Override
        public int getItemCount() {
            // RecyclerView only asks getItem for positions below this count, so the view model
            // must produce a row for every index from 0 to totalRows minus one.
            return viewModel.totalRows;
        }

        @Override
        public int getItemType(Object item) {
            // Any item that is not a ListItem throws ClassCastException here.
            ListItem listItem = (ListItem) item;

            // LogbookItem maps to 1, NumberedItem to 2 and MarginItem to 3; anything else gets 0,
            // which onCreateViewHolder has no case for.
            if (listItem instanceof LogbookItem) {
                return 1;
            } else if (listItem instanceof NumberedItem) {
                return 2;
            } else if (listItem instanceof MarginItem) {
                return 3;
            } else {
                return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            // Type 2 uses ActionItem's label holder with the hour layout; type 0 or any unlisted
            // type logs an error and returns a null holder.
            switch (viewType) {
                case 1:
                    holder = new LogbookItem.LogbookViewHolder(inflater.inflate(
                            R.layout.list_item_logbook, parent, false));
                    break;
                case 2:
                    holder = new ActionItem.LabelViewHolder(inflater.inflate(
                            R.layout.list_item_hour_generic, parent, false));
                    break;
                case 3:
                    holder = new MarginItem.MarginViewHolder(inflater.inflate(
                            R.layout.list_item_margin, parent, false));
                    break;
                default:
                    Log.e(LogbookAdapter.class.getName(), "Null ViewHolder, Type: " + viewType);
                    break;
            }

            return holder;
        }
    }

    /**
     * Non-static so it can call the enclosing activity's loadData.
     */
    public final class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent or null action becomes "", which never matches, so such a broadcast
            // triggers no reload.
            final String action = intent != null ? intent.getAction() : "";
            if ("IMobileGuardManager.CONNECTION_CHANGED".equals(action != null ? action : "")) {
                loadData();
            }
        }
    }
}
