/*
 * Editor action handler for a dialog's text input. It reacts to the Done action or an Enter key.
 * It hides the keyboard and clears focus, then presses the dialog's positive button for the user,
 * but only when the trimmed text is not blank.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util.DeviceUtils;
import app.util.StringUtils;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final Context context;
    public final EditText input;
    public final AlertDialog dialog;

    public SearchEditorActionListener(Context context, EditText input, AlertDialog dialog) {
        this.context = context;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled;
        // The event is null for some editor actions.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            handled = true;
        } else {
            handled = false;
        }
        // Returning false for other actions lets the default editor handling run.
        if (!handled) {
            return false;
        }

        Context context = this.context;
        EditText input = this.input;
        DeviceUtils.hideKeyboard(context, input);
        input.clearFocus();
        // Whitespace-only text never triggers the positive button, though the keyboard is still
        // hidden.
        if (!StringUtils.isEmpty(input.getText().toString().trim())) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).callOnClick();
        }
        // It returns true even when the text is blank, so Done or Enter is consumed in both cases.
        return true;
    }
}
