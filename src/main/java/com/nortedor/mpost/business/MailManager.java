/*
 * Applies the user's mail actions (sending, reading, replying, starring and deleting) by changing
 * the local database copy and, for all but replying, queueing a matching action for the server
 * through ActionQueue. Every method is static, takes the context from ApplicationServer and the
 * current user from SessionManager, and does nothing when its mail is null or its ID is empty.
 * Local changes are skipped when the row fails to load, but the server action is still queued
 * whenever a user ID exists.
 */
package com.nortedor.mpost.business;

import android.content.Context;

import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.business.dom.NewMailMessageBSE;
import com.nortedor.mpost.dataaccess.dom.MailDAE;
import com.nortedor.mpost.dataaccess.dom.MailRecipientDAE;
import com.nortedor.mpost.queued.action.MarkMailAsDeletedQAE;
import com.nortedor.mpost.queued.action.MarkMailAsReadQAE;
import com.nortedor.mpost.queued.action.MarkMailAsStarredQAE;
import com.nortedor.mpost.queued.action.WriteMessageQAE;
import com.nortedor.shared.Tools;

import java.util.Date;

public class MailManager {

    /**
     * Queues the server action before writing locally, and uses one createDate for both, so the
     * queued message and the local row carry the same timestamp from Tools.Dates.getServerNow.
     * Nothing happens when the session has no user ID.
     */
    public static void sendNewMessage(NewMailMessageBSE newMessage) {
        if (newMessage != null) {
            String fromMailUserID = SessionManager.getUserID();
            if (!Tools.Strings.isEmpty(fromMailUserID)) {
                Context context = ApplicationServer.getApplicationContext();
                Date createDate = Tools.Dates.getServerNow(context);

                ActionQueue.enqueueAction(new WriteMessageQAE(newMessage, fromMailUserID, createDate));

                MailDAE mailEntity = new MailDAE();
                // The local row gets its own fresh GUID; the queued WriteMessageQAE was built
                // before this ID existed and is not given it.
                mailEntity.setId(Tools.Strings.newGUID());
                mailEntity.setSubject(newMessage.Subject);
                mailEntity.setBody(newMessage.Body);
                mailEntity.setImportant(newMessage.Important);
                mailEntity.setCreateDate(createDate);
                mailEntity.setCreatorMailUserID(fromMailUserID);
                mailEntity.insert(context);

                // Writes one recipient row per To user with CC false, then one per Cc user with CC
                // true, so a user in both lists gets two rows. Both lists are iterated directly
                // and must not be null.
                for (String toMailUserID : newMessage.ToMailUserIDs) {
                    MailRecipientDAE mailRecipientEntity = new MailRecipientDAE();
                    mailRecipientEntity.setMailID(mailEntity.getId());
                    mailRecipientEntity.setMailUserID(toMailUserID);
                    mailRecipientEntity.setCC(false);
                    mailRecipientEntity.insert(context);
                }

                for (String ccMailUserID : newMessage.CcMailUserIDs) {
                    MailRecipientDAE mailRecipientEntity = new MailRecipientDAE();
                    mailRecipientEntity.setMailID(mailEntity.getId());
                    mailRecipientEntity.setMailUserID(ccMailUserID);
                    mailRecipientEntity.setCC(true);
                    mailRecipientEntity.insert(context);
                }
            }
        }
    }

    /**
     * Already-read mails are skipped, so repeated calls queue nothing more. The server action is
     * queued even when the local row fails to load, as long as a user ID exists.
     */
    public static void markMailAsRead(MailBSE mail) {
        if (mail != null) {
            if (!mail.isRead()) {
                String mailID = mail.getId();
                if (!Tools.Strings.isEmpty(mailID)) {
                    Context context = ApplicationServer.getApplicationContext();

                    // Local DB
                    MailDAE mailEntity = new MailDAE();
                    if (mailEntity.load(context, mail.getId())) {
                        mailEntity.setRead(true);
                        mailEntity.update(context);
                    }

                    // Server
                    String mailUserID = SessionManager.getUserID();
                    if (!Tools.Strings.isEmpty(mailUserID)) {
                        Date readDate = Tools.Dates.getServerNow(context);
                        ActionQueue.enqueueAction(new MarkMailAsReadQAE(mailID, mailUserID, readDate));
                    }
                }
            }
        }
    }

    /**
     * Only the local row changes here; no server action is queued for replies.
     */
    public static void markMailAsReplied(MailBSE mail) {
        if (mail != null) {
            if (!mail.isReplied()) {
                if (!Tools.Strings.isEmpty(mail.getId())) {
                    Context context = ApplicationServer.getApplicationContext();

                    // Local DB
                    MailDAE mailEntity = new MailDAE();
                    if (mailEntity.load(context, mail.getId())) {
                        mailEntity.setReplied(true);
                        mailEntity.update(context);
                    }
                }
            }
        }
    }

    /**
     * There is no already-set check, so passing the current value again still rewrites the row and
     * queues another MarkMailAsStarredQAE carrying the flag.
     */
    public static void setStarred(MailBSE mail, boolean starred) {
        if (mail != null) {
            String mailID = mail.getId();
            if (!Tools.Strings.isEmpty(mailID)) {
                Context context = ApplicationServer.getApplicationContext();

                // Local DB
                MailDAE mailEntity = new MailDAE();
                if (mailEntity.load(context, mail.getId())) {
                    mailEntity.setStarred(starred);
                    mailEntity.update(context);
                }

                // Server
                String mailUserID = SessionManager.getUserID();
                if (!Tools.Strings.isEmpty(mailUserID)) {
                    Date date = Tools.Dates.getServerNow(context);
                    ActionQueue.enqueueAction(new MarkMailAsStarredQAE(mailID, mailUserID, starred, date));
                }
            }
        }
    }

    /**
     * Deletion only sets the local deleted flag instead of removing the row; a mail already
     * flagged deleted is skipped.
     */
    public static void deleteMail(MailBSE mail) {
        if (mail != null) {
            if (!mail.isDeleted()) {
                String mailID = mail.getId();
                if (!Tools.Strings.isEmpty(mailID)) {
                    Context context = ApplicationServer.getApplicationContext();

                    // Local DB
                    MailDAE mailEntity = new MailDAE();
                    if (mailEntity.load(context, mail.getId())) {
                        mailEntity.setDeleted(true);
                        mailEntity.update(context);
                    }

                    // Server
                    String mailUserID = SessionManager.getUserID();
                    if (!Tools.Strings.isEmpty(mailUserID)) {
                        Date date = Tools.Dates.getServerNow(context);
                        ActionQueue.enqueueAction(new MarkMailAsDeletedQAE(mailID, mailUserID, date));
                    }
                }
            }
        }
    }

    /**
     * Private so the class serves only its static methods.
     */
    private MailManager() {
    }

}
