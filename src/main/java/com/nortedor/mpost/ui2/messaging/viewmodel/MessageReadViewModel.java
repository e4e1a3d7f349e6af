/*
 * Loads one message by id, marks it read if it is unread, then publishes it. starMessage and
 * refreshMessage read the message already published, so loadMessage must run first.
 */
package com.nortedor.mpost.ui2.messaging.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.MailManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.MPostViewModel;

public class MessageReadViewModel extends MPostViewModel {

    private final MutableLiveData<MailBSE> messageLiveData = new MutableLiveData<>();

    public void loadMessage(String messageId) {
        MailBSE message = MailBSE.buildFromID(messageId);
        if (message != null && !message.isRead()) {
            MailManager.markMailAsRead(message);
        }
        messageLiveData.setValue(message);
    }

    /**
     * After the star flag changes, the message is rebuilt from its id, so observers receive a
     * fresh object carrying the new state.
     */
    public void starMessage() {
        MailBSE message = getMessageLiveData().getValue();
        MailManager.setStarred(message, !message.isStarred());
        loadMessage(message.getId());
    }

    public void refreshMessage() {
        loadMessage(messageLiveData.getValue().getId());
    }

    public MutableLiveData<MailBSE> getMessageLiveData() {
        return messageLiveData;
    }
}
