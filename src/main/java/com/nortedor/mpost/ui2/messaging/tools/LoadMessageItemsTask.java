/*
 * Turns each MailBSE from a subclass's getDataSource into a MessageItem and wires the item's taps
 * and swipes to LiveData channels the caller owns. getItem picks a sent-box or inbox label, sends
 * taps to openMessageLiveData and swipe-opens to onSwipeOpenLiveData with the mail id. For mail
 * the signed-in user may act on, it also attaches remove and star handlers. Removal goes out
 * through itemDeletedLiveData and starring is saved through MailManager, and both then flip
 * notifyListLiveData so the list redraws.
 */
package com.nortedor.mpost.ui2.messaging.tools;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.MailManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.messaging.listitem.MessageItem;
import com.nortedor.mpost.ui2.recyclerview.CreateListItemsTask;

import java.util.List;

public abstract class LoadMessageItemsTask extends CreateListItemsTask<MailBSE, MessageItem> {

    private final MutableLiveData<MessageItem> openMessageLiveData;
    private final MutableLiveData<MessageItem> itemDeletedLiveData;
    private final MutableLiveData<Boolean> notifyListLiveData;
    private final MutableLiveData<String> onSwipeOpenLiveData;
    private final boolean addLabels;
    private final boolean hideIndicator;

    public LoadMessageItemsTask(MutableLiveData<MessageItem> openMessageLiveData, MutableLiveData<MessageItem> itemDeletedLiveData, MutableLiveData<Boolean> notifyListLiveData, MutableLiveData<String> onSwipeOpenLiveData, boolean addLabels, boolean hideIndicator) {
        this.openMessageLiveData = openMessageLiveData;
        this.itemDeletedLiveData = itemDeletedLiveData;
        this.notifyListLiveData = notifyListLiveData;
        this.onSwipeOpenLiveData = onSwipeOpenLiveData;
        this.addLabels = addLabels;
        this.hideIndicator = hideIndicator;
    }

    @Override
    protected MessageItem getItem(MailBSE type) {
        // True when the signed-in user created this mail, judged by comparing the creator's mail
        // user id with the session user id.
        boolean isSender = type.getCreatorMailUserID().equals(SessionManager.getUserID());
        // Nested choice: with addLabels, mail the user created and did not receive gets the
        // sent-box label and all other mail gets the inbox label. Without addLabels the label is
        // empty.
        String label = addLabels ? isSender && !type.isReceived() ? TranslationManager.getString(R.string.mpost_messages_sent_box) : TranslationManager.getString(R.string.mpost_messages_inbox) : "";
        final MessageItem item = new MessageItem(type, hideIndicator, label);
        // Posts the mail id so observers can react to a swipe-open, and keeps the item's delete
        // button shown.
        item.setOnDeleteSlideOpenListener(() -> {
            onSwipeOpenLiveData.postValue(type.getId());
            item.setOpenDeleteButton(true);
        });
        item.setOnClick(view -> openMessageLiveData.setValue(item));
        // && binds tighter than ||, so the handlers are added if the user is not the sender, or
        // the first recipient is the user, or there is more than one recipient. For example, a
        // mail the user sent to one other person gets no remove or star handler.
        if (!isSender || !type.getRecipients().isEmpty() && type.getRecipients().get(0).getMailUserID().equals(SessionManager.getUserID()) || type.getRecipients().size() > 1) {
            item.setOnClickRemove(view -> removeMessage(item));
            item.setOnClickStar(view -> toggleStarMessage(item, type));
        }
        return item;
    }

    /**
     * Only marks the item and posts it. Removing the mail is left to whatever observes
     * itemDeletedLiveData.
     */
    private void removeMessage(MessageItem item) {
        item.markForDelete(true);
        itemDeletedLiveData.postValue(item);
        notifyList();
    }

    private void toggleStarMessage(MessageItem item, MailBSE type) {
        // Flips the item first, then saves its new value, so the item and the stored mail agree.
        item.setStarred(!item.isStarred());
        MailManager.setStarred(type, item.isStarred());
        notifyList();
    }

    // Flips the value so observers are notified of a change
    private void notifyList() {
        notifyListLiveData.postValue(!notifyListLiveData.getValue());
    }

    /**
     * Subclasses choose which mails are listed.
     */
    @Override
    protected abstract List<MailBSE> getDataSource();
}
