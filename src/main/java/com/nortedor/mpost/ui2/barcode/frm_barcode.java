/*
 * Chooses a barcode scanner activity on first creation and relays its result to the caller. The
 * hardware scanner is used only when the HW_BARCODE_SCANNER key is present and
 * AVOID_HW_BARCODE_SCANNER is absent; otherwise the camera scanner runs. The scanner gets this
 * intent's extras under request code 1.
 */
package com.nortedor.mpost.ui2.barcode;

import app.util.ServiceLocator;
import app.util.PrefStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class frm_barcode extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle == null) {
            boolean useHardwareScanner;
            PrefStore prefStore = ServiceLocator.persistentConfig;
            if (prefStore.hasKey(this, "HW_BARCODE_SCANNER") && !prefStore.hasKey(this, "AVOID_HW_BARCODE_SCANNER")) {
                useHardwareScanner = true;
            } else {
                useHardwareScanner = false;
            }
            Intent intent = new Intent(this, useHardwareScanner ? frm_barcode_hardware_c71.class : frm_barcode_software.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // result code 1 asks to fall back to the camera scanner
            if (resultCode == 1) {
                // On a fallback the camera scanner is started with the caller's extras, and this
                // activity stays open for its result. If the caller sent no extras, nothing is
                // started. Any other result code goes back to the caller with its data, and this
                // activity finishes.
                Intent callerIntent = getIntent();
                Bundle bundle = null;
                if (callerIntent != null) {
                    bundle = callerIntent.getExtras();
                }
                if (bundle != null) {
                    Intent cameraIntent = new Intent(this, frm_barcode_software.class);
                    cameraIntent.putExtras(bundle);
                    startActivityForResult(cameraIntent, 1);
                }
                return;
            }
            setResult(resultCode, intent);
            finish();
        }
    }
}
