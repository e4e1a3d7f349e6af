/*
 * Builds and sends a new mail from a compose screen, either fresh, as a reply or as a forward.
 * loadReplyOriginalMessage stores the original so that sendMessage can link the new mail to it.
 * loadForwardOriginalMessage only publishes a prefilled subject and body for the screen to copy
 * into its fields. The screen passes typed text back through the subject and body setters and
 * chosen users through setRecipients. sendMessage reads all of this state, so those calls must
 * come first.
 */
package com.nortedor.mpost.ui2.messaging.viewmodel;

import android.content.Context;
import android.text.Html;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.MailManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.business.dom.NewMailMessageBSE;
import com.nortedor.mpost.dataaccess.dom.MailUserDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.messaging.listitem.UserChipItem;
import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;
import com.nortedor.shared.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ComposeMessageViewModel extends MPostViewModel {

    /**
     * Holds the message being replied to, which sendMessage and getReplyMessageId read; it stays
     * empty for fresh mails and forwards.
     */
    private final MutableLiveData<MailBSE> replyMessageLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<UserChipItem>> recipientsLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> forwardSubjectLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> forwardBodyLiveData = new MutableLiveData<>();

    private String subjectText = "";
    private String bodyText = "";
    private boolean isImportant = false;

    /**
     * Only loadReplyOriginalMessage sets this, so it stays the empty string for a forward or a
     * fresh mail.
     */
    private String originalMessageId = "";

    public ComposeMessageViewModel() {

    }

    /**
     * A blank or null id leaves the view model untouched. setValue is used, so this must run on
     * the main thread.
     */
    public void loadReplyOriginalMessage(String messageId) {
        if (messageId == null || messageId.isEmpty()) {
            return;
        }
        MailBSE original = MailBSE.buildFromID(messageId);
        replyMessageLiveData.setValue(original);
        originalMessageId = messageId;
    }

    /**
     * The forwarded body is the translated header, a blank line, then the original body with its
     * HTML markup turned into plain text. Neither the reply LiveData nor originalMessageId is set
     * here, so the sent mail carries no reply link.
     */
    public void loadForwardOriginalMessage(String messageId) {
        if (messageId == null || messageId.isEmpty()) {
            return;
        }
        MailBSE original = MailBSE.buildFromID(messageId);
        // Both formats follow the device locale; a creation time of 14:05 renders as "2:05PM"
        // under an English locale. The date shows month and day as two digits each.
        DateFormat dateFmt = new SimpleDateFormat("MM dd, yyyy", Locale.getDefault());
        DateFormat timeFmt = new SimpleDateFormat("h:mma", Locale.getDefault());
        if (original != null) {
            StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append(TranslationManager.getString(R.string.mpost_messages_forward_header_text,
                    new Object[]{MessageUtils.getMailUserName(original.getCreator()),
                    MessageUtils.getRecipientsString(original.getRecipients()),
                    dateFmt.format(original.getCreateDate()),
                    timeFmt.format(original.getCreateDate())}));
            bodyBuilder.append("\n\n");
            bodyBuilder.append(Html.fromHtml(original.getBody()).toString());

            forwardSubjectLiveData.setValue(TranslationManager.getString(R.string.mpost_messages_forward_prefix,
                    new Object[]{original.getSubject()}));
            forwardBodyLiveData.setValue(bodyBuilder.toString());
        } else {
            // postValue is used here, unlike the setValue calls above, so the error may reach
            // observers after this method returns.
            errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
        }
    }

    /**
     * Subject and body are trimmed, so whitespace the user typed around them is dropped. When no
     * recipients were ever set, the To and CC id sets are not assigned here. The reply original
     * goes to markMailAsReplied before the new mail goes to sendNewMessage.
     */
    public void sendMessage() {
        NewMailMessageBSE newMail = new NewMailMessageBSE();
        newMail.Subject = subjectText.trim();
        newMail.Body = bodyText.trim();
        newMail.Important = isImportant;
        MailBSE replyMessage = replyMessageLiveData.getValue();
        newMail.InReplyToMessageID = replyMessage != null ? replyMessage.getId() : null;

        List<UserChipItem> recipients = recipientsLiveData.getValue();
        if (recipients != null) {
            // Each chip lands in exactly one set by its CC flag. Because these are sets, a user id
            // listed twice in the same field is sent once.
            newMail.ToMailUserIDs = new HashSet<>();
            newMail.CcMailUserIDs = new HashSet<>();
            for (UserChipItem next : recipients) {
                if (!next.isCC()) {
                    newMail.ToMailUserIDs.add(next.getUserId());
                } else {
                    newMail.CcMailUserIDs.add(next.getUserId());
                }
            }
        }

        MailManager.markMailAsReplied(replyMessage);
        MailManager.sendNewMessage(newMail);
    }

    /**
     * To entries are added before CC entries. Any id that is empty, or whose user fails to load,
     * is dropped without notice. Each call replaces the whole recipient list rather than adding to
     * it.
     */
    public void setRecipients(String[] to, String[] cc) {
        List<UserChipItem> recipients = new ArrayList<>();
        Context c = ApplicationServer.getApplicationContext();

        if (to != null) {
            for (String userId : to) {
                UserChipItem chipItem = buildUserChipItem(c, userId, false);
                if (chipItem != null) {
                    recipients.add(chipItem);
                }
            }
        }

        if (cc != null) {
            for (String userId : cc) {
                UserChipItem chipItem = buildUserChipItem(c, userId, true);
                if (chipItem != null) {
                    recipients.add(chipItem);
                }
            }
        }

        recipientsLiveData.setValue(recipients);
    }

    /**
     * Ids come back in list order with To and CC mixed and the CC flag lost; to {"u1"} and cc
     * {"u2"} give {"u1", "u2"}. With no list set, the result is an empty array rather than null.
     */
    public String[] getRecipientIds() {
        List<UserChipItem> recipients = recipientsLiveData.getValue();
        String[] ids;
        if (recipients != null) {
            ids = new String[recipients.size()];
            for (int i = 0; i < recipients.size(); i++) {
                ids[i] = recipients.get(i).getUserId();
            }
        } else {
            ids = new String[0];
        }
        return ids;
    }

    public String getReplyMessageId() {
        MailBSE replyMessage = replyMessageLiveData.getValue();
        return replyMessage != null ? replyMessage.getId() : "";
    }

    /**
     * Returns null for an empty id or for a user that MailUserDAE cannot load; setRecipients uses
     * that null to skip the entry.
     */
    private static UserChipItem buildUserChipItem(Context c, String userId, boolean ccRecipient) {
        if (!Tools.Strings.isEmpty(userId)) {
            MailUserDAE mailUser = new MailUserDAE();
            if (mailUser.load(c, userId)) {
                return new UserChipItem(MessageUtils.getMailUserName(mailUser), userId, ccRecipient, null);
            }
        }
        return null;
    }

    /**
     * Needs a non-empty subject and at least one recipient; an empty body is allowed.
     */
    public boolean isMessageValid() {
        return !subjectText.isEmpty() && recipientsLiveData.getValue() != null && recipientsLiveData.getValue().size() > 0;
    }

    public String getSubjectText() {
        return subjectText;
    }

    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getOriginalMessageId() {
        return originalMessageId;
    }

    public boolean toggleImportant() {
        isImportant = !isImportant;
        return isImportant;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public void setImportant(boolean isImportant) {
        this.isImportant = isImportant;
    }

    public LiveData<MailBSE> getReplyMessageLiveData() {
        return replyMessageLiveData;
    }

    public LiveData<List<UserChipItem>> getRecipientsLiveData() {
        return recipientsLiveData;
    }

    public LiveData<String> getForwardSubjectLiveData() {
        return forwardSubjectLiveData;
    }

    public LiveData<String> getForwardBodyLiveData() {
        return forwardBodyLiveData;
    }
}
