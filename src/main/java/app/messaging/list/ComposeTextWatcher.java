/*
 * Reacts to text edits in one field of the compose screen, with mode picking the field. After a
 * change in mode 0 the screen's send button is updated. While text changes, the field's current
 * text is copied into the view model's draft subject (mode 0) or draft body (any other mode), but
 * only when the screen's prefilledFromExtras flag is set.
 */
package app.messaging.list;

import android.text.Editable;
import android.text.TextWatcher;

import com.nortedor.mpost.ui2.messaging.frm_messages_compose;

public final class ComposeTextWatcher implements TextWatcher {
    // 0 = subject, otherwise body
    public final frm_messages_compose composer;
    public final int mode;

    public ComposeTextWatcher(frm_messages_compose composer, int mode) {
        this.mode = mode;
        this.composer = composer;
    }

    private final void onEditableChanged(Editable s) {
    }

    private final void onBeforeTextEdit(int start, int count, int after, CharSequence s) {
    }

    private final void onTextEdited(int start, int before, int count, CharSequence s) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Mode 1 and any unlisted value do nothing after a change; only mode 0 touches the send
        // button.
        switch (mode) {
            case 0:
                composer.updateSendButton();
                break;
            case 1:
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                if (composer.prefilledFromExtras) {
                    composer.viewModel.draftSubject = s.toString();
                }
                break;
            // Every mode other than 0 lands here, so an unlisted value is handled like the body
            // field.
            default:
                if (composer.prefilledFromExtras) {
                    composer.viewModel.draftBody = s.toString();
                }
                break;
        }
    }
}
