package app.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

// Disables the OK button and focuses the input when the dialog is shown
public final class DialogFocusOnShowListener implements DialogInterface.OnShowListener {
    public final EditText input;

    public DialogFocusOnShowListener(EditText input) {
        this.input = input;
    }

    /**
     * Button -1 is the positive button. It stays off until EditTextWatcher sees non-blank text.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        input.requestFocus();
    }
}
