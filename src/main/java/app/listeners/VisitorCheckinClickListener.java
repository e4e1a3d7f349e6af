/*
 * Handles the visitor check-in screen's two buttons. Action 0 saves the check-in once the required
 * fields are filled, but when ENABLE_VISITOR_ACCESS_RESTRICTION is set and the visitor's person is
 * not allowed, it first shows a confirmation dialog that asks for a comment. Any other action
 * opens the barcode scanner.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.dialog.DialogClickListener;
import app.ids.StringIds;
import app.model2.SyncRecord;
import app.model2.LazyText;
import app.model4.Person;
import app.sync.TranslationManager;
import app.ui.callbacks.DialogDismissListener;
import app.util.ServiceLocator;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_visitor_checkin;

public final class VisitorCheckinClickListener implements View.OnClickListener {
    public final frm_visitor_checkin checkinScreen;
    public final int actionId;

    public VisitorCheckinClickListener(frm_visitor_checkin checkinScreen, int actionId) {
        this.actionId = actionId;
        this.checkinScreen = checkinScreen;
    }

    @Override
    public void onClick(View view) {
        frm_visitor_checkin screen = checkinScreen;
        switch (actionId) {
            case 0: {
                // If required fields are missing, the click ends with no save and no dialog.
                if (screen.hasRequiredFields()) {
                    // The restriction check runs only when the key is present in persistentConfig;
                    // without it, each visitor is saved directly.
                    if (ServiceLocator.persistentConfig.hasKey(screen, "ENABLE_VISITOR_ACCESS_RESTRICTION")) {
                        SyncRecord record = screen.visit.visitor;
                        // A missing visitor record or person skips the confirmation and falls
                        // through to a plain save.
                        if (record != null) {
                            LazyText person = record.person;
                            // A visitor without access needs a confirmed comment before check-in
                            if (person != null && !((Person) person.source).allowed) {
                                View dialogView = screen.getLayoutInflater()
                                        .inflate(2131427395, null);
                                EditText editText = (EditText) dialogView.findViewById(2131231017);
                                AlertDialog dialog = new AlertDialog.Builder(screen)
                                        .setTitle(TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_denied_confirm_title))
                                        .setView(dialogView)
                                        .setCancelable(true)
                                        .setMessage(TranslationManager.getTranslation(StringIds.mpost_visitor_checkin_denied_confirm_message))
                                        .setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes),
                                                new DialogClickListener(screen, 15, editText))
                                        .setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no),
                                                new DialogDismissListener(24))
                                        .create();
                                // Touching outside cannot dismiss the dialog, while back still
                                // cancels it because setCancelable is true.
                                dialog.setCanceledOnTouchOutside(false);
                                // ButtonDisableOnShowListener and EditTextWatcher both get id 1
                                // and are attached before show(), so they act from the first
                                // display and on each comment edit.
                                dialog.setOnShowListener(new ButtonDisableOnShowListener(1));
                                editText.addTextChangedListener(new EditTextWatcher(dialog, 1));
                                dialog.show();
                                return;
                            }
                        }
                    }
                    // This line is reached only when no confirmation is needed, and saveCheckin
                    // receives null here.
                    screen.saveCheckin(null);
                }
                return;
            }
            default: {
                Intent intent = new Intent(screen, frm_barcode.class);
                intent.putExtra("ScanQrCodeTfID", true);
                intent.putExtra("ScanPdf417IDs", true);
                // Request code 7 identifies the scan result; the ScanQrCodeTfID and ScanPdf417IDs
                // extras select which code types are accepted.
                screen.startActivityForResult(intent, 7);
            }
        }
    }
}
