/*
 * Shows a campaign map with markers in a MapViewer, working in one of two modes chosen from the
 * launch extras. With an occurrence id or an element id, loadCampaignMap loads the map for
 * viewing. Otherwise, edit mode uses the given map, category and coordinates, shows the location
 * buttons, and routes overlay touches to a MarkerTouchListener. Each load runs a
 * MapElementViewModel.BitmapLoader on a single-thread executor kept in executor2 and passes its
 * result to a MapDetailsCallback. The observers on bitmapData, errorData and elementsData update
 * the screen. Scanning and result handling follow the same request-code scheme as the campaign
 * details screen.
 */
package com.nortedor.mpost.ui2.campaign;

import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.model4.StripRecord;

import app.util.StringUtils;

import app.ids.StringIds;

import app.bus.MPostHelper;

import executor.MainThreadExecutor;

import app.campaign2.MapElementViewModel;
import app.campaign2.MapDetailsCallback;

import app.campaign.ui.FilterItem;

import app.events.CampaignMapHandler;
import app.events.CampaignMapClickListener;

import app.markup.Marker;
import app.markup.MarkerViewHolder;
import app.markup.MarkerItemBinder;
import app.markup.MarkerTouchListener;

import app.dialog.ActionClickListener;

import app.listeners.StatusBarActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.widget.mapview.MapViewer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import androidx.appcompat.app.AlertDialog;

public class frm_campaign_map extends StatusBarActivity {

    public static final int DEFAULT_STATE = 0;

    public MapViewer<Marker, MarkerViewHolder> mapViewer;

    /**
     * Wraps the overlay FrameLayout drawn above the map; in edit mode its layout also receives the
     * marker touch listener.
     */
    public MarkerItemBinder overlayController;

    public FilterItem.FilterViewHolder infoPanel;

    public MapElementViewModel viewModel;

    /**
     * Bound to the btn_map_set_default view; it is shown only in edit mode and hidden by
     * loadCampaignMap.
     */
    public View setLocationButton;

    /**
     * Bound to the btn_set_location view and toggled together with setLocationButton.
     */
    public View addPinButton;

    /**
     * Bound to the scan_button view; loadCampaignMap shows it and edit mode hides it.
     */
    public View progressView;

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(R.layout.frm_campaign_map);
        super.onCreate(bundle);

        setStatusResource(StringIds.mpost_dorlatec_map);

        viewModel = new ViewModelProvider(this).get(MapElementViewModel.class);
        mapViewer = findViewById(R.id.campaign_map);
        progressView = findViewById(R.id.scan_button);
        addPinButton = findViewById(R.id.btn_set_location);
        setLocationButton = findViewById(R.id.btn_map_set_default);

        MarkerItemBinder controller = new MarkerItemBinder((FrameLayout) findViewById(R.id.overlay_layout));
        overlayController = controller;
        mapViewer.setOverlayLayout(controller);

        infoPanel = new FilterItem.FilterViewHolder(findViewById(R.id.filter), new CampaignMapHandler(this, 0));

        progressView.setOnClickListener(new CampaignMapClickListener(this, 0));

        addPinButton.setOnClickListener(new CampaignMapClickListener(this, 1));

        setLocationButton.setOnClickListener(new CampaignMapClickListener(this, 2));

        viewModel.bitmapData.observe(this, new CampaignMapHandler(this, 2));
        viewModel.errorData.observe(this, new CampaignMapHandler(this, 3));
        viewModel.elementsData.observe(this, new CampaignMapHandler(this, 4));

        String occurrenceId = savedExtras.getString("key_campaign_occurrence_id");
        String elementId = savedExtras.getString("key_element_id");

        // Either id switches to view mode; edit mode below needs both ids empty.
        if (!TextUtils.isEmpty(occurrenceId) || !TextUtils.isEmpty(elementId)) {
            String mapId = savedExtras.getString("key_campaign_map_id");

            loadCampaignMap(mapId, occurrenceId, elementId);
        } else {
            // Edit mode: place an element on the map at the given coordinates
            float[] coordinates = savedExtras.getFloatArray("key_edit_map_coordinates");
            String mapId = savedExtras.getString("key_campaign_map_id");
            String zoneId = savedExtras.getString("key_category_id");
            // Edit mode requires key_edit_map_coordinates to hold at least two values, x at index
            // 0 and y at index 1.
            float pointX = coordinates[0];
            float pointY = coordinates[1];
            MapElementViewModel viewModel = this.viewModel;
            viewModel.mapId = mapId;
            viewModel.zoneId = zoneId;
            viewModel.filterState.visible = false;

            try {
                MainThreadExecutor manager = new MainThreadExecutor();
                // The executor is stored in executor2 in the same expression, so the finally block
                // can shut it down after the loader is submitted.
                ExecutorService service = viewModel.executor2 = Executors.newSingleThreadExecutor();
                MapElementViewModel.BitmapLoader loader = new MapElementViewModel.BitmapLoader();
                loader.mapId = mapId;
                loader.zoneId = zoneId;
                loader.pointX = pointX;
                loader.pointY = pointY;
                // Mode 2 distinguishes this point-placement load from modes 0 and 1, which
                // loadCampaignMap uses.
                MapDetailsCallback callback = new MapDetailsCallback(viewModel, 2);
                manager.runCallableOnMain(service, loader, callback);
            } finally {
                viewModel.executor2.shutdown();
            }

            // progressView is made visible and then hidden in the same pass, so only the two
            // location buttons end up visible.
            progressView.setVisibility(View.VISIBLE);
            addPinButton.setVisibility(View.VISIBLE);
            setLocationButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);

            MarkerItemBinder overlayController = this.overlayController;
            CampaignMapHandler handler = new CampaignMapHandler(this, 1);
            MarkerTouchListener listener = new MarkerTouchListener(overlayController, handler);
            // Only edit mode forwards touches on the overlay to the marker touch listener.
            overlayController.layout.setOnTouchListener(listener);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 delivers scan results; requests 1 and 3 reload the map on success
        if (requestCode != 2) {
            if (requestCode == 1 || requestCode == 3) {
                if (resultCode == RESULT_OK) {
                    // Reuses the ids kept by the last load, so the map reloads in the same mode,
                    // and RESULT_OK tells the launching screen that something changed.
                    MapElementViewModel viewModel = this.viewModel;
                    String mapId = viewModel.mapId;
                    String occurrenceId = viewModel.occurrenceId;
                    String elementId = viewModel.elementId;
                    loadCampaignMap(mapId, occurrenceId, elementId);
                    setResult(RESULT_OK);
                }
            }
            return;
        }
        // -1 is Activity.RESULT_OK; any other result from the scanner is dropped.
        if (resultCode != -1) {
            return;
        } else {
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
        StripRecord tag = MPostHelper.findUserTag(tagValue);
        String typeName = tag != null ? tag.stripType : null;
        if (typeName == null) {
            typeName = "";
        }
        boolean campaignElement = typeName.equals("CampaignElement");
        if (campaignElement && tag != null) {
            SoundPlayer.playAlert(this);
            String elementId = tag.objectId;
            // In this class, occurrenceId is set only by loadCampaignMap's occurrence branch, so
            // inspections started in other modes carry whatever value the view model already held.
            String campaignId = viewModel.occurrenceId;
            Intent intent = new Intent(this, frm_inspection.class);
            intent.putExtra("manual_entry_key", false);
            intent.putExtra("element_id_key", elementId);
            intent.putExtra("campaign_occurrence_id_key", campaignId);
            startActivityForResult(intent, 3);
        } else {
            Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_campaign_unknown_barcode), Toast.LENGTH_SHORT).show();
        }
    }

    public final void loadCampaignMap(String mapId, String occurrenceId, String elementId) {
        // An occurrence id takes priority over an element id; if both are blank, nothing loads,
        // but the buttons below are still updated.
        if (!StringUtils.isBlank(occurrenceId)) {
            MapElementViewModel viewModel = this.viewModel;
            viewModel.occurrenceId = occurrenceId;
            viewModel.mapId = mapId;

            try {
                MainThreadExecutor manager = new MainThreadExecutor();
                ExecutorService service = viewModel.executor2 = Executors.newSingleThreadExecutor();
                MutableLiveData<String> data = viewModel.errorData;
                FilterItem state = viewModel.filterState;
                MapElementViewModel.BitmapLoader loader = new MapElementViewModel.BitmapLoader();
                loader.mapId = mapId;
                loader.occurrenceId = occurrenceId;
                loader.bitmapData = data;
                loader.filterState = state;
                MapDetailsCallback callback = new MapDetailsCallback(viewModel, 0);
                manager.runCallableOnMain(service, loader, callback);
            } finally {
                // shutdown lets the submitted loader finish while refusing further tasks on this
                // executor.
                viewModel.executor2.shutdown();
            }
        } else if (!StringUtils.isBlank(elementId)) {
            MapElementViewModel viewModel = this.viewModel;
            viewModel.elementId = elementId;
            // Element mode hides the filter panel, and mode 1 tells the callback that only an
            // element id was given.
            viewModel.filterState.visible = false;

            try {
                MainThreadExecutor manager = new MainThreadExecutor();
                ExecutorService service = viewModel.executor2 = Executors.newSingleThreadExecutor();
                MapElementViewModel.BitmapLoader loader = new MapElementViewModel.BitmapLoader();
                loader.elementId = elementId;
                MapDetailsCallback callback = new MapDetailsCallback(viewModel, 1);
                manager.runCallableOnMain(service, loader, callback);
            } finally {
                viewModel.executor2.shutdown();
            }
        }
        // Every call leaves the edit buttons hidden and progressView shown, whichever branch ran.
        addPinButton.setVisibility(View.GONE);
        setLocationButton.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPopupClick(View targetView) {
        handleBackOrDiscard();
    }

    public final void handleBackOrDiscard() {
        // A blank elementId asks for confirmation before leaving; a map opened for a specific
        // element closes directly.
        if (StringUtils.isBlank(viewModel.elementId)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_cancel));
            // Reads the current marker list, so bitmapData must already hold a value; an empty
            // list picks the not-set message, otherwise the discard message.
            builder.setMessage(TranslationManager.getTranslation(viewModel.bitmapData.getValue().markers.isEmpty() ? StringIds.mpost_campaign_map_element_location_not_set : StringIds.mpost_campaign_map_element_location_discard));
            // Yes is handled by ActionClickListener with code 13; No only dismisses the dialog.
            builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new ActionClickListener(13, this));
            builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), null);
            builder.show();
        } else {
            finish();
        }
    }

    @Override
    public final void onBarcodeScanned() {
        startBarcodeScan();
    }

    public final void startBarcodeScan() {
        Intent intent = new Intent(this, frm_barcode.class);
        intent.putExtra("ScanQrCodeTfID", true);
        intent.putExtra("ScanQrCodeSha1B32", true);
        intent.putExtra("Scan1DBarcodes", true);
        startActivityForResult(intent, 2);
    }

    /**
     * Request code 1 makes a successful return reload the map through onActivityResult.
     */
    public static void openElementDetails(frm_campaign_map activity, String elementId) {
        Intent intent = new Intent(activity, frm_element_details.class);
        intent.putExtra("key_campaign_id", activity.viewModel.occurrenceId);
        intent.putExtra("key_element_id", elementId);
        activity.startActivityForResult(intent, 1);
    }
}
