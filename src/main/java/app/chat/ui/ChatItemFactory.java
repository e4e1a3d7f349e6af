/*
 * Turns each list entry, cast to MailFolder, into a MessageItem row and wires up the row's swipe,
 * click, reply and action callbacks. The callbacks report back through the four MutableLiveData
 * fields given to the constructor. The factory shares these fields with every ItemClickListener it
 * creates, so observers of them see what the user did on any row. showDate and compact are fixed
 * per factory and shape every row the same way.
 */
package app.chat.ui;

import androidx.lifecycle.MutableLiveData;

import app.events.ElementEditTapListener;
import app.ids.StringIds;
import app.list.ItemListTask;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.model2.MailFolder;
import app.model4.MailRecipient;
import app.sync.SessionManager;
import app.sync.TranslationManager;

import ui.list.MessageItem;

/**
 * ChatItemFactory
 */
public abstract class ChatItemFactory extends ItemListTask {

    public final MutableLiveData<MessageItem> items;
    public final MutableLiveData<MessageItem> pinnedItems;
    public final MutableLiveData<Boolean> expanded;
    public final MutableLiveData<String> title;
    public final boolean showDate;
    public final boolean compact;

    public ChatItemFactory(MutableLiveData<MessageItem> items, MutableLiveData<MessageItem> pinnedItems, MutableLiveData<Boolean> expanded, MutableLiveData<String> title, boolean showDate, boolean compact) {
        super(0);
        this.items = items;
        this.pinnedItems = pinnedItems;
        this.expanded = expanded;
        this.title = title;
        this.showDate = showDate;
        this.compact = compact;
    }

    @Override
    public final ListItem toListItem(Object item) {
        MailFolder mailFolder = (MailFolder) item;
        // The folder counts as the user's own when its creator id equals the session user id;
        // equals is called on the creator id, so that id must not be null.
        boolean mailFromMe = mailFolder.source.creatorMailUserId.equals(SessionManager.getUserId());
        String time = "";
        // time holds a translated box label, not a time. It is the sent-box label only when the
        // folder is the user's own and not marked received, and the inbox label otherwise; with
        // showDate off it stays empty.
        if (showDate) {
            time = TranslationManager.getTranslation(mailFromMe && !mailFolder.source.received
                    ? StringIds.mpost_messages_sent_box : StringIds.mpost_messages_inbox);
        }
        MessageItem messageItem = new MessageItem(mailFolder, compact, time);
        // Opening a row's swipe posts its mail id to title and keeps the row open.
        messageItem.onSwipeListener = () -> {
            title.postValue(mailFolder.source.id);
            messageItem.expanded = true;
        };
        messageItem.onItemClick = new ItemClickListener(this, messageItem, 0);
        // Reply and action handlers are attached only if the folder is someone else's, its first
        // mail is the user's, or it holds more than one mail. A folder the user created with one
        // mail from another user gets neither. The isEmpty test keeps get(0) from failing.
        if (!mailFromMe
                || (!mailFolder.getMails().isEmpty()
                && mailFolder.getMails().get(0).mailUserId.equals(SessionManager.getUserId()))
                || mailFolder.getMails().size() > 1) {
            messageItem.onReplyClick = new ItemClickListener(this, messageItem, 1);
            messageItem.onActionClick = new ElementEditTapListener(this, messageItem, mailFolder, 1);
        }
        return messageItem;
    }
}
