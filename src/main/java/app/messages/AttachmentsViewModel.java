/*
 * Holds state for a screen that shows one mail and its attachment list. loadMail opens a mail by
 * id and publishes it. loadAttachments turns two arrays of ids into list rows, each labelled with
 * the name of the mail user loaded for that id. Draft text, mailId and isLoading are plain fields
 * for callers to read and write.
 */
package app.messages;

import app.listeners.AsyncViewModel;

import app.model4.MailUser;

import app.model2.MailFolder;

import ui.list.ActionItem;

import app.util.StringUtils;

import app.sync.AppBootstrap;

import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public final class AttachmentsViewModel extends AsyncViewModel {

    public final MutableLiveData<MailFolder> mailItem = new MutableLiveData<>();
    public final MutableLiveData<List<ActionItem>> attachments = new MutableLiveData<>();

    public final MutableLiveData<String> filePath = new MutableLiveData<>();
    public final MutableLiveData<String> fileName = new MutableLiveData<>();

    public String draftSubject = "";
    public String draftBody = "";
    public String mailId = "";
    public boolean isLoading = false;

    public final void loadMail(String mailId) {
        // A null or empty id leaves both the published mail and mailId unchanged.
        if (mailId == null || mailId.isEmpty()) return;
        MailFolder mail = MailFolder.open(mailId);
        mailItem.setValue(mail);
        this.mailId = mailId;
    }

    public final void loadAttachments(String[] uploadIds, String[] fileIds) {
        // Upload ids are added before file ids, and the boolean in each row is false for the first
        // group and true for the second. Empty ids and ids that fail to load are skipped. The list
        // is still published when it is empty, including when both arrays are null.
        List<ActionItem> items = new ArrayList<>();
        Context ctx = AppBootstrap.appContext;
        if (uploadIds != null) {
            for (String uploadId : uploadIds) {
                if (!StringUtils.isEmpty(uploadId)) {
                    MailUser user = new MailUser();
                    if (user.loadByStringId(ctx, uploadId)) {
                        items.add(new ActionItem(MessageUtils.getMailUserName(user), uploadId, false, null));
                    }
                }
            }
        }
        if (fileIds != null) {
            for (String fileId : fileIds) {
                if (!StringUtils.isEmpty(fileId)) {
                    MailUser user = new MailUser();
                    if (user.loadByStringId(ctx, fileId)) {
                        items.add(new ActionItem(MessageUtils.getMailUserName(user), fileId, true, null));
                    }
                }
            }
        }
        attachments.setValue(items);
    }

}
