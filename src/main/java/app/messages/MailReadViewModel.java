/*
 * Marks a mail as read: markRead updates the local Mail row, queues a read receipt upload for the
 * server and publishes the opened mail.
 */
package app.messages;

import app.listeners.AsyncViewModel;

import app.bus.MPostHelper;

import com.nortedor.mpost.queued.action.MarkMailAsReadQAE;

import app.model4.Mail;

import app.model2.MailFolder;

import app.sync.AppBootstrap;
import app.sync.SessionManager;

import app.util.StringUtils;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.Date;

public final class MailReadViewModel extends AsyncViewModel {

    public final MutableLiveData<MailFolder> mailItem = new MutableLiveData<>();

    public final void markRead(String mailId) {
        MailFolder item = MailFolder.open(mailId);
        // Nothing is written when the mail cannot be opened, is already read, or has an empty
        // server id. The upload is queued only when a user id is known, even if the local row
        // failed to load.
        if (item != null && !item.source.read) {
            String serverId = item.source.id;
            if (!StringUtils.isEmpty(serverId)) {
                Context ctx = AppBootstrap.appContext;
                Mail mail = new Mail();
                if (mail.loadByStringId(ctx, item.source.id)) {
                    mail.read = true;
                    mail.updateFromContext(ctx);
                }
                String userId = SessionManager.getUserId();
                if (!StringUtils.isEmpty(userId)) {
                    Date date = StringUtils.currentDate(ctx);
                    MarkMailAsReadQAE action = new MarkMailAsReadQAE(0);
                    action.mailId = serverId;
                    action.userId = userId;
                    action.timestamp = StringUtils.dateToInt(date);
                    MPostHelper.requestUpload(action);
                }
            }
        }
        // Runs on every path, so observers get the mail, or null when it could not be opened.
        mailItem.setValue(item);
    }

}
