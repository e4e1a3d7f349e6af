/*
 * Fills a read-message screen from one MailBSE: the HTML body in a WebView, the sender name, the
 * recipients line, the send time or date, and a star button. bind wraps the body in a white page
 * with black text and loads it with the configured ServerHost as base URL, so relative links and
 * images in the body resolve against that host. The star's visibility depends on the order of
 * calls, because bind may hide it and setStarButtonOnClickListener shows it again.
 */
package com.nortedor.mpost.ui2.messaging.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;
import com.nortedor.shared.Repository;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageReaderViewHolder {

    private final WebView bodyText;
    private final TextView timeText;
    private final TextView senderText;
    private final TextView recipientText;
    private final View attachmentIndicator;
    private final ImageView starButton;
    private final LinearLayout attachmentsLayout;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;

    public MessageReaderViewHolder(View view) {
        this.bodyText = (WebView) view.findViewById(R.id.message_body_text);
        this.timeText = (TextView) view.findViewById(R.id.sent_date_text);
        this.senderText = (TextView) view.findViewById(R.id.sender_text);
        this.recipientText = (TextView) view.findViewById(R.id.receiver_text);
        this.attachmentIndicator = view.findViewById(R.id.attachment_indicator);
        this.starButton = (ImageView) view.findViewById(R.id.star_button);
        this.attachmentsLayout = (LinearLayout) view.findViewById(R.id.attachment_layout);
        // Both formats follow the device locale, giving for example "03/07/24" and "3:05 PM".
        this.dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
    }

    public void bind(Context context, final MailBSE type, boolean showStar) {
        // %1$s inserts the body unchanged, so its markup renders as HTML inside the div.
        final String content = String.format("<html><body style=\"background-color:#FFFFFF; color:#000000\"><div>%1$s</div></body></html>", type.getBody());
        String serverHost = Repository.getConfigurationManager().getString(context, "ServerHost");
        this.bodyText.getSettings().setBuiltInZoomControls(false);
        this.bodyText.loadDataWithBaseURL(serverHost, content, "text/html", "UTF-8", null);
        // When the mail has no creator, the sender text and the star keep whatever they showed
        // before.
        if (type.getCreator() != null) {
            this.senderText.setText(MessageUtils.getMailUserName(type.getCreator()));
            if (showStar) {
                this.starButton.setImageResource(type.isStarred() ? R.drawable.ic_star : R.drawable.ic_star_outline);
            } else {
                // Hidden here, but a later setStarButtonOnClickListener call makes it visible
                // again.
                this.starButton.setVisibility(View.GONE);
            }
        }
        this.recipientText.setText(TranslationManager.getString(R.string.mpost_messages_receiver_to, MessageUtils.getRecipientsString(type.getRecipients())));
        // Mail sent today shows only the time, such as "9:15 AM". Older mail shows only the date.
        if (DateUtils.isToday(type.getCreateDate().getTime())) {
            this.timeText.setText(this.timeFormat.format(type.getCreateDate()));
        } else {
            this.timeText.setText(dateFormat.format(type.getCreateDate()));
        }
    }

    /**
     * Installing a listener also shows the star, which overrides a GONE set by bind.
     */
    public void setStarButtonOnClickListener(View.OnClickListener listener) {
        this.starButton.setOnClickListener(listener);
        this.starButton.setVisibility(View.VISIBLE);
    }
}
