/*
 * Shows its layout, then at once sets result code 1 and finishes; frm_barcode treats that code as
 * a request to fall back to the camera scanner.
 */
package com.nortedor.mpost.ui2.barcode;

import android.os.Bundle;

import app.ids.StringIds;

import app.listeners.StatusBarActivity;

public class frm_barcode_hardware_c71 extends StatusBarActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(2131427492);
        super.onCreate(bundle);
        setResult(1);
        finish();
        getString(StringIds.mpost_barcode_hw_init);
        getString(StringIds.mpost_barcode_hw_error_permissions);
        getString(StringIds.mpost_barcode_hw_error_init);
    }
}
