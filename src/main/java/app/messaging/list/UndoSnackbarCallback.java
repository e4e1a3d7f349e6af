package app.messaging.list;

import com.google.android.material.snackbar.Snackbar;
import com.nortedor.mpost.ui2.messaging.frm_messages_search;

import ui.list.MessageItem;

/**
 * Holds the message shown in a deletion snackbar, deleted once the snackbar goes without undo.
 */
public final class UndoSnackbarCallback extends Snackbar.Callback {
    public final frm_messages_search search;
    public final MessageItem message;

    public UndoSnackbarCallback(frm_messages_search search, MessageItem message) {
        this.search = search;
        this.message = message;
    }

    @Override
    public final void onDismissed(Snackbar transientBottomBar, int event) {
        Snackbar snackbar = transientBottomBar;
        // Every event other than 1 (the undo action) carries out the deletion; event 1 leaves the
        // message in place.
        if (event != 1) {
            search.viewModel.deleteItem(message);
        }
    }
}
