/*
 * Lets the user write a new message, a reply or a forward, and keeps the draft when the activity
 * is recreated. onCreate binds the controls to the view model's LiveData and then restores any
 * saved draft from the state bundle. It next applies the launching Intent's reply or forward
 * extras, building the To and CC id sets that it passes to loadAttachments. Subject and body live
 * in viewModel.draftSubject and draftBody, which onResume writes into the edit fields.
 * onSaveInstanceState writes them back together with the recipient labels, the loaded mail's id
 * and the important flag.
 */
package com.nortedor.mpost.ui2.messaging;

import app.sync.SessionManager;
import app.sync.TranslationManager;

import app.model2.MailFolder;

import app.model4.Mail;

import app.util.StringUtils;

import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;

import com.nortedor.mpost.R;

import app.listeners.StatusBarActivity;
import app.dialog.ActionClickListener;
import app.ids.StringIds;
import app.messages.AttachmentsViewModel;
import app.messaging.list.ComposeClickListener;
import app.messaging.list.ComposeObserver;
import app.messaging.list.ComposeTextWatcher;
import app.ui2.MessageViewHolder;
import ui.list.ActionItem;
import ui.list.ItemGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class frm_messages_compose extends StatusBarActivity {

    public static final int DEFAULT_FLAG = 0;

    public View toButton;
    public View ccButton;
    public View bccButton;
    public EditText subjectEdit;
    public EditText bodyEdit;
    public View sendButton;
    public View attachButton;
    public View discardButton;
    public View rootView;
    public ItemGroup.ItemGroupHolder recipientsPanel;
    public View loadingRow;
    public MessageViewHolder loadingPanel;
    public ImageView importantIcon;

    public AttachmentsViewModel viewModel;
    /**
     * False after a restore from saved state without extras. Set to true once Intent extras are
     * applied, and again on every onResume.
     */
    public boolean prefilledFromExtras;
    /**
     * When set, the next applyImportantStyle(true) shows a one-time snackbar and then clears this
     * flag.
     */
    public boolean importantNoticePending;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_messages_compose);
        super.onCreate(savedInstanceState);

        setStatusText(TranslationManager.getTranslation(StringIds.mpost_message_write_title));

        // Canceled is the default result, so leaving by back or by discard reports that nothing
        // was sent.
        setResult(RESULT_CANCELED);

        viewModel = new ViewModelProvider(this).get(AttachmentsViewModel.class);

        ViewGroup container = findViewById(R.id.messages_compose_card_group);

        rootView = findViewById(R.id.frm_messages_compose_root);
        subjectEdit = findViewById(R.id.frm_messages_compose_subject_text);
        bodyEdit = findViewById(R.id.frm_messages_compose_body_text);
        toButton = findViewById(R.id.compose_button_recipient_add);
        ccButton = findViewById(R.id.compose_button_cc_add);
        bccButton = findViewById(R.id.compose_button_bcc_add);
        sendButton = findViewById(R.id.frm_message_compose_send_button);
        attachButton = findViewById(R.id.frm_message_compose_attach_button);
        discardButton = findViewById(R.id.frm_message_compose_discard_button);
        importantIcon = findViewById(R.id.whats_new_star);
        loadingRow = findViewById(R.id.popup_autocomplete_loading);
        loadingRow.setVisibility(View.GONE);

        loadingPanel = new MessageViewHolder(loadingRow);
        recipientsPanel = new ItemGroup.ItemGroupHolder(container);

        // To, CC, BCC and the attach button (the recipients are the view model's attachments)
        // open the recipient picker.
        toButton.setOnClickListener(new ComposeClickListener(this, 2));
        ccButton.setOnClickListener(new ComposeClickListener(this, 2));
        bccButton.setOnClickListener(new ComposeClickListener(this, 2));

        attachButton.setOnClickListener(new ComposeClickListener(this, 2));
        discardButton.setOnClickListener(new ComposeClickListener(this, 1));
        sendButton.setOnClickListener(new ComposeClickListener(this, 3));
        importantIcon.setOnClickListener(new ComposeClickListener(this, 4));

        subjectEdit.addTextChangedListener(new ComposeTextWatcher(this, 0));
        bodyEdit.addTextChangedListener(new ComposeTextWatcher(this, 1));

        // observe LiveData
        viewModel.mailItem.observe(this, new ComposeObserver(this, 3));
        viewModel.filePath.observe(this, new ComposeObserver(this, 4));
        viewModel.fileName.observe(this, new ComposeObserver(this, 0));
        viewModel.attachments.observe(this, new ComposeObserver(this, 1));
        viewModel.stringData.observe(this, new ComposeObserver(this, 2));

        Intent intent = getIntent();
        String replyOriginalMessageId = null;
        String forwardId = null;
        String replyRecipientId = null;

        Bundle extras = intent.getExtras();
        // Saved state and the launching extras are applied in turn, and both run when a recreated
        // activity still has its Intent extras. In that case the extras branch runs second, so its
        // loadAttachments call comes after the restored one.
        if (savedInstanceState != null) {

            prefilledFromExtras = false;

            String replyMailId = savedInstanceState.getString("saved_reply_sender_key");
            String subject = savedInstanceState.getString("saved_subject_text_key");
            String body = savedInstanceState.getString("saved_body_text_key");
            String[] recipients = savedInstanceState.getStringArray("saved_recipients_key");
            boolean important = savedInstanceState.getBoolean("saved_is_important_key");

            // The saved key holds an empty string when no mail was loaded, and the empty check
            // then skips loadMail.
            if (replyMailId != null && !replyMailId.isEmpty())
                viewModel.loadMail(replyMailId);
            // A missing key leaves the view model's current draft value in place.
            if (subject != null)
                viewModel.draftSubject = subject;
            if (body != null)
                viewModel.draftBody = body;
            if (recipients != null) {
                viewModel.loadAttachments(recipients, null);
            }

            // The important flag is kept in viewModel.isLoading. It is restored here and the style
            // is applied at once.
            viewModel.isLoading = important;
            applyImportantStyle(important);
        }
        if (extras != null)
        {
            prefilledFromExtras = true;

            replyOriginalMessageId = extras.getString("reply_original_message_id_key");
            forwardId = extras.getString("reply_forward_message_id_key");
            replyRecipientId = extras.getString("reply_sender_id");

            String[] recipients = extras.getStringArray("reply_recipient_ids_key");
            String[] carbonCopyRecipients = extras.getStringArray("reply_cc_ids");

            // A reply id takes precedence. When both a reply id and a forward id are given, only
            // the reply's mail is loaded.
            if (replyOriginalMessageId != null && !replyOriginalMessageId.isEmpty()) {

                viewModel.loadMail(replyOriginalMessageId);
            }
            else if (forwardId != null && !forwardId.isEmpty()) {
                // Build the forwarded subject and body from the original message
                if (!forwardId.isEmpty()) {
                    MailFolder forwarded = MailFolder.open(forwardId);
                    // The date pattern gives the two-digit month, the two-digit day and the
                    // four-digit year. The time pattern gives a 12-hour clock with the marker
                    // attached, as in "3:05PM".
                    DateFormat dateFormat = new SimpleDateFormat("MM dd, yyyy", Locale.getDefault());
                    DateFormat timeFormat = new SimpleDateFormat("h:mma", Locale.getDefault());
                    if (forwarded != null) {
                        String sender = MessageUtils.getMailUserName(forwarded.getForm());
                        String recipientsText = MessageUtils.getRecipientNames(forwarded.getMails());
                        Mail source = forwarded.source;
                        // The forwarded body is the translated header, filled with sender,
                        // recipients, date and time. It is followed by a blank line and the
                        // original HTML body reduced to plain text.
                        String forwardBody = TranslationManager.getFormattedTranslation(StringIds.mpost_messages_forward_header_text, sender, recipientsText,
                                dateFormat.format(source.createDate), timeFormat.format(source.createDate)) + "\n\n" + Html.fromHtml(source.body).toString();
                        // filePath receives the prefixed subject and fileName the forwarded body,
                        // set directly on the main thread.
                        viewModel.filePath.setValue(TranslationManager.getFormattedTranslation(StringIds.mpost_messages_forward_prefix, source.subject));
                        viewModel.fileName.setValue(forwardBody);
                    } else {
                        // The loading error text goes to stringData when the forwarded mail cannot
                        // be opened.
                        viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                    }
                }
            }

            // Sets drop duplicate ids, and missing arrays become empty sets.
            HashSet<String> toRecipients = new HashSet<>(Arrays.asList(recipients != null ? recipients : new String[0]));
            HashSet<String> ccRecipients = new HashSet<>(Arrays.asList(carbonCopyRecipients != null ? carbonCopyRecipients : new String[0]));

            String userId = SessionManager.getUserId();
            // With no user id, an empty string is removed instead, which only matches an empty
            // recipient id.
            if (userId == null) userId = "";

            // Only remove MY name if we are replying and there are multiple people.
            // If forwarding or just 1 person, keep the array purely as the actual sender/original recipients.
            boolean isForward = forwardId != null && !forwardId.isEmpty();
            // Example for a reply by user M: To {M, A} becomes {A}. A lone To {M} stays {M}, and
            // on a forward M is never removed from To.
            if (toRecipients.size() > 1 && !isForward) {
                toRecipients.remove(userId);
            }

            // Do not show yourself in the CC list
            ccRecipients.remove(userId);

            // Ensure Sender is included in To list
            if (!StringUtils.isNullOrEmpty(replyRecipientId)) {
                // The sender is added after the user's own id was removed. So replying to one's
                // own message keeps the user in To.
                toRecipients.add(replyRecipientId);
            }

            // RULE: If a user is in the TO list, they cannot be in the CC list
            ccRecipients.removeAll(toRecipients);

            String[] safeTo = toRecipients.toArray(new String[0]);
            String[] safeCc = ccRecipients.toArray(new String[0]);

            // HashSet does not keep insertion order, so the ids reach the view model in no fixed
            // order.
            viewModel.loadAttachments(safeTo, safeCc);
        }

        // Runs once after both branches, so the button reflects any restored or prefilled subject
        // and recipients.
        updateSendButton();
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (viewModel != null) {
            subjectEdit.setText(viewModel.draftSubject);
            bodyEdit.setText(viewModel.draftBody);

            viewModel.loadMail(viewModel.mailId);

            prefilledFromExtras = true;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Recipients are saved by label only, in list order. An empty array is saved when no list
        // is loaded.
        outState.putString("saved_subject_text_key", viewModel.draftSubject);
        outState.putString("saved_body_text_key", viewModel.draftBody);

        List<ActionItem> liveRecipients = viewModel.attachments.getValue();
        String[] recipientArray = new String[]{};

        if (liveRecipients != null) {
            recipientArray = new String[liveRecipients.size()];
            for (int i = 0; i < liveRecipients.size(); i++)
                recipientArray[i] = liveRecipients.get(i).label;
        }

        outState.putStringArray("saved_recipients_key", recipientArray);

        MailFolder folder = viewModel.mailItem.getValue();
        String senderId = "";

        // The loaded mail's id is saved under the reply key, or an empty string when none is
        // loaded, which onCreate then skips.
        if (folder != null)
            senderId = folder.source.id;

        outState.putString("saved_reply_sender_key", senderId);
        outState.putBoolean("saved_is_important_key", viewModel.isLoading);
    }

    @Override
    public final void onPopupClick(View v) {

        showDiscardDialog();
    }

    @Override
    public final void onBackPressed() {

        showDiscardDialog();
    }

    /**
     * Asks for confirmation before discarding. The positive button runs ActionClickListener(15,
     * this), and the negative button only closes the dialog, keeping the draft.
     */
    public final void showDiscardDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String message = TranslationManager.getTranslation(StringIds.mpost_messages_discard_message);
        alert.setTitle(message);
        alert.setMessage(TranslationManager.getTranslation(StringIds.mpost_messaging_discard_prompt));
        ActionClickListener confirmListener = new ActionClickListener(15, this);
        alert.setPositiveButton(android.R.string.yes, confirmListener);
        alert.setNegativeButton(android.R.string.no, null);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from request 12 applies. The picked To and CC id arrays go to
        // loadAttachments, and then the send button is rechecked.
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {

                String[] toIds = data.getStringArrayExtra("selected_to_recipients_key");
                String[] ccIds = data.getStringArrayExtra("selected_cc_recipients_key");

                viewModel.loadAttachments(toIds, ccIds);

                updateSendButton();
            }
        }
    }

    /**
     * Enabled only when the subject is non-empty and at least one recipient is loaded; the body
     * may be empty. Example: subject "Hi" with an empty recipient list leaves send disabled.
     */
    public final void updateSendButton() {

        List<ActionItem> recipients = viewModel.attachments.getValue();

        boolean isReady = !viewModel.draftSubject.isEmpty() && recipients != null && recipients.size() > 0;
        sendButton.setEnabled(isReady);
    }

    /**
     * Sets the subject colour and star icon for the important or normal state. The
     * marked-important snackbar appears only while importantNoticePending is set.
     */
    public final void applyImportantStyle(boolean important) {

        if (important) {
            subjectEdit.setTextColor(getResources().getColor(R.color.black));
            importantIcon.setImageResource(R.drawable.ic_important_filled);

            if (importantNoticePending) {
                String msg = TranslationManager.getTranslation(StringIds.mpost_messaging_marked_important);
                com.google.android.material.snackbar.Snackbar.make(rootView, msg, com.google.android.material.snackbar.Snackbar.LENGTH_SHORT).show();
                importantNoticePending = false;
            }
        }
        else {
            subjectEdit.setTextColor(getResources().getColor(R.color.gray_dark));
            importantIcon.setImageResource(R.drawable.ic_important_outline);
        }
    }
}
