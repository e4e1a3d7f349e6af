/*
 * Handles clicks on the reading screen's action buttons, with mode choosing the action. Both reply
 * modes open the compose screen for a result with request code 17, carrying the shown mail's id
 * and sender; reply-to-all adds recipient and copy lists built by
 * frm_messages_read.recipientNames. Choosing recipients opens the selection screen with request
 * code 2. Delete hands the mail id and a flag back as the activity result, while any other mode
 * queues a star toggle and asks the view model to mark the mail read.
 */
package app.messaging.list;

import android.app.Activity;
import app.ids.StringIds;

import app.model2.MailFolder;

import app.model4.Mail;

import app.messages.MailReadViewModel;

import app.sync.FormSyncHelper;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.nortedor.mpost.ui2.messaging.frm_messages_compose;
import com.nortedor.mpost.ui2.messaging.frm_messages_read;
import com.nortedor.mpost.ui2.messaging.frm_messages_select_recipients;

public final class ReadActionClickListener implements View.OnClickListener {
    // 0 = reply, 1 = reply to all, 2 = choose recipients, 3 = delete, anything else = toggle star
    public final frm_messages_read messages;
    public final int mode;

    public ReadActionClickListener(frm_messages_read messages, int mode) {
        this.mode = mode;
        this.messages = messages;
    }

    @Override
    public final void onClick(View view) {
        frm_messages_read activity = messages;
        switch (mode) {
            case 0:
            {
                Intent intent = new Intent(activity, frm_messages_compose.class);
                MailFolder folder = activity.viewModel.mailItem.getValue();
                // With no mail loaded there is nothing to reply to, so a long error toast
                // is shown and the composer is not opened.
                if (folder != null) {
                    Mail mail = folder.source;
                    intent.putExtra("reply_original_message_id_key", mail.id);
                    intent.putExtra("reply_sender_id", mail.creatorMailUserId);
                    activity.startActivityForResult(intent, 17);
                } else {
                    Toast.makeText(activity, StringIds.mpost_error, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1:
            {
                Intent intent = new Intent(activity, frm_messages_compose.class);
                MailFolder folder = activity.viewModel.mailItem.getValue();
                if (folder != null) {
                    Mail mail = folder.source;
                    intent.putExtra("reply_original_message_id_key", mail.id);
                    intent.putExtra("reply_sender_id", mail.creatorMailUserId);
                    // The second argument picks the list: false fills the recipients extra and
                    // true fills the copy extra.
                    intent.putExtra("reply_recipient_ids_key", frm_messages_read.recipientNames(folder, false));
                    intent.putExtra("reply_cc_ids", frm_messages_read.recipientNames(folder, true));
                    activity.startActivityForResult(intent, 17);
                } else {
                    Toast.makeText(activity, StringIds.mpost_error, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 2:
            {
                activity.startActivityForResult(new Intent(activity, frm_messages_select_recipients.class), 2);
                return;
            }
            case 3:
            {
                Intent intent = new Intent();
                intent.putExtra("DeleteMessageId", activity.viewModel.mailItem.getValue().source.id);
                // ReadNewMessage carries the inverse of the mail's read flag, so deleting an
                // unread mail reports true.
                intent.putExtra("ReadNewMessage", !activity.viewModel.mailItem.getValue().source.read);
                // The delete is only reported back through the result extras, then the screen
                // closes.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
            default:
            {
                // Every unlisted mode, 4 and above or negative, falls through to this star toggle.
                MailReadViewModel viewModel = activity.viewModel;
                MailFolder folder = viewModel.mailItem.getValue();
                // The star flag is flipped from the mail's current value: a starred mail queues
                // false, an unstarred one queues true.
                FormSyncHelper.queueStarUpdate(folder, !folder.source.starred);
                viewModel.markRead(folder.source.id);
            }
        }
    }
}
