/*
 * Lets the user supply a tag identifier by scanning a QR code and returns it to the caller as the
 * activity result, with the extras "TagID" and "TagTechnology". The title and summary come from
 * the launching extras. The scan button opens frm_barcode with request code 1. onActivityResult
 * passes the scanned code to onTagDiscovered, which finishes the screen only for a non-empty id.
 */
package com.nortedor.mpost.ui2;

import app.listeners.StatusBarActivity;
import app.sync.SoundPlayer;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.barcode.frm_barcode;

public class frm_tag_scan extends StatusBarActivity {

    public static final int NO_ACTION = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.frm_tag_scan);
        super.onCreate(savedInstanceState);

        BaseBundle taskBundle = savedExtras;
        setStatusText(taskBundle.getString("frm_tag_scan.TITLE"));

        TextView summary = (TextView) this.findViewById(R.id.frm_tag_scan_txt_summary);
        summary.setText(taskBundle.getString("frm_tag_scan.SUMMARY"));

        View btnScan = this.findViewById(R.id.frm_tag_scan_btn_scan_qrcode);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                launchBarcodeScanner();
            }
        });

        // The button is shown only when the persistent config holds the QRCODE_ENABLED key,
        // whatever its value.
        boolean qrcodeEnabled = ServiceLocator.persistentConfig.hasKey(this, "QRCODE_ENABLED");
        btnScan.setVisibility(qrcodeEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onBarcodeScanned() {
        launchBarcodeScanner();
    }

    public final void launchBarcodeScanner() {
        Intent barcodeIntent = new Intent(this, frm_barcode.class);
        barcodeIntent.putExtra("ScanQrCodeTfID", true);
        // Request code 1 is the only one onActivityResult handles.
        startActivityForResult(barcodeIntent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                // A result with no data gives null, which onTagDiscovered ignores.
                String code = (data != null) ? data.getStringExtra("GenuineTFCodeID") : null;
                onTagDiscovered(code, "QRCODE");
                break;
            default:
                break;
            }
        }
    }

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onTagDiscovered(String tagId, String tagTechnology) {
        // A null or empty id leaves the screen open so the user can scan again.
        if (!StringUtils.isEmpty(tagId)) {
            SoundPlayer.playAlert(this);
            Intent data = new Intent();
            data.putExtra("TagID", tagId);
            data.putExtra("TagTechnology", tagTechnology);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
