/*
 * Wraps a loaded Mail and lazily loads and caches its creator MailUser and its MailRecipient rows,
 * using the application context.
 */
package app.model2;

import app.db.DatabaseManager;
import app.model4.Mail;
import app.model4.MailRecipient;
import app.model4.MailUser;
import app.sync.AppBootstrap;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class MailFolder {

    public final Mail source;
    public MailUser form;
    public ArrayList mails;

    public MailFolder(Mail source) {
        this.source = source;
    }

    public static MailFolder open(String mailId) {
        // Gives null for a blank id or when no mail loads for it.
        if (StringUtils.isBlank(mailId)) return null;
        Mail m = new Mail();
        if (!m.loadByStringId(AppBootstrap.appContext, mailId)) return null;
        return new MailFolder(m);
    }

    public final MailUser getForm() {
        // A failed load leaves form null, so the next call tries again.
        if (this.form == null) {
            String fId = source.creatorMailUserId;
            if (!StringUtils.isBlank(fId)) {
                MailUser form = new MailUser();
                if (form.loadByStringId(AppBootstrap.appContext, fId)){
                    this.form = form;
                }
            }
        }

        return form;
    }

    public final List<MailRecipient> getMails() {
        if (mails == null) {
            String mailId = source.id;
            // A blank mail id caches an empty list without querying; otherwise recipients whose
            // FK_Mail equals the id are loaded once and reused.
            mails = StringUtils.isBlank(mailId)
                    ? new ArrayList()
                    : DatabaseManager.queryAll(AppBootstrap.appContext, MailRecipient.class, "FK_Mail=?", mailId, null);
        }
        return mails;
    }
}
