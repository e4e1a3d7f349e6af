/*
 * Applies message view-model updates to the list screen, with kind choosing the update and the
 * type data is cast to. The inbox and outbox lists reach the adapter only while their tab, 1 or 2,
 * is shown, and separate loading flags show the loading view on the same condition. The other
 * kinds collapse a swiped row, toggle the filter panel, rebind rows, open a message for reading,
 * and offer undo after a delete.
 */
package app.messaging.list;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import app.messages.ClickHandler;

import app.ids.StringIds;

import app.sync.TranslationManager;

import com.nortedor.mpost.ui2.messaging.frm_messages;
import com.nortedor.mpost.ui2.messaging.frm_messages_read;

import java.util.List;

import ui.list.MessageItem;

public final class MessageObserver implements Observer {
    public final int kind;
    public final frm_messages screen;

    public MessageObserver(frm_messages s, int k) {
        this.kind = k;
        this.screen = s;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0:
                List<MessageItem> msgs = (List<MessageItem>) data;
                if (screen.currentTab == 1) {
                    screen.adapter.setItems(msgs);
                    screen.updateEmptyView();
                }
                return;
            case 1:
                // Collapses only the first expanded inbox item whose subject differs from the
                // given id, then closes its swipe layout if that row is bound to a view; an
                // off-screen row has no holder, so only its flag changes.
                String exceptId = (String) data;
                List<MessageItem> msgList = screen.viewModel.inboxItems.getValue();
                int idx = -1;
                for (int i = 0; i < msgList.size(); i++) {
                    MessageItem mi = msgList.get(i);
                    if (mi.expanded && !mi.subject.equals(exceptId)) {
                        mi.expanded = false;
                        idx = i;
                        break;
                    }
                }
                if (idx >= 0) {
                    MessageItem.MessageHolder mh = (MessageItem.MessageHolder) screen.messageList.findViewHolderForAdapterPosition(idx);
                    if (mh != null) mh.swipeLayout.close(true);
                }
                return;
            case 2:
                Boolean show = (Boolean) data;
                screen.toggleFilterPanel(show);
                return;
            case 3:
                List<MessageItem> out = (List<MessageItem>) data;
                if (screen.currentTab == 2) {
                    screen.adapter.setItems(out);
                    screen.updateEmptyView();
                }
                return;
            case 4:
                Boolean clear = (Boolean) data;
                // Rebinds the rows whatever the value is.
                screen.adapter.refresh();
                screen.updateEmptyView();
                return;
            case 5:
                MessageItem target = (MessageItem) data;
                Intent viewer = new Intent(screen, frm_messages_read.class);
                // The item's subject is passed as the message id, as in case 1, and outgoing is
                // passed under SentMessageKey.
                viewer.putExtra("MessageId", target.subject);
                viewer.putExtra("SentMessageKey", target.outgoing);
                screen.startActivityForResult(viewer, 3);
                return;
            case 6:
                MessageItem del = (MessageItem) data;
                String hint = TranslationManager.getTranslation(StringIds.mpost_messages_message_deleted);
                String undo = TranslationManager.getTranslation(StringIds.mpost_messages_undo);
                // UndoCallback deletes the item on any dismissal other than reason 1, the undo action.
                screen.showSnackbar(hint, undo, new ClickHandler(screen, 9, del), new UndoCallback(screen, del));
                return;
            case 7:
                Boolean loading = (Boolean) data;
                // The loading view replaces the list only when loading is true, needsRefresh is
                // false and the inbox tab is shown. needsRefresh is cleared on every update, so it
                // holds back the loading view at most once.
                boolean isInbox = loading.booleanValue() && !screen.needsRefresh && screen.currentTab == 1;
                View emptyView = screen.loadingView;
                if (isInbox) {
                    emptyView.setVisibility(View.VISIBLE);
                    screen.messageList.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    screen.messageList.setVisibility(View.VISIBLE);
                }
                screen.needsRefresh = false;
                return;
            default:
                Boolean outLoading = (Boolean) data;
                // Same rule as the inbox flag, applied to the outbox tab 2.
                boolean isOutgoing = outLoading.booleanValue() && !screen.needsRefresh && screen.currentTab == 2;
                View ov = screen.loadingView;
                if (isOutgoing) {
                    ov.setVisibility(View.VISIBLE);
                    screen.messageList.setVisibility(View.GONE);
                } else {
                    ov.setVisibility(View.GONE);
                    screen.messageList.setVisibility(View.VISIBLE);
                }
                screen.needsRefresh = false;
        }
    }
}
