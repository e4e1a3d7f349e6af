/*
 * Turns each mail from a subclass-supplied source into a message list item and wires its actions
 * to shared LiveData. Opening an item sets the open-message value. Removing an item marks it and
 * posts it as deleted. Starring updates both the item and the mail manager. Remove and star both
 * flip a boolean LiveData so that observers redraw the list.
 */
package com.nortedor.mpost.ui2.messaging.tools;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.MailManager;
import com.nortedor.mpost.business.SessionManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.ui2.listitem.LoadListItemsFromDataTypeTask;
import com.nortedor.mpost.ui2.messaging.listitem.MessageItemModel;

import java.util.List;

public abstract class LoadMessageTask extends LoadListItemsFromDataTypeTask<MailBSE, MessageItemModel> {

    MutableLiveData<MessageItemModel> openMessageLiveData;
    MutableLiveData<MessageItemModel> itemDeletedLiveData;
    MutableLiveData<Boolean> notifyListLiveData;
    boolean addLabels;
    boolean hideIndicator;

    public LoadMessageTask(MutableLiveData<MessageItemModel> openMessageLiveData, MutableLiveData<MessageItemModel> itemDeletedLiveData, MutableLiveData<Boolean> notifyListLiveData, boolean addLabels, boolean hideIndicator) {
        this.openMessageLiveData = openMessageLiveData;
        this.itemDeletedLiveData = itemDeletedLiveData;
        this.notifyListLiveData = notifyListLiveData;
        this.addLabels = addLabels;
        this.hideIndicator = hideIndicator;
    }

    @Override
    protected MessageItemModel getItem(final MailBSE mail) {
        // A mail counts as sent when its creator is the current session user.
        boolean sent = mail.getCreatorMailUserID().equals(SessionManager.getUserID());

        String label = "";
        // With labels on, a sent mail that was not also received gets the sent-box label. Every
        // other mail gets the inbox label, including one the user sent and also received.
        if (addLabels) {
            if (sent && !mail.isReceived()) {
                label = TranslationManager.getString(R.string.mpost_messages_sent_box);
            } else {
                label = TranslationManager.getString(R.string.mpost_messages_inbox);
            }
        }

        final MessageItemModel item = new MessageItemModel(mail, hideIndicator,  label);
        item.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setValue delivers at once and must be called on the main thread, where click
                // callbacks run.
                openMessageLiveData.setValue(item);
            }
        });

        // Actions are withheld only for a sent mail with no recipients, or with one recipient who
        // is not the current user. A mail sent to oneself alone, a sent mail with two or more
        // recipients, and any mail from someone else all get remove and star.
        if (sent &&
                (mail.getRecipients().isEmpty() || !((MailRecipientDAE) mail.getRecipients().get(0)).getMailUserID().equals(SessionManager.getUserID()))
                && mail.getRecipients().size() <= 1){
            // Own message to a single other recipient: no remove or star action
        } else {
            item.setOnClickRemove(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeMessage(item);
                }
            });

            item.setOnClickStar(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleStarMessage(item, mail);
                }
            });
        }

        return item;
    }

    private void removeMessage(MessageItemModel item) {
        item.markForDelete(true);
        itemDeletedLiveData.postValue(item);
        notifyList();
    }

    private void toggleStarMessage(MessageItemModel item, MailBSE mail) {
        item.setStarred(!item.isStarred());
        MailManager.setStarred(mail, item.isStarred());
        notifyList();
    }

    private void notifyList() {
        // Posts the opposite of the current value, so each call is a change that observers see.
        notifyListLiveData.postValue(!notifyListLiveData.getValue());
    }

    @Override
    protected abstract List<MailBSE> getDataSource();
}
