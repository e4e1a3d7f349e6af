package app.messaging.list;

import com.google.android.material.snackbar.Snackbar;
import com.nortedor.mpost.ui2.messaging.frm_messages;

import ui.list.MessageItem;

public final class UndoCallback extends Snackbar.Callback {
    public final MessageItem message;
    public final frm_messages screen;

    public UndoCallback(frm_messages s, MessageItem m) {
        this.screen = s;
        this.message = m;
    }

    /**
     * Any dismissal reason other than 1 (the undo action) carries out the deletion through the
     * view model.
     */
    @Override
    public final void onDismissed(Snackbar snackbar, int reason) {
        if (reason != 1) {
            screen.viewModel.deleteItem(message);
        }
    }
}
