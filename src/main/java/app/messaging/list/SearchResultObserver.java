/*
 * Applies the search screen's LiveData values to its UI, with mode naming the value. A result list
 * goes to the adapter and toggles the clear button. A selected MessageItem opens the reading
 * screen for a result with request code 3. A deleted item brings up a long snackbar whose
 * dismissal, through UndoSnackbarCallback, deletes the item unless undo was chosen. Any other mode
 * just refreshes the adapter.
 */
package app.messaging.list;

import android.view.View;
import app.sync.TranslationManager;

import android.content.Intent;

import androidx.lifecycle.Observer;

import app.ids.StringIds;

import app.messages.ClickHandler;

import com.google.android.material.snackbar.Snackbar;
import com.nortedor.mpost.ui2.messaging.frm_messages_read;
import com.nortedor.mpost.ui2.messaging.frm_messages_search;

import java.util.ArrayList;
import java.util.List;

import ui.list.MessageItem;

public final class SearchResultObserver implements Observer {
    // 0 = search results, 1 = open message, 2 = message deleted (offers undo), anything else = refresh
    public final frm_messages_search search;
    public final int mode;

    public SearchResultObserver(frm_messages_search search, int mode) {
        this.mode = mode;
        this.search = search;
    }

    @Override
    public final void onChanged(Object value) {
        frm_messages_search search = this.search;
        switch (mode) {
            case 0:
            {
                List searchResult = (List) value;
                search.adapter.setItems(searchResult);
                // The clear button is shown only while the result list is empty.
                search.clearButton.setVisibility((searchResult.size() > 0 ? View.GONE : View.VISIBLE));
                return;
            }
            case 1:
            {
                MessageItem selectedMail = (MessageItem) value;
                Intent intent = new Intent(search, frm_messages_read.class);
                intent.putExtra("MessageId", selectedMail.subject);
                intent.putExtra("SentMessageKey", selectedMail.outgoing);
                search.startActivityForResult(intent, 3);
                return;
            }
            case 2:
            {
                MessageItem selectedMail = (MessageItem) value;
                String message = TranslationManager.getTranslation(StringIds.mpost_messages_message_deleted);
                String undoString = TranslationManager.getTranslation(StringIds.mpost_messages_undo);
                // The undo action is a ClickHandler in mode 10 holding the screen and the deleted
                // item.
                ClickHandler clickListener = new ClickHandler(search, 10, selectedMail);
                UndoSnackbarCallback undoSnackbarCallback = new UndoSnackbarCallback(search, selectedMail);
                Snackbar snackbar = Snackbar.make(search.snackbarAnchor, message, Snackbar.LENGTH_LONG);
                // With no translation for the undo label the snackbar has no action, so it can
                // only be dismissed without undo and the deletion then runs.
                if (undoString != null) {
                    snackbar.setAction(undoString, clickListener);
                }
                // The callback is added whether or not an action was set, so every dismissal
                // reaches it.
                snackbar.addCallback(undoSnackbarCallback);
                snackbar.show();
                return;
            }
            default:
            {
                Boolean isDeleted = (Boolean) value;
                search.adapter.refresh();
            }
        }
    }
}
