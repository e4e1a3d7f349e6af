package app.listeners;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

// Enables the OK button only while the input is not blank
public final class EditTextWatcher implements TextWatcher {
    public final int mode;
    public final AlertDialog dialog;

    public EditTextWatcher(AlertDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Both modes behave the same. Whitespace-only text counts as blank and keeps the positive
        // button disabled.
        switch (this.mode) {
            case 0:
                this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(! StringUtils.isEmpty(s.toString().trim()));
                return;
            default:
                this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(! StringUtils.isEmpty(s.toString().trim()));
                return;
        }
    }

    /**
     * Only the final text matters, so the other callbacks stay empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
