/*
 * Checks the device's NFC adapter and, when it exists but is turned off, shows a cancelable dialog
 * offering to open the system NFC settings. For a null activity, a device without NFC, or NFC
 * already on, it returns without showing anything. The positive button tries to open the settings
 * screen and then dismisses; the negative button cancels the dialog.
 */
package app.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import app.ids.StringIds;
import app.sync.TranslationManager;

public final class NfcStatusChecker {

    public static void promptEnableNfc(final Activity activity) {
        if (activity == null) return;
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // getDefaultAdapter returns null on devices without NFC hardware, so no prompt is shown
        // there.
        if (nfcAdapter == null) return;
        if (!nfcAdapter.isEnabled()) {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setTitle(TranslationManager.getTranslation(StringIds.mpost_nfc_disabled))
                    .setMessage(TranslationManager.getTranslation(StringIds.mpost_nfc_disabled_go_settings))
                    .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A device with no NFC settings screen throws
                            // ActivityNotFoundException. It is caught and ignored so the dialog
                            // still closes.
                            try {
                                activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            } catch (ActivityNotFoundException e) {
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
