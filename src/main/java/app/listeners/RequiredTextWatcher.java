package app.listeners;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;

import app.util.StringUtils;

/**
 * Keeps the positive button of the dialog enabled only while the watched field holds non-blank
 * text.
 */
public final class RequiredTextWatcher implements TextWatcher {
    public final AlertDialog dialog;

    /**
     *
     * @param dialog AlertDialog
     */
    public RequiredTextWatcher(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     *
     * @param v Editable
     */
    @Override
    public void afterTextChanged(Editable v) {
        // The text is trimmed first, so input of only spaces leaves the button disabled.
        final String input = v.toString().trim();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
            !StringUtils.isBlank(input)
        );
    }

    /**
     *
     * @param charSequence CharSequence
     * @param start int
     * @param count int
     * @param after int
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Nothing to do here
    }

    /**
     *
     * @param charSequence CharSequence
     * @param start int
     * @param before int
     * @param count int
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Nothing to do here
    }
}
