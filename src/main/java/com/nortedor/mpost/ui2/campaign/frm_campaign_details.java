/*
 * Shows the details of one campaign occurrence, whose id comes from the launch extras, and lets
 * the user scan tags to start inspections. onCreate binds the views and subscribes
 * CampaignDetailsHandler instances to the CampaignDetailsViewModel LiveData fields. It also
 * registers a receiver for campaign-change broadcasts, then calls loadCampaign and selects the
 * closed tab. loadCampaign queries the local database on the calling thread and posts either a
 * CampaignSummary or an error string to the view model. switchTab swaps the list adapter and
 * starts the matching load, while refreshList filters allItems by the search words on the open
 * tab. Scanner results return through onActivityResult to onTagDiscovered, which opens
 * frm_inspection for campaign-element tags.
 */
package com.nortedor.mpost.ui2.campaign;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;
import app.sync.FormSyncHelper;
import app.sync.AppBootstrap;
import app.sync.CampaignData;

import app.model4.Campaign;
import app.model4.CampaignOccurrence;
import app.model4.StripRecord;

import app.util.StringUtils;

import app.db.DatabaseManager;

import app.bus.MPostHelper;

import app.ids.StringIds;

import app.ui.callbacks.SearchTextWatcher;

import app.events.CampaignDetailsHandler;
import app.events.CampaignDetailsClickListener;

import app.campaign2.CampaignDetailsViewModel;
import app.campaign2.LoadElementItemsTask;

import app.campaign.ui.CategoryPanel;
import app.campaign.ui.FilterItem;
import app.campaign.ui.CampaignRepository;

import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import app.items.InspectionRow;

import app.listeners.EditorActionDispatcher;
import app.listeners.StatusBarActivity;


import executor.MainThreadExecutor;

import app.view.ViewInflater;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class frm_campaign_details extends StatusBarActivity {
    public static final int DEFAULT_TAB = 0;

    /**
     * Adapter used while the closed tab is selected; it is built with five view types and inflates
     * FilterItem rows itself.
     */
    public ElementAdapter elementAdapter;
    /**
     * Adapter used while the open tab is selected; refreshList hands it the search-filtered items.
     */
    public MultiTypeListItemAdapter campaignAdapter;

    public TextView nameText;
    public TextView locationText;
    public TextView summaryText;
    public TextView emptyText;
    public TextView countText;
    public ImageView statusIcon;
    public View scanButton;

    public CategoryPanel dropdownPanel;

    public FilterItem.FilterViewHolder listHolder;
    public View headerView3;
    public ListView resultsList;
    public View footerView;
    public View closeButton2;
    public View closedTab;
    public CampaignDetailsViewModel viewModel;
    public View openTab;
    public EditText searchInput;

    public View searchPanel;
    public SimpleDateFormat dateFormat;
    public CampaignRepository statusHelper;
    /**
     * Registered in onCreate for Broadcast.CAMPAIGN_CHANGE; onDestroy unregisters it and sets it
     * back to null.
     */
    public ChangeReceiver changeReceiver;
    /**
     * Unfiltered source list for refreshList, which treats null as empty and only ever removes
     * entries from a copy of it.
     */
    public List<ListItem> allItems;

    @Override
    public final void onBackPressed() {
        // A visible dropdown panel absorbs the back press, so the first press closes the panel and
        // the next one closes the screen.
        if (dropdownPanel.root.getVisibility() == View.VISIBLE) {
            dropdownPanel.hide();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_campaign_details);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_campaign_details);
        // Scoped to this activity, so the same view model instance and its LiveData survive
        // configuration changes.
        viewModel = new ViewModelProvider(this).get(CampaignDetailsViewModel.class);
        nameText = findViewById(R.id.campaign_name);
        headerView3 = findViewById(R.id.breadcrumb);
        locationText = findViewById(R.id.location_text);
        countText = findViewById(R.id.btn_count);
        summaryText = findViewById(R.id.summary_text);
        scanButton = findViewById(R.id.scan_button);
        statusIcon = findViewById(R.id.status_icon);
        footerView = findViewById(R.id.footer_bar);
        closeButton2 = findViewById(R.id.btn_close);
        resultsList = findViewById(R.id.listview);
        emptyText = findViewById(R.id.empty_period);
        dropdownPanel = new CategoryPanel(findViewById(R.id.dropdown_panel));
        closedTab = findViewById(R.id.closed_tab);
        openTab = findViewById(R.id.open_tab);
        listHolder = new FilterItem.FilterViewHolder(findViewById(R.id.filter), new CampaignDetailsHandler(this, 0));
        searchPanel = findViewById(R.id.search_panel);
        searchInput = findViewById(R.id.search_input);
        campaignAdapter = new MultiTypeListItemAdapter(3);
        CampaignDetailsHandler eventListener = new CampaignDetailsHandler(this, 7);
        ElementAdapter adapter = new ElementAdapter(5);
        adapter.listener = eventListener;
        elementAdapter = adapter;
        dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        ChangeReceiver receiver = new ChangeReceiver(this, 2);
        changeReceiver = receiver;
        StringUtils.registerReceiver(this, "Broadcast.CAMPAIGN_CHANGE", receiver);
        // Users without the CAMPAIGN_MANAGEMENT_INSPECT right never see the scan button; GONE also
        // removes it from the layout.
        scanButton.setVisibility(FormSyncHelper.hasRight("CAMPAIGN_MANAGEMENT_INSPECT") ? View.VISIBLE : View.GONE);
        scanButton.setOnClickListener(new CampaignDetailsClickListener(this, 0));

        // One listener instance is shared by both tab buttons.
        CampaignDetailsClickListener profileClickListener = new CampaignDetailsClickListener(this, 1);
        openTab.setOnClickListener(profileClickListener);

        closedTab.setOnClickListener(profileClickListener);
        closeButton2.setOnClickListener(new CampaignDetailsClickListener(this, 2));

        // Observers are bound to this activity's lifecycle, so LiveData stops delivering to them
        // once the activity is destroyed.
        viewModel.selectedZoneData.observe(this, new CampaignDetailsHandler(this, 10));
        viewModel.filteredData.observe(this, new CampaignDetailsHandler(this, 1));
        viewModel.elementsData.observe(this, new CampaignDetailsHandler(this, 2));
        viewModel.selectedMapData.observe(this, new CampaignDetailsHandler(this, 3));
        viewModel.mapIdData.observe(this, new CampaignDetailsHandler(this, 4));
        viewModel.stringData.observe(this, new CampaignDetailsHandler(this, 5));
        viewModel.selectedElementData.observe(this, new CampaignDetailsHandler(this, 6));
        viewModel.zoneIdData.observe(this, new CampaignDetailsHandler(this, 8));
        dropdownPanel.callback = new CampaignDetailsHandler(this, 9);
        searchInput.setOnFocusChangeListener(new FocusChangeDispatcher(2, this));
        searchInput.setOnEditorActionListener(new EditorActionDispatcher(13, this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this, 3));
        // An empty or missing id makes loadCampaign clear model.campaignId and return without
        // posting a summary.
        String campaignId = savedExtras.getString("key_campaign_id");
        loadCampaign(campaignId);
        // The screen starts on the closed tab, which triggers viewModel.loadElements through
        // switchTab.
        switchTab(closedTab.getId());
    }

    /**
     * Request 2 comes from startBarcodeScan and 3 from onTagDiscovered; a result other than
     * RESULT_OK is ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 delivers scan results; requests 1, 3 and 4 reload the data on success
        if (requestCode != 2) {
            if (requestCode == 1 || requestCode == 3 || requestCode == 4) {

                if (resultCode == RESULT_OK) {
                    reloadAndFinish();
                }
            }
            return;
        }
        // -1 is the value of Activity.RESULT_OK, so a cancelled scan is ignored here.
        if (resultCode != -1) {
            return;
        } else {
            // All three scanner extras are tried in turn; onTagDiscovered drops blank ones, and
            // each non-blank campaign-element value can start its own inspection.
            if (data != null) {
                onTagDiscovered(data.getStringExtra("GenuineTFCodeID"), "QRCODE");
                onTagDiscovered(data.getStringExtra("ScannedQrCodeSha1B32"), "QRCODE_SHA1B32");
                onTagDiscovered(data.getStringExtra("ScannedBarcode1D"), "BARCODE_1D");
            }
            return;
        }
    }

    @Override
    public final void onTagDiscovered(String tagValue, String barcodeType) {
        if (StringUtils.isBlank(tagValue)) {
            return;
        }
        // A tag that is not found, or has no strip type, ends up with an empty type name, so it
        // falls through to the unknown-barcode toast.
        StripRecord tag = MPostHelper.findUserTag(tagValue);
        String typeName = tag != null ? tag.stripType : null;
        if (typeName == null) {
            typeName = "";
        }
        boolean campaignElement = typeName.equals("CampaignElement");
        if (campaignElement && tag != null) {
            SoundPlayer.playAlert(this);
            String elementId = tag.objectId;
            String campaignId = viewModel.campaignId;
            // Request code 3 makes a successful inspection come back through onActivityResult into
            // reloadAndFinish.
            Intent intent = new Intent(this, frm_inspection.class);
            intent.putExtra("manual_entry_key", false);
            intent.putExtra("element_id_key", elementId);
            intent.putExtra("campaign_occurrence_id_key", campaignId);
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_campaign_unknown_barcode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the summary and re-runs the selected tab's load, then sets RESULT_OK for the caller;
     * the activity itself stays open.
     */
    public final void reloadAndFinish() {
        String occurrenceId = viewModel.campaignId;
        loadCampaign(occurrenceId);
        // If neither tab is selected, the open tab is the one reloaded.
        View activeTab = closedTab.isSelected() ? closedTab : openTab;
        switchTab(activeTab.getId());
        setResult(RESULT_OK);
    }

    public final void refreshList() {
        List<ListItem> data = allItems == null
                ? new ArrayList<>()
                : allItems;
        if (openTab.isSelected()) {
            // A copy is filtered, so removals never touch allItems and clearing the search
            // restores every row.
            data = new ArrayList<>(data);
            // Example: the input "  Pump  North " becomes "pump  north", which splits into "pump",
            // "" and "north"; the blank piece is skipped, and a row survives only if its sortKey
            // contains both words.
            String query = StringUtils.normalize(searchInput.getText().toString().trim().toLowerCase());
            if (!StringUtils.isBlank(query) && !data.isEmpty()) {
                for (String parsedKey : query.split(" ")) {
                    if (!StringUtils.isBlank(parsedKey)) {
                        // Walking backwards lets data.remove(i) run without shifting the indexes
                        // still to be visited.
                        for (int i = data.size() - 1; i >= 0; i--) {
                            ListItem item = data.get(i);
                            InspectionRow inspectionRow = item instanceof InspectionRow ? (InspectionRow) item : null;
                            String key = inspectionRow.sortKey;
                            if (!key.contains(parsedKey)) {
                                data.remove(i);
                            }
                        }
                    }
                    // Once no rows are left, the remaining words cannot change the result, so the
                    // loop stops early.
                    if (data.isEmpty()) {
                        break;
                    }
                }
            }
        }
        campaignAdapter.setItems(data);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        ChangeReceiver receiver = changeReceiver;
        // The null check plus reset means a second call does not try to unregister the receiver
        // again.
        if (receiver != null) {
            StringUtils.unregisterReceiver(this, receiver);
            changeReceiver = null;
        }
    }

    /**
     * Only the ids of the two tab views have an effect; any other id leaves the screen unchanged.
     */
    public final void switchTab(int viewId) {
        frm_campaign_details activity = this;
        if (activity.openTab.getId() == viewId) {
            activity.openTab.setSelected(true);
            activity.closedTab.setSelected(false);
            activity.resultsList.setAdapter(campaignAdapter);
            activity.listHolder.greenIndicator.setVisibility(View.VISIBLE);
            CampaignDetailsViewModel model = activity.viewModel;
            if (!TextUtils.isEmpty(model.campaignId)) {
                try {
                    // A fresh single-thread executor is created on each switch; the loader runs on
                    // it with the occurrence id, and its result is handed to LoadElementItemsTask.
                    model.executor = Executors.newSingleThreadExecutor();
                    MainThreadExecutor manager = new MainThreadExecutor();
                    String mapId = model.campaignId;
                    MutableLiveData<String> mapIdData = model.mapIdData;
                    CampaignDetailsViewModel.ElementsByOccurrenceLoader loader = new CampaignDetailsViewModel.ElementsByOccurrenceLoader(mapIdData, null, mapId);
                    LoadElementItemsTask callback = new LoadElementItemsTask(model, loader);
                    manager.runCallableOnMain(model.executor, loader, callback);
                } finally {
                    // shutdown stops new submissions but lets the already submitted loader finish,
                    // so the executor's thread ends after this one load.
                    model.executor.shutdown();
                }
            }
            activity.searchPanel.setVisibility(View.VISIBLE);
        } else if (activity.closedTab.getId() == viewId) {
            activity.openTab.setSelected(false);
            activity.closedTab.setSelected(true);
            activity.resultsList.setAdapter(elementAdapter);
            activity.listHolder.greenIndicator.setVisibility(View.GONE);
            activity.viewModel.loadElements();
            activity.searchPanel.setVisibility(View.GONE);
            // Clearing the text also fires the attached SearchTextWatcher, so the open tab starts
            // unfiltered next time.
            activity.searchInput.setText(null);
        }
    }

    public final void loadCampaign(final String campaignId) {
        CampaignDetailsViewModel model = this.viewModel;
        // The id is stored even when empty, because reloadAndFinish reads it back from the model.
        model.campaignId = campaignId;
        if (TextUtils.isEmpty(campaignId)) {
            return;
        }
        // Every load and query below runs synchronously on the calling thread, which is the main
        // thread when called from onCreate or onActivityResult.
        try {
            final CampaignOccurrence occurrence = new CampaignOccurrence();
            occurrence.loadByStringId(AppBootstrap.appContext, campaignId);
            // The planned occurrence is looked up by campaign id and planned end date; its dates
            // become realFrom and realTo, which stay null when it is not found.
            final CampaignOccurrence period = CampaignData.findPlannedCampaign(occurrence.campaignId, occurrence.plannedEndDate);
            final String campaignRecordId = occurrence.campaignId;
            final Campaign campaign = new Campaign();
            campaign.loadByStringId(AppBootstrap.appContext, campaignRecordId);

            // A closed campaign overrides the occurrence's own status; for example, a campaign
            // status "Closed" yields "Closed" even for an occurrence whose status differs.
            String status = !campaign.status.equals("Closed") ? occurrence.status : "Closed";
            final String name = campaign.name;
            final Date from = occurrence.plannedStartDate;
            final Date to = occurrence.plannedEndDate;
            final Date realFrom = period != null ? period.plannedStartDate : null;
            final Date realTo = period != null ? period.plannedEndDate : null;

            // Load category names
            String sql1 = "SELECT cc.Name FROM CampaignCategory cc\n" +
                    "INNER JOIN CampaignToCampaignCategory ctcc ON ctcc.FK_CampaignCategory = cc.Id\n" +
                    "WHERE ctcc.FK_Campaign=?\n";
            ArrayList<String> categoriesList = DatabaseManager.queryStrings(AppBootstrap.appContext, sql1, new String[]{occurrence.campaignId});

            // Load number of open anomalies
            String sql2 = "SELECT Count(*)\n" +
                    "FROM CampaignElementInspectionAnomaly ceia\n" +
                    "INNER JOIN CampaignElementInspection cei ON ceia.FK_CampaignElementInspection = cei.Id\n" +
                    "INNER JOIN CampaignOccurrence co ON cei.FK_CampaignOccurrence = co.Id\n" +
                    "WHERE co.FK_Campaign=? AND ceia.Status='Open'";
            // The count joins through FK_Campaign, so it covers open anomalies from every
            // occurrence of this campaign, not only the one shown.
            int anomaliesCount = DatabaseManager.queryInt(AppBootstrap.appContext, sql2, campaign.recordId);

            CampaignDetailsViewModel.CampaignSummary result = new CampaignDetailsViewModel.CampaignSummary(status, name, from, to, realFrom, realTo, categoriesList,
                    anomaliesCount, occurrence.id);
            // setValue must run on the main thread, which the callers of loadCampaign provide.
            model.selectedMapData.setValue(result);
        } catch (Exception e) {
            // Any failure in the loads or queries replaces the summary with a translated
            // loading-error message posted to stringData.
            Log.e("CampaignDetails", "loadData: ", e);
            model.stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        }
    }

    @Override
    public final void onBarcodeScanned() {
        startBarcodeScan();
    }

    /**
     * Enables TfID QR, SHA1-B32 QR and 1D barcode scanning; request code 2 routes the result to
     * the scan branch of onActivityResult.
     */
    public final void startBarcodeScan() {
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("ScanQrCodeSha1B32", true);
        intent.putExtra("Scan1DBarcodes", true);
        startActivityForResult(intent, 2);
    }

    @Override
    public final void onPopupClick(View targetView) {
        finish();
    }

    /**
     * Adds a FilterItem row type on top of MultiTypeListItemAdapter and passes every other item to
     * the base class.
     */
    public static final class ElementAdapter extends MultiTypeListItemAdapter {

        /**
         * Assigned in onCreate before the adapter is used, and given to each FilterViewHolder this
         * adapter creates.
         */
        public FilterItem.FilterViewHolder.FilterSelectListener listener;

        @Override
        public final View getItemView(int position, ViewGroup parent) {
            Object item = getItem(position);
            // Filter rows get their own layout and holder
            if (item instanceof FilterItem) {
                // A new view is inflated for every filter row, and its holder is kept as the view
                // tag.
                View root = ViewInflater.inflate(parent, R.layout.layout_grid_filter, parent, false);
                Object holder = new FilterItem.FilterViewHolder(root, listener);
                root.setTag(holder);
                return root;
            }
            return super.getItemView(position, parent);
        }

        public ElementAdapter(final int viewTypeCount) {
            super(viewTypeCount);
        }
    }
}
