/*
 * Lets a user who holds either lost-tag scan right identify a tag by scanning it or entering it.
 * Scanning starts frm_barcode with request code 2. onActivityResult takes the QR value, or else
 * the 1D barcode, and hands it to onTagDiscovered, which shows the id and runs an
 * IdentifyTagViewModel.LookupTask off the main thread. Results come back through the view model's
 * LiveData, watched by TagObserver, while showResults switches between the scan panel and the tag
 * list.
 */
package com.nortedor.mpost.ui2.identifytag;

import app.listeners.StatusBarActivity;

import app.ids.StringIds;

import app.messages.TaskCallback;

import app.sync.FormSyncHelper;
import app.sync.SoundPlayer;
import app.sync.TranslationManager;

import app.talrevan.ui.IdentifyTagViewModel;
import app.talrevan.ui.TagClickHandler;
import app.talrevan.ui.TagObserver;

import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.dispatch.DispatchRunnable;

public class frm_tag_identify extends StatusBarActivity{
    public static final int defaultFlag = 0;

    public IdentifyTagAdapter tagAdapter;
    public TextView tagIdText;
    public TextView emptyText;

    public View lookupButton;
    public View manualButton;
    public View scanButton;
    public View resultPanel;
    public View progressView;
    public View scanPanel;
    public RecyclerView tagList;

    public IdentifyTagViewModel viewModel;

    @Override
    public final void onCreate(Bundle b) {
        super.setContentView(R.layout.frm_tag_identify);
        super.onCreate(b);

        // The title is set before the rights check.
        super.setStatusText(TranslationManager.getTranslation(StringIds.mpost_menu_leftdrawer_tag_identifier));
        // At least one of the two rights is needed; finish() only schedules the close, so the rest
        // of onCreate still runs.
        if( !FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_COMPANY") && !FormSyncHelper.hasRight("ALLOW_LOST_NFC_TAG_SCAN_FOR_GUARDROOM") )
            finish();

        tagIdText = findViewById(R.id.text_tag_identifier);

        scanPanel = findViewById(R.id.identify_tag_scan_panel);
        scanButton = findViewById(R.id.btn_barcode_scan);
        tagList = findViewById(R.id.recycler_tags);
        progressView = findViewById(R.id.layout_loader);
        resultPanel = findViewById(R.id.layout_tag_list);
        manualButton = findViewById(R.id.btn_enter_code);
        emptyText = findViewById(R.id.empty_text);
        lookupButton = findViewById(R.id.btn_search);

        viewModel = new ViewModelProvider(this).get(IdentifyTagViewModel.class);
        tagAdapter = new IdentifyTagAdapter(this);
        tagList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        tagList.setAdapter(tagAdapter);

        // Starts in scan mode: no tag id, no empty message, scan panel and scan button shown, list
        // and manual button hidden.
        emptyText.setVisibility(View.GONE);
        tagIdText.setVisibility(View.GONE);
        showResults( false);

        // Each observer and click handler gets this activity and a different integer.
        viewModel.tagList.observe(this, new TagObserver(this, 0));
        viewModel.booleanData.observe(this, new TagObserver(this, 1));
        viewModel.stringData.observe(this, new TagObserver(this, 2));

        lookupButton.setOnClickListener(new TagClickHandler(this, 0));
        scanButton.setOnClickListener(new TagClickHandler(this, 1));
        manualButton.setOnClickListener(new TagClickHandler(this, 2));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the scan started in onBarcodeScanned, request code 2, is
        // used.
        if( requestCode == 2 && resultCode == RESULT_OK ){
            String tag = data != null ?
                    data.getStringExtra("GenuineTFCodeID") :
                    null;
            String barcode = data != null ?
                    data.getStringExtra("ScannedBarcode1D") :
                    null;

            // prefer the QR code, fall back to the 1D barcode
            String type;
            // Example: an empty GenuineTFCodeID with a ScannedBarcode1D of "123" gives tag "123"
            // and type BARCODE_1D; when neither extra is present, tag stays null and
            // onTagDiscovered shows the empty-tag toast.
            if( !StringUtils.isEmpty(tag) ){
                type = "QRCODE";
            }else{
                tag = barcode;
                type = "BARCODE_1D";
            }
            onTagDiscovered( tag, type);
        }
    }

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onBarcodeScanned() {
        // Asks the scanner for both QR codes and 1D barcodes; request code 2 is the one
        // onActivityResult reads.
        Intent i = new Intent(this, frm_barcode.class);
        i.putExtra("ScanQrCodeTfID", true);
        i.putExtra("Scan1DBarcodes", true);

        startActivityForResult(i, 2);
    }

    @Override
    public final void onTagDiscovered(String id, String type) {
        // A tag found while the loader view is visible is ignored entirely, with no sound.
        if( progressView.getVisibility() != View.VISIBLE){
            // The alert plays for every accepted discovery, including an empty id that only
            // produces the toast.
            SoundPlayer.playAlert(this);

            if( !StringUtils.isEmpty(id) ) {
                tagIdText.setText(id);
                tagIdText.setVisibility(View.VISIBLE);

                // look the tag up on a background thread
                IdentifyTagViewModel model = this.viewModel;
                // TRUE is posted to booleanData from the main thread before the lookup is queued.
                model.booleanData.postValue(Boolean.TRUE);
                // LookupTask is an inner class of the view model, so it is created through this
                // model instance with the tag id.
                IdentifyTagViewModel.LookupTask task = model.new LookupTask(id);
                TaskCallback callback = new TaskCallback(5, model);
                // Each lookup gets its own single-thread executor, shut down once the lookup is
                // submitted; the lookup still runs to its end.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new DispatchRunnable(task, 7, callback));
                executor.shutdown();
                return;
            }
            Toast.makeText(this, TranslationManager.getTranslation(StringIds.mpost_tag_identifier_empty_tag), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches between the two screen states: true shows the tag list and manual button, false
     * shows the scan panel and scan button, and each pair is gone while the other is visible.
     */
    public final void showResults(boolean show){
        if( show ){
            tagList.setVisibility(View.VISIBLE);
            scanPanel.setVisibility(View.GONE);
            manualButton.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
        }else{
            tagList.setVisibility(View.GONE);
            scanPanel.setVisibility(View.VISIBLE);
            manualButton.setVisibility(View.GONE);
            scanButton.setVisibility(View.VISIBLE);
        }
    }
}
