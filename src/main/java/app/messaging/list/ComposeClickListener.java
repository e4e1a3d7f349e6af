/*
 * Handles clicks on the message compose screen, with kind choosing the action: nothing, discarding
 * the draft, opening recipient selection, sending, or toggling importance. Recipients come from
 * the view model's item list; each item's label is used as a user id, and its highlighted flag
 * puts it in the copy group. Sending queues an upload job, marks the replied-to message as
 * replied, stores the new message and its recipients locally, and closes the screen with
 * RESULT_OK. Importance is kept in the view model's isLoading flag.
 */
package app.messaging.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.bus.MPostHelper;

import app.messages.AttachmentsViewModel;

import app.model2.MailFolder;

import app.model4.Mail;
import app.model4.MailRecipient;

import app.sync.AppBootstrap;
import app.sync.SessionManager;

import app.util.StringUtils;

import com.nortedor.mpost.queued.action.WriteMessageQAE;
import com.nortedor.mpost.ui2.messaging.frm_messages_compose;
import com.nortedor.mpost.ui2.messaging.frm_messages_select_recipients;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.list.ActionItem;

public final class ComposeClickListener implements View.OnClickListener {
    public final int kind;
    public final frm_messages_compose screen;

    public ComposeClickListener(frm_messages_compose s, int k) {
        this.kind = k;
        this.screen = s;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // No action for this click
                return;
            case 1:
                screen.showDiscardDialog();
                return;
            case 2:
                // Current recipients are passed as two string arrays. An empty group adds no
                // extra, and a null list adds neither.
                Intent selectIntent = new Intent(screen, frm_messages_select_recipients.class);
                List<ActionItem> current = screen.viewModel.attachments.getValue();
                if (current != null) {
                    ArrayList<String> toList = new ArrayList<>();
                    ArrayList<String> ccList = new ArrayList<>();
                    for (ActionItem a : current) {
                        if (!a.highlighted) toList.add(a.label);
                        else ccList.add(a.label);
                    }
                    if (!toList.isEmpty()) {
                        selectIntent.putExtra("selected_to_recipients_key", toList.toArray(new String[0]));
                    }
                    if (!ccList.isEmpty()) {
                        selectIntent.putExtra("selected_cc_recipients_key", ccList.toArray(new String[0]));
                    }
                }
                screen.startActivityForResult(selectIntent, 12);
                return;
            case 3:
                AttachmentsViewModel vm = screen.viewModel;
                // Subject and body are trimmed before they go into both the upload job and the
                // local copy.
                String subj = vm.draftSubject.trim();
                String body = vm.draftBody.trim();
                // isLoading holds the importance flag that the default case toggles.
                boolean urgent = vm.isLoading;
                MailFolder folder = vm.mailItem.getValue();
                String id = (folder != null) ? folder.source.id : null;
                // Sets remove duplicate labels, so a recipient listed twice is sent and stored
                // once; their iteration order is unspecified, so the id lists in the job have no
                // fixed order.
                Set<String> toIds = new HashSet<>();
                Set<String> ccIds = new HashSet<>();
                List<ActionItem> items = vm.attachments.getValue();
                if (items != null) {
                    toIds = new HashSet<>();
                    ccIds = new HashSet<>();
                    for (ActionItem a : items) {
                        if (!a.highlighted) toIds.add(a.label);
                        else ccIds.add(a.label);
                    }
                }
                // When replying, the original is loaded from the database by id and updated only
                // if it loads, is not yet marked replied and has a non-blank id.
                if (folder != null) {
                    Mail src = folder.source;
                    if (!src.replied && !StringUtils.isBlank(src.id)) {
                        Context ctx = AppBootstrap.appContext;
                        Mail dbMail = new Mail();
                        if (dbMail.loadByStringId(ctx, src.id)) {
                            dbMail.replied = true;
                            dbMail.updateFromContext(ctx);
                        }
                    }
                }
                // With no user id, nothing is queued or stored, yet the screen still closes with
                // RESULT_OK below.
                String sender = SessionManager.getUserId();
                if (!StringUtils.isBlank(sender)) {
                    Context ctx = AppBootstrap.appContext;
                    Date now = StringUtils.now(ctx);
                    // The job carries the to-group ids as personIds and the copy-group ids as
                    // groupIds. The same subject, body, flag, sender and date are then written to
                    // a local Mail under a new id, with one MailRecipient row per id, where
                    // carbonCopy marks the copy group.
                    WriteMessageQAE job = new WriteMessageQAE(0);
                    job.subject = subj;
                    job.body = body;
                    job.urgent = urgent;
                    job.inReplyToId = id;
                    job.personIds = new ArrayList<>(toIds != null ? toIds : new HashSet<>());
                    job.groupIds = new ArrayList<>(ccIds != null ? ccIds : new HashSet<>());
                    job.senderId = sender;
                    job.sentDate = now;
                    MPostHelper.requestUpload(job);
                    Mail newMail = new Mail();
                    newMail.id = StringUtils.newId();
                    newMail.subject = subj;
                    newMail.body = body;
                    newMail.important = urgent;
                    newMail.createDate = now;
                    newMail.creatorMailUserId = sender;
                    newMail.insertFromContext(ctx);
                    for (String rid : toIds) {
                        MailRecipient mr = new MailRecipient();
                        mr.mailId = newMail.id;
                        mr.mailUserId = rid;
                        mr.carbonCopy = false;
                        mr.insertFromContext(ctx);
                    }
                    for (String rid : ccIds) {
                        MailRecipient mr = new MailRecipient();
                        mr.mailId = newMail.id;
                        mr.mailUserId = rid;
                        mr.carbonCopy = true;
                        mr.insertFromContext(ctx);
                    }
                }
                screen.setResult(Activity.RESULT_OK);
                screen.finish();
                return;
            default:
                // Flips the importance flag and restyles the screen; importantNoticePending is set
                // on every toggle.
                screen.importantNoticePending = true;
                AttachmentsViewModel model = screen.viewModel;
                boolean nextUrgent = !model.isLoading;
                model.isLoading = nextUrgent;
                screen.applyImportantStyle(nextUrgent);
        }
    }
}
