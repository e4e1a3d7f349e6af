/*
 * Shows a cancelable alert asking the user to turn on NFC, but only when the device has an NFC
 * adapter that is switched off. With no adapter, or with NFC already on, nothing is shown. The OK
 * button tries to open the system NFC settings screen and then dismisses the dialog, while Cancel
 * only cancels it. All dialog texts come from TranslationManager.
 */
package com.nortedor.mpost.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;

/**
 * Builds shared modal information dialogs. Always used statically.
 */
final class DialogHelper {

    /**
     * Build the "NFC disabled" modal dialog.
     */
    static void checkNfcEnabled(final Activity activity) {

        // A null activity gives no context to look up the adapter or to host the dialog, so the
        // check returns quietly.
        if (activity == null) {
            return;
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (nfcAdapter == null) {
            // Device doesn't support NFC. Do not ask to enable.
        }
        else if (!nfcAdapter.isEnabled()) {
            // NFC is not enabled. Prompt to enable it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setTitle(TranslationManager.getString(R.string.mpost_nfc_disabled));
            alertDialogBuilder.setMessage(TranslationManager.getString(R.string.mpost_nfc_disabled_go_settings));
            alertDialogBuilder.setPositiveButton(TranslationManager.getString(R.string.mpost_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // A device may have no activity for the NFC settings action; the
                                // exception is swallowed so that the dialog is still dismissed.
                                activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            }
                            catch (ActivityNotFoundException ignored) {
                            }
                            dialog.dismiss();
                        }

                    });
            alertDialogBuilder.setNegativeButton(TranslationManager.getString(R.string.mpost_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
    }

    /**
     * The private constructor keeps this class static-only.
     */
    private DialogHelper() {
    }

}
