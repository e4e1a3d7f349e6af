package com.nortedor.mpost.ui2.barcode;

import app.util.ServiceLocator;
import app.util.PrefStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Picks the hardware or camera scanner, forwards the caller's extras to it, and passes its result
 * back to the caller.
 */
public class frm_barcode extends Activity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only a fresh start launches the scanner, so recreating this activity does not open a
        // second one.
        if (bundle == null) {
            boolean z;
            PrefStore prefStore = ServiceLocator.persistentConfig;
            // The hardware scanner is used only when HW_BARCODE_SCANNER is set and
            // AVOID_HW_BARCODE_SCANNER is not.
            if (prefStore.hasKey(this, "HW_BARCODE_SCANNER") && !prefStore.hasKey(this, "AVOID_HW_BARCODE_SCANNER")) {
                z = true;
            } else {
                z = false;
            }
            Intent intent = new Intent(this, z ? frm_barcode_hardware_c71.class : frm_barcode_software.class);
            intent.putExtras(getIntent());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        if (i == 1) {
            // result code 1 asks to fall back to the camera scanner
            if (i2 == 1) {
                Intent intent2 = getIntent();
                Bundle bundle = null;
                if (intent2 != null) {
                    bundle = intent2.getExtras();
                }
                // Without extras in the original intent, no camera scanner is started and this
                // activity stays open.
                if (bundle != null) {
                    Intent intent3 = new Intent(this, frm_barcode_software.class);
                    intent3.putExtras(bundle);
                    startActivityForResult(intent3, 1);
                }
                return;
            }
            // Any other result code is passed back to the caller together with its data.
            setResult(i2, intent);
            finish();
        }
    }
}
