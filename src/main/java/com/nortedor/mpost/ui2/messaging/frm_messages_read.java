/*
 * Displays one message and offers reply, reply all, forward and delete actions. onCreate binds the
 * four action buttons and the header avatar to ReadActionClickListener and observes
 * viewModel.mailItem through a ResultHandler. It then calls markRead with the MessageId extra.
 * Leaving by popup or back always returns RESULT_OK, adding ReadNewMessage when the mail is
 * loaded. Results from the forward recipient picker open the compose screen, and a completed send
 * calls markRead again and confirms with a snackbar.
 */
package com.nortedor.mpost.ui2.messaging;

import app.sync.TranslationManager;

import app.model2.MailFolder;

import app.model4.MailRecipient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import com.nortedor.mpost.R;

import app.listeners.StatusBarActivity;
import app.alarm.ResultHandler;
import app.ids.StringIds;
import app.messages.MailReadViewModel;
import app.messaging.list.ReadActionClickListener;
import app.ui2.MessageViewHolder;

import java.util.ArrayList;

public class frm_messages_read extends StatusBarActivity {

    public static final int DEFAULT_FLAG = 0;

    public MailReadViewModel viewModel;
    public View replyButton;
    public View replyAllButton;
    public View forwardButton;
    public View deleteButton;
    public View snackbarAnchor;
    public MessageViewHolder headerHolder;

    public View senderRow;
    public View recipientsRow;
    public View bodyRow;
    public View attachmentsRow;
    public View dateRow;
    public View detailsRow;
    public TextView subjectView;
    /**
     * Read from the SentMessageKey extra. It is false when the key is absent.
     */
    public boolean sentMessageFlag;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_messages_read);
        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_messages_message);
        viewModel = new ViewModelProvider(this).get(MailReadViewModel.class);

        subjectView = findViewById(R.id.frm_messages_read_subject);
        replyButton = findViewById(R.id.frm_messages_read_action_reply);
        replyAllButton = findViewById(R.id.frm_messages_read_action_reply_all);
        forwardButton = findViewById(R.id.frm_messages_read_action_forward);
        deleteButton = findViewById(R.id.frm_messages_read_action_delete);
        snackbarAnchor = findViewById(R.id.frm_messages_read_snackbar_anchor);

        senderRow = findViewById(R.id.message_read_sender);
        recipientsRow = findViewById(R.id.message_read_recipients);
        bodyRow = findViewById(R.id.message_read_body);
        attachmentsRow = findViewById(R.id.message_read_attachments);
        dateRow = findViewById(R.id.message_read_date);
        detailsRow = findViewById(R.id.whats_new_detail);
        headerHolder = new MessageViewHolder(findViewById(R.id.popup_header));

        // Set listeners
        replyButton.setOnClickListener(new ReadActionClickListener(this, 0));
        replyAllButton.setOnClickListener(new ReadActionClickListener(this, 1));
        forwardButton.setOnClickListener(new ReadActionClickListener(this, 2));
        deleteButton.setOnClickListener(new ReadActionClickListener(this, 3));
        headerHolder.avatarView.setOnClickListener(new ReadActionClickListener(this, 4));
        headerHolder.avatarView.setVisibility(View.VISIBLE);

        // Observe LiveData
        viewModel.mailItem.observe(this, new ResultHandler(6, this));

        // Trigger initial data load via ViewModel
        Bundle extras = savedExtras;
        if (extras != null)
        {
            String messageId = extras.getString("MessageId");

            // A missing id is passed as an empty string rather than null.
            viewModel.markRead((messageId != null) ? messageId : "");

            sentMessageFlag = savedExtras.getBoolean("SentMessageKey");
        }
    }

    /**
     * Collects the mailUserId of each recipient whose carbonCopy flag equals isCarbonCopy, in
     * getMails order. Example: entries A (to), B (cc) and C (to) give [A, C] for false and [B] for
     * true. The array is empty when none match.
     */
    public static String[] recipientNames(MailFolder entity, boolean isCarbonCopy)
    {
        ArrayList<String> mails = new ArrayList<>();

        for (MailRecipient entry : entity.getMails())
            if (entry.carbonCopy == isCarbonCopy)
                mails.add(entry.mailUserId);

        return mails.toArray(new String[0]);
    }

    @Override
    public final void onPopupClick(View v) {
        Intent result = new Intent();
        MailFolder mail = viewModel.mailItem.getValue();
        if (mail != null) {
            boolean wasReplied = mail.source.replied;
            result.putExtra("ReadNewMessage", !wasReplied);
        }

        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public final void onBackPressed() {
        onPopupClick(null);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MailFolder mail = viewModel.mailItem.getValue();

        // Request 2 returns the forward recipient choice. It opens compose with this mail's id as
        // the forward id and the picked To and CC ids, and compose then builds the forwarded text.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            Intent intent = new Intent(this, frm_messages_compose.class);
            intent.putExtra("reply_forward_message_id_key", mail.source.id);
            intent.putExtra("reply_recipient_ids_key", data.getStringArrayExtra("selected_to_recipients_key"));
            intent.putExtra("reply_cc_ids", data.getStringArrayExtra("selected_cc_recipients_key"));
            startActivity(intent);
        }
        else if (requestCode == 17 && resultCode == RESULT_OK) {

            // After a send (request 17), the same message goes through markRead again and a long
            // snackbar confirms.
            viewModel.markRead(mail.source.id);
            String msg = TranslationManager.getTranslation(StringIds.mpost_messages_message_sent);
            com.google.android.material.snackbar.Snackbar.make(snackbarAnchor, msg, com.google.android.material.snackbar.Snackbar.LENGTH_LONG).show();
        }
    }
}
