/*
 * Activity that hands a discovered NFC tag to NfcPayloadParser.scanTag and then closes at once,
 * both in onCreate and again in onResume.
 */
package com.nortedor.mpost.nfc;

import app.util.NfcPayloadParser;

import app.util.ServiceLocator;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

public class rcv_tag_discovered extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean useLegacyNfc = ServiceLocator.persistentConfig.hasKey(this, "USE_LEGACY_NFC");
        // A tag is handled only in legacy NFC mode and when this activity is not the task root. In
        // every case the activity finishes right away.
        if (!isTaskRoot() && useLegacyNfc) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                Tag tag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                NfcPayloadParser.scanTag(getApplicationContext(), tag);
            }
        }
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        finish();
    }
}
