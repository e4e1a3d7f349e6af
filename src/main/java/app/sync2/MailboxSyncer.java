/*
 * Mirrors the server's mail list into the local mail tables. syncMailboxes fetches the full list
 * of remote mail ids and downloads the mails missing locally in batches of 20. Before storing each
 * batch it makes sure every recipient has a MailUser row. Unknown users are fetched in batches of
 * 200 and their ids passed to IdSetSyncer. Mails and their recipient rows are then inserted in one
 * transaction per batch. Local mails absent from the remote list are deleted, with their
 * recipients, only when every batch succeeded.
 */
package app.sync2;

import app.model4.Mail;
import app.model4.MailRecipient;
import app.model4.MailUser;
import app.db.DatabaseManager;
import app.sync.SessionManager;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;
import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class MailboxSyncer {
    private static final int RECORD_BATCH_SIZE = 20;
    private static final int PROFILE_BATCH_SIZE = 200;

    /**
     * Returns false if the id list, a mail batch, a profile batch or the user id sync fails, or if
     * a reply leaves out requested ids. In that case no local mail is deleted.
     */
    public static boolean syncMailboxes(Context context) {
        boolean ok = false;
        final List<String> remoteRecordSetSafe = ServiceLocator.syncInfo.fetchMailIds();
        if (null != remoteRecordSetSafe) {
            ok = true;
            // The set removes duplicate ids before the local lookups.
            final HashSet<String> requiredRecords = new HashSet<>(remoteRecordSetSafe);
            // With an empty remote list the download is skipped, and the deletion step below then
            // removes every local mail.
            if (!requiredRecords.isEmpty()) { //there are remote records
                final ArrayList<String> requiredIds = new ArrayList<>();
                { //find missing records
                    for (String yeyId : requiredRecords) {
                        // Each id costs one local lookup, and only ids without a stored Mail are
                        // downloaded.
                        if (!new Mail().loadByStringId(context, yeyId)) { //check if local record exists
                            requiredIds.add(yeyId);
                        }
                    }
                }
                while (!requiredIds.isEmpty() && ok) { //pull objects
                    final ArrayList<String> workBatch;
                    {
                        final int batchSize = Math.min(RECORD_BATCH_SIZE, requiredIds.size());
                        workBatch = new ArrayList<>(batchSize);
                        // Ids leave from the end of the list, so 45 ids give batches of 20, 20 and
                        // 5.
                        int position = requiredIds.size() - 1;
                        for (int b = 0; b < batchSize; ++b) {
                            final String value = requiredIds.get(position);
                            requiredIds.remove(position--);
                            workBatch.add(value);
                        }
                    }
                    if (!workBatch.isEmpty()) {
                        final List<DataStore.Ticket3> ticketInfo = ServiceLocator.syncInfo.fetchMails(workBatch);
                        // A null reply keeps the whole batch, so the emptiness check after this
                        // block also yields false.
                        if (null == ticketInfo) {
                            ok = false;
                        } else {
                            // pull profiles for new and updated records
                            ok = true;
                            // Recipients with blank user ids are ignored, and the set holds each
                            // remaining user only once across the whole batch.
                            final HashSet<String> requiredProfiles = new HashSet<>();
                            {
                                for (DataStore.Ticket3 ticket : ticketInfo) {
                                    final List<DataStore.Count> digestRecord = ticket.recipients;
                                    if (null != digestRecord) {
                                        for (DataStore.Count digest : digestRecord) {
                                            if (!StringUtils.isBlank(digest.mailUserId)) {
                                                requiredProfiles.add(digest.mailUserId);
                                            }
                                        }
                                    }
                                }
                            }
                            if (!requiredProfiles.isEmpty()) {
                                // missing profiles have to be retrieved from the server
                                final ArrayList<String> profileIds;
                                {
                                    profileIds = new ArrayList<>();
                                    for (String eachProfile : requiredProfiles) {
                                        MailUser sourceProfile = new MailUser();
                                        // Only users without a local MailUser row are fetched from
                                        // the server.
                                        if (!sourceProfile.loadByStringId(context, eachProfile)) {
                                            profileIds.add(eachProfile);
                                        }
                                    }
                                }
                                while (!profileIds.isEmpty() && ok) {
                                    final ArrayList<String> profileBatch;
                                    {
                                        final int batchSize = Math.min(PROFILE_BATCH_SIZE, profileIds.size());
                                        profileBatch = new ArrayList<>(batchSize);
                                        int position = profileIds.size() - 1;
                                        for (int b = 0; b < batchSize; ++b) {
                                            final String value = profileIds.get(position);
                                            profileIds.remove(position--);
                                            profileBatch.add(value);
                                        }
                                    }
                                    if (!profileBatch.isEmpty()) {
                                        List<DataStore.Profile> profileRecords = ServiceLocator.syncInfo.fetchMailUsers(profileBatch); //fetch batch
                                        if (null == profileRecords) {
                                            ok = false;
                                        } else {
                                            {
                                                final ArrayList<String> subjectSet = new ArrayList<>(profileRecords.size());
                                                for (DataStore.Profile profileRecord : profileRecords) { //collect the ids
                                                    subjectSet.add(profileRecord.userId);
                                                }
                                                // The returned user ids go through IdSetSyncer
                                                // first. If that fails, no MailUser rows are written
                                                // and the batch stays full.
                                                ok = ok && IdSetSyncer.syncIdSet(context, subjectSet);
                                            }
                                            if (ok) {
                                                SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                                                transaction.beginTransaction();
                                                try {
                                                    for (DataStore.Profile entry : profileRecords) {
                                                        MailUser targetProfile = new MailUser();
                                                        // A new user is stored as an inactive placeholder
                                                        // that holds only its id. Existing rows are left
                                                        // untouched.
                                                        if (!targetProfile.findByStringId(transaction, entry.userId)) {
                                                            targetProfile.id = entry.userId;
                                                            targetProfile.active = false;
                                                            targetProfile.insert(transaction);
                                                        }
                                                        // Each returned user is crossed off the batch, so
                                                        // users missing from the reply leave it non-empty.
                                                        profileBatch.remove(entry.userId);
                                                    }
                                                    transaction.setTransactionSuccessful();
                                                } finally {
                                                    transaction.endTransaction();
                                                }
                                            }
                                        }
                                    }
                                    // The profile step fails when the fetch or the id sync failed
                                    // or the reply was incomplete, and that also stops the loop.
                                    ok = profileBatch.isEmpty();
                                }
                            }
                        }
                        // Mails are written only when all their recipients were resolved.
                        // Otherwise the batch is kept and the sync ends with false.
                        if (ok) { // synchronize all the records

                            String userNodeId = SessionManager.getUserId();
                            if (null == userNodeId) {
                                // With no session user the id becomes empty, so the blank check
                                // below fails and every mail is stored with received false.
                                userNodeId = "";
                            }

                            SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                            transaction.beginTransaction();
                            try {
                                for (DataStore.Ticket3 entry : ticketInfo) {

                                    Mail targetRecord = new Mail();

                                    if (!targetRecord.findByStringId(transaction, entry.id)) {

                                        targetRecord.id = entry.id;
                                        targetRecord.creatorMailUserId = entry.creatorMailUserId;
                                        targetRecord.createDate = entry.createDate;
                                        targetRecord.subject = entry.subject;
                                        targetRecord.body = entry.body;
                                        targetRecord.important = entry.important;
                                        {
                                            List<DataStore.Count> recipientList = entry.recipients;
                                            boolean hasFileForUser = false;
                                            if (!StringUtils.isBlank(userNodeId)) {
                                                if (null != recipientList) {
                                                    for (DataStore.Count recipient : recipientList) {
                                                        // received is true when the session user is among
                                                        // the recipients. For example, user "u1" with
                                                        // recipients "u1" and "u2" gives true.
                                                        if (userNodeId.equals(recipient.mailUserId)) {
                                                            hasFileForUser = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            targetRecord.received = hasFileForUser;
                                        }
                                        targetRecord.read = entry.read;
                                        targetRecord.replied = entry.replied;
                                        targetRecord.starred = entry.starred;

                                        targetRecord.insert(transaction);

                                        {
                                            // replace the recipients of the mail
                                            final String mailTableId = entry.id;
                                            String[] where = {mailTableId};
                                            // Any recipient rows already stored for this mail id
                                            // are removed first, so the stored list matches the
                                            // reply.
                                            DatabaseManager.deleteWhereWith(transaction, MailRecipient.class, "FK_Mail=?", where);
                                            List<DataStore.Count> recipientList = entry.recipients;
                                            if (null != recipientList) {
                                                for (DataStore.Count recipientEntry : recipientList) {
                                                    MailRecipient recipientRecord = new MailRecipient();
                                                    recipientRecord.mailId = mailTableId;
                                                    recipientRecord.mailUserId = recipientEntry.mailUserId;
                                                    // Any non-zero carbonCopy value from the server
                                                    // marks a copy recipient.
                                                    recipientRecord.carbonCopy = (0 != recipientEntry.carbonCopy);
                                                    recipientRecord.insertFromContext(context);
                                                }
                                            }
                                        }
                                    }

                                    // Mails already present locally are still crossed off, so only
                                    // ids missing from the reply fail the batch.
                                    workBatch.remove(entry.id);
                                }
                                transaction.setTransactionSuccessful();
                            } finally {
                                transaction.endTransaction();
                            }
                        }
                    }
                    // Leftover ids from a null reply, a failed profile step or an incomplete reply
                    // end the loop with false.
                    ok = workBatch.isEmpty();
                }
            }
            // Deletion runs only after a fully successful download, so a failed sync never removes
            // local mail.
            if (ok) {
                // delete local mails that are not on the server anymore
                List<Mail> localRecordSet = DatabaseManager.queryAllWith(context, Mail.class, null, null, null);
                SupportSQLiteDatabase transaction = DatabaseManager.getDatabase(context);
                transaction.beginTransaction();
                try {
                    for (Mail mail : localRecordSet) { //n^2 method
                        String localId = mail.id;
                        // A local mail whose id is not in the remote list loses its recipient rows
                        // first, and then the mail itself is deleted.
                        if (!remoteRecordSetSafe.contains(localId)) {
                            String[] where = {localId};
                            DatabaseManager.deleteWhereWith(transaction, MailRecipient.class, "FK_Mail=?", where);
                            mail.delete(transaction);
                        }
                    }
                    transaction.setTransactionSuccessful();
                } finally {
                    transaction.endTransaction();
                }
            }
        }
        return ok;
    }
}
