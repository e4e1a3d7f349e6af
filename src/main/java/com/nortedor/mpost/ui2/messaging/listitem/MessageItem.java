/*
 * Turns a MailBSE mail record into a snapshot for one message row and binds it to a swipeable row
 * view. The constructor copies and precomputes the display values: the plain-text preview, the
 * recipients line and the sender name. After that, state changes only through setters for the
 * star, delete marking, the open delete button and the click and slide callbacks.
 * MessageViewHolder.bind reads these fields directly and sets most view states in both branches of
 * each condition, so recycled rows do not keep another message's look. Rows marked for delete are
 * hidden and skip the rest of binding.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.widget.SwipeRevealLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageItem implements ListItem {

    private View.OnClickListener onClick;
    private View.OnClickListener onClickRemove;
    private View.OnClickListener onClickStar;
    /**
     * bind wraps this in the swipe layout's slide listener; null leaves the row with no slide
     * listener.
     */
    private Runnable onSlide;

    private final String id;
    private final String sender;
    private final String subject;
    private final String previewText;
    private final boolean isSentBox;
    private final String recipients;
    private final Date sentTime;
    private final boolean messageRead;
    private final boolean isReceived;
    private final boolean important;
    private final boolean replied;
    private boolean starred;
    private boolean attachment;
    private boolean openDeleteButton;
    /**
     * When true, bind hides the row and returns before any other view is touched.
     */
    private boolean markedForDelete;

    /**
     * Must be non-null, because bind calls isEmpty on it; an empty string hides the label view.
     */
    private final String inboxLabel;

    /**
     * Both formats use the default locale at construction time, and each item has its own
     * instances; getSentTime picks between them.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
    private final DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

    public MessageItem(MailBSE mailBSE, boolean isSentBox, String inboxLabel){
        this.id = mailBSE.getId();
        this.subject = mailBSE.getSubject();
        // Html.fromHtml removes markup so the preview is plain text; for example, a body of
        // "<b>Hi</b> there" becomes "Hi there".
        this.previewText = Html.fromHtml(mailBSE.getBody()).toString();
        this.sentTime = mailBSE.getCreateDate();
        this.messageRead = mailBSE.isRead();
        this.starred = mailBSE.isStarred();
        this.replied = mailBSE.isReplied();
        this.important = mailBSE.isImportant();
        this.isReceived = mailBSE.isReceived();
        // The recipients line is built once from a translated format string that takes the joined
        // recipient names; bind shows it in the sender view for sent or non-received mail.
        this.recipients = TranslationManager.getString(R.string.mpost_messages_receiver_to, new Object[]{MessageUtils.getRecipientsString(mailBSE.getRecipients())});
        this.inboxLabel = inboxLabel;

        this.isSentBox = isSentBox;
        // A mail with no creator gets a null sender.
        this.sender = mailBSE.getCreator() != null ? MessageUtils.getMailUserName(mailBSE.getCreator()) : null;

        this.markedForDelete = false;
        this.openDeleteButton = false;
    }

    public void setOnDeleteSlideOpenListener(Runnable listener){
        this.onSlide = listener;
    }

    public void markForDelete(boolean b){
        this.markedForDelete = b;
    }

    /**
     * Uses the "h:mm a" time format only when the creation time falls on today's date on the
     * device; otherwise it uses "MM/dd/yy". For example, a mail from this morning shows as "9:05
     * AM". sentTime must be non-null.
     */
    public String getSentTime() {
        if(DateUtils.isToday(sentTime.getTime())){
            return timeFormat.format(sentTime);
        }
        return dateFormat.format(sentTime);
    }

    public String getId() {
        return id;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isSentBox() {
        return isSentBox;
    }

    public boolean isMarkedForDelete() {
        return markedForDelete;
    }

    /**
     * Changes only the stored flag; the star icon changes on the next bind.
     */
    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public void setOnClickRemove(View.OnClickListener onClickRemove) {
        this.onClickRemove = onClickRemove;
    }

    public void setOnClickStar(View.OnClickListener onClickStar) {
        this.onClickStar = onClickStar;
    }

    /**
     * bind reads this to open or close the swipe layout, so the revealed delete button is restored
     * after the row is rebound or recycled.
     */
    public void setOpenDeleteButton(boolean openDeleteButton){ this.openDeleteButton = openDeleteButton; }

    public boolean isOpenDeleteButton() {
        return openDeleteButton;
    }

    public static class MessageViewHolder extends MPostRecyclerViewAdapter.ViewHolder<MessageItem> {

        private final SwipeRevealLayout swipeRevealLayout;
        private final TextView sender;
        private final TextView subject;
        private final TextView previewText;
        private final TextView sentTime;
        private final ImageView mailIcon;
        private final ImageView starButton;
        private final View removeButton;
        private final View attachmentIndicator;
        private final View replyIndicator;
        private final View importantIndicator;
        private final TextView inboxLabel;
        private final ViewGroup rootView;

        /**
         * Resolved once per holder rather than on each bind.
         */
        final int urgentColor;
        final int textColor;

        public MessageViewHolder(View view) {
            super(view);

            swipeRevealLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_reveal_layout);
            sender = (TextView) view.findViewById(R.id.sender_name_text);
            subject = (TextView) view.findViewById(R.id.subject_text);
            previewText = (TextView) view.findViewById(R.id.message_preview_text);
            sentTime = (TextView) view.findViewById(R.id.sent_time_text);
            mailIcon = (ImageView) view.findViewById(R.id.mail_icon);
            starButton = (ImageView) view.findViewById(R.id.star_button);
            removeButton = view.findViewById(R.id.remove_button);
            attachmentIndicator = view.findViewById(R.id.attachment_indicator);
            replyIndicator = view.findViewById(R.id.replied_indicator);
            importantIndicator = view.findViewById(R.id.important_indicator);
            inboxLabel = (TextView) view.findViewById(R.id.box_label);
            rootView = (ViewGroup) view.findViewById(R.id.messageview);

            final Resources resources = view.getResources();
            urgentColor = resources.getColor(R.color.text_urgent);
            textColor = resources.getColor(R.color.text_dark);
        }

        @Override
        public void bind(MessageItem messageItem) {

            // A marked row goes to hideItem and returns early, so nothing below is bound. The
            // other branch calls hideItem(false) and forces the root view visible, so a recycled
            // row that had been hidden shows again.
            if(messageItem.markedForDelete){
                hideItem(true);
                return;
            } else {
                hideItem(false);
                getView().setVisibility(View.VISIBLE);
            }

            subject.setText(messageItem.subject);
            previewText.setText(messageItem.previewText);
            sentTime.setText(messageItem.getSentTime());

            attachmentIndicator.setVisibility(messageItem.attachment ? View.VISIBLE : View.GONE);

            // The reply marker is suppressed in the sent box even when the mail is flagged as
            // replied.
            replyIndicator.setVisibility(messageItem.replied && !messageItem.isSentBox ? View.VISIBLE : View.GONE);

            rootView.setOnClickListener(messageItem.onClick);

            // Only received mail outside the sent box shows the read icon, the star and the sender
            // name; other mail shows the recipients line in the sender view. Both branches set the
            // subject typeface, so bold text from an unread row does not carry over after
            // recycling.
            if(messageItem.isReceived && !messageItem.isSentBox){
                mailIcon.setVisibility(View.VISIBLE);
                starButton.setVisibility(View.VISIBLE);
                sender.setText(messageItem.sender);

                if (!messageItem.messageRead) {
                    mailIcon.setImageResource(R.drawable.ic_message_unread);
                    subject.setTypeface(null, Typeface.BOLD);
                } else {
                    mailIcon.setImageResource(R.drawable.ic_message_open);
                    subject.setTypeface(null, Typeface.NORMAL);
                }

                starButton.setOnClickListener(messageItem.onClickStar);
                starButton.setImageResource(messageItem.starred ? R.drawable.ic_star : R.drawable.ic_star_outline);

            }else{
                mailIcon.setVisibility(View.GONE);
                starButton.setVisibility(View.GONE);
                sender.setText(messageItem.recipients);
                subject.setTypeface(null, Typeface.NORMAL);
            }

            // Swipe-to-delete is unlocked only under the same received, not-sent-box condition and
            // only when a remove callback exists; in every other case dragging is locked.
            if(messageItem.isReceived && messageItem.onClickRemove != null && !messageItem.isSentBox){
                removeButton.setOnClickListener(messageItem.onClickRemove);
                swipeRevealLayout.dragLock(false);
            }else{
                swipeRevealLayout.dragLock(true);
            }

            if(!messageItem.inboxLabel.isEmpty()){
                inboxLabel.setVisibility(View.VISIBLE);
                inboxLabel.setText(messageItem.inboxLabel);
            }else{
                inboxLabel.setVisibility(View.GONE);
            }

            // is important
            if (messageItem.important) {
                // Importance sets the colour of both the subject and the sender; the else branch
                // restores the dark text colour so a recycled urgent row goes back to normal.
                subject.setTextColor(urgentColor);
                sender.setTextColor(urgentColor);
                importantIndicator.setVisibility(View.VISIBLE);
            } else {
                subject.setTextColor(textColor);
                sender.setTextColor(textColor);
                importantIndicator.setVisibility(View.GONE);
            }

            // The listener's argument is ignored; a null onSlide clears any listener left by a
            // previous bind.
            swipeRevealLayout.setOnSlideListener(messageItem.onSlide != null ? (a)-> messageItem.onSlide.run() : null);

            // Restores the stored open state on every bind, so a recycled row never keeps the
            // previous message's swipe position.
            if (!messageItem.openDeleteButton) {
                swipeRevealLayout.close(false);
            } else {
                swipeRevealLayout.open(false);
            }


        }

        /**
         * Closes only this row's swipe layout and does not clear the item's openDeleteButton flag;
         * a later bind reopens it unless the caller also resets that flag.
         */
        public void hideDeleteButton(){
            swipeRevealLayout.close(true);
        }
    }
}
