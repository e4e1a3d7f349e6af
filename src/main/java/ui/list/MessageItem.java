/*
 * Builds one inbox row model from the source message of a MailFolder. Its holder binds the model
 * into a swipeable row with two layouts: one for actionable incoming messages, with icons and a
 * bold or normal subject, and one for the rest, which shows the recipient line. Selection,
 * expansion and the listeners are mutable fields read on each bind. Swiping is unlocked only for
 * incoming actionable rows that have a reply listener.
 */
package ui.list;

import android.graphics.Typeface;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.widget.SwipeRevealLayout;

import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;

import app.alarm.ResultHandler;
import app.ids.StringIds;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.model2.MailFolder;
import app.sync.TranslationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Item model for one inbox row.
 */
public final class MessageItem implements ListItem {
    public final String subject;
    public final String sender;
    public final String preview;
    public final Date date;
    public final SimpleDateFormat dateFormat;

    public final boolean unread;
    public boolean starred;
    public final boolean hasAttachments;

    public final String recipientText;
    public final boolean important;
    public String title;
    public boolean selected;
    public boolean expanded;
    public final boolean actionable;
    public Runnable onSwipeListener;

    public View.OnClickListener onReplyClick;

    public View.OnClickListener onActionClick;

    public View.OnClickListener onItemClick;
    public final String note;
    public final boolean outgoing;
    public final SimpleDateFormat timeFormat;

    public MessageItem(MailFolder folder, boolean outgoing, String note) {
        // The first pattern is used for dates other than today and the second for times on today's
        // date, as chosen in bind.
        this.dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
        this.timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        // subject takes the source id and sender takes the source subject; bind shows sender in
        // subjectView.
        this.subject = folder.source.id;
        this.sender = folder.source.subject;
        // Html.fromHtml turns the body markup into plain text for the preview.
        this.preview = Html.fromHtml(folder.source.body).toString();
        this.date = folder.source.createDate;
        this.unread = folder.source.read;
        this.starred = folder.source.starred;
        this.hasAttachments = folder.source.replied;
        this.important = folder.source.important;
        this.actionable = folder.source.received;
        // Fills the receiver template with the names of the folder's recipients; this text
        // replaces the title for rows that are not actionable incoming ones.
        this.recipientText = TranslationManager.getFormattedTranslation(StringIds.mpost_messages_receiver_to, MessageUtils.getRecipientNames(folder.getMails()));
        this.note = note;
        this.outgoing = outgoing;
        // title stays null when the folder has no form, and setText then shows an empty title.
        if (folder.getForm() != null) {
            this.title = MessageUtils.getMailUserName(folder.getForm());
        }
        this.selected = false;
        this.expanded = false;
    }

    /**
     * View holder for a MessageItem row.
     */
    public static
    final class MessageHolder extends ItemAdapter.BaseViewHolder {
        public final SwipeRevealLayout swipeLayout;
        public final TextView titleView;
        public final TextView subjectView;
        public final TextView previewView;
        public final TextView dateView;
        public final ImageView starView;

        public final ImageView attachView;
        public final View actionView;

        public final View checkView;
        public final View replyView;
        public final int importantColor;
        public final int normalColor;

        public final View importantView;
        public final TextView noteView;
        public final ViewGroup actionContainer;

        public MessageHolder(View view) {
            super(view);
            swipeLayout = view.findViewById(2131232280);
            titleView = view.findViewById(2131232143);
            subjectView = view.findViewById(2131232272);
            previewView = view.findViewById(2131231681);
            dateView = view.findViewById(2131232147);
            starView = view.findViewById(2131231582);
            attachView = view.findViewById(2131232227);
            actionView = view.findViewById(2131232024);
            checkView = view.findViewById(2131230865);
            replyView = view.findViewById(2131232029);
            importantView = view.findViewById(2131231431);
            noteView = view.findViewById(2131230902);
            actionContainer = view.findViewById(2131231693);
            // Colours are resolved once per holder, not on every bind.
            importantColor = view.getResources().getColor(2131034989);
            normalColor = view.getResources().getColor(2131034979);
        }

        @Override
        public final void bind(Object data) {
            MessageItem item = (MessageItem)data;

            // A selected item returns right after setCollapsed(true), so its other views keep
            // whatever the previous bind left in them.
            if (item.selected) {
                setCollapsed(true);
                return;
            }

            setCollapsed(false);
            root.setVisibility(View.VISIBLE);
            subjectView.setText(item.sender);

            previewView.setText(item.preview);

            // A message from today shows its clock time, and any other day shows month/day/year.
            CharSequence dateText = DateUtils.isToday(item.date.getTime())
                ? item.timeFormat.format(item.date)
                : item.dateFormat.format(item.date);
            dateView.setText(dateText);

            checkView.setVisibility(View.GONE);
            // 0 and 8 are View.VISIBLE and View.GONE. The reply icon shows only when
            // hasAttachments is true and the message is not outgoing.
            replyView.setVisibility(item.hasAttachments && !item.outgoing ?
                (0) : (8));
            actionContainer.setOnClickListener(item.onItemClick);

            if (item.actionable && !item.outgoing) {
                starView.setVisibility(View.VISIBLE);
                attachView.setVisibility(View.VISIBLE);
                titleView.setText(item.title);
                // unread true gives the first star icon with normal weight, and false gives the
                // other icon with bold weight.
                if (item.unread) {
                    starView.setImageResource(2131165597);
                    subjectView.setTypeface((Typeface) null, Typeface.NORMAL);
                } else {
                    starView.setImageResource(2131165599);
                    subjectView.setTypeface((Typeface) null, Typeface.BOLD);
                }

                attachView.setOnClickListener(item.onActionClick);
                // The attach icon switches on starred.
                attachView.setImageResource(item.starred ? 2131165670 : 2131165672);
            } else {
                // In this branch both icons are hidden, titleView shows the recipient line, and
                // the subject is reset to normal weight.
                starView.setVisibility(View.GONE);
                attachView.setVisibility(View.GONE);
                titleView.setText(item.recipientText);
                subjectView.setTypeface((Typeface) null, Typeface.NORMAL);
            }

            // The row can be swiped only when a reply action can be attached.
            if (item.actionable && item.onReplyClick != null && !item.outgoing) {
                actionView.setOnClickListener(item.onReplyClick);
                swipeLayout.dragLock(false);
            } else {
                swipeLayout.dragLock(true);
            }

            // note must not be null, since isEmpty is called on it directly.
            if (!item.note.isEmpty()) {
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(item.note);
            } else {
                noteView.setVisibility(View.GONE);
            }

            // The important state colours both text views and toggles the marker, and each branch
            // sets all three, so recycled rows never keep old colours.
            if (item.important) {
                subjectView.setTextColor(importantColor);
                titleView.setTextColor(importantColor);
                importantView.setVisibility(View.VISIBLE);
            } else {
                subjectView.setTextColor(normalColor);
                titleView.setTextColor(normalColor);
                importantView.setVisibility(View.GONE);
            }

            // The slide listener is installed only when the item has an onSwipeListener; otherwise
            // it is cleared with null.
            swipeLayout.setOnSlideListener(item.onSwipeListener != null ?
                new ResultHandler(7, item) : null);

            // Restores the open or closed state from expanded, so a recycled row matches its item.
            if (!item.expanded) {
                swipeLayout.close(false);
            } else {
                swipeLayout.open(false);
            }
        }
    }
}
