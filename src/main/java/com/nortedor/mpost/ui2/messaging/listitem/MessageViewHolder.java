/*
 * Binds a MessageItemModel to one swipeable message row, setting each view it touches in both
 * branches because rows are recycled across messages. Received messages outside the sent box show
 * the read icon, star button and sender name; other messages show the recipients in the sender
 * field. The row's SwipeRevealLayout is tagged with the message id, which hideDeleteButton
 * compares with the id of the row that should stay open.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;
import com.nortedor.widget.SwipeRevealLayout;

public class MessageViewHolder extends ListItemView2<MessageItemModel>
{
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

	public MessageViewHolder(View itemView)
	{
		super(itemView);

		swipeRevealLayout = itemView.findViewById(R.id.swipe_reveal_layout);
		sender = itemView.findViewById(R.id.sender_name_text);
		subject = itemView.findViewById(R.id.subject_text);
		previewText = itemView.findViewById(R.id.message_preview_text);
		sentTime = itemView.findViewById(R.id.sent_time_text);
		mailIcon = itemView.findViewById(R.id.mail_icon);
		starButton = itemView.findViewById(R.id.star_button);
		removeButton = itemView.findViewById(R.id.remove_button);
		attachmentIndicator = itemView.findViewById(R.id.attachment_indicator);
		replyIndicator = itemView.findViewById(R.id.replied_indicator);
		importantIndicator = itemView.findViewById(R.id.important_indicator);
		inboxLabel = itemView.findViewById(R.id.box_label);
		rootView = itemView.findViewById(R.id.messageview);
	}

	@Override
	public void bind(MessageItemModel model)
	{
		// Closes any swipe left open by the message previously bound to this recycled row.
		swipeRevealLayout.close(false);
		subject.setText(model.getSubject());
		previewText.setText(model.getPreviewText());
		sentTime.setText(model.getSentTime());
		attachmentIndicator.setVisibility(model.isAttachment() ? View.VISIBLE : View.GONE);
		replyIndicator.setVisibility(model.isReplied() && !model.isSentBox() ? View.VISIBLE : View.GONE);
		// hideDeleteButton compares this tag with the id of the row that should stay open.
		swipeRevealLayout.setTag(model.getId());
		rootView.setOnClickListener(model.getOnClick());

		if(model.isReceived() && !model.isSentBox())
		{
			mailIcon.setVisibility(View.VISIBLE);
			starButton.setVisibility(View.VISIBLE);
			sender.setText(model.getSenderName());

			// An unread message gets the unread icon and a bold subject; the else branch restores
			// normal weight for a recycled row.
			if(!model.isMessageRead())
			{
				mailIcon.setImageResource(R.drawable.ic_message_unread);
				subject.setTypeface(null, Typeface.BOLD);
			}
			else
			{
				mailIcon.setImageResource(R.drawable.ic_message_open);
				subject.setTypeface(null, Typeface.NORMAL);
			}

			starButton.setOnClickListener(model.getOnClickStar());
			starButton.setImageResource(model.isStarred() ? R.drawable.ic_star : R.drawable.ic_star_outline);

		}
		else
		{
			mailIcon.setVisibility(View.GONE);
			starButton.setVisibility(View.GONE);
			sender.setText(model.getRecipients());
			// Reset weight here too, since an earlier bind of this row may have made the subject
			// bold.
			subject.setTypeface(null, Typeface.NORMAL);
		}

		// dragLock(false) is used only when a remove listener is set and the message is received
		// outside the sent box; in every other case it is dragLock(true).
		if(model.isReceived() && model.getOnClickRemove() != null && !model.isSentBox())
		{
			removeButton.setOnClickListener(model.getOnClickRemove());
			swipeRevealLayout.dragLock(false);
		}
		else
		{
			swipeRevealLayout.dragLock(true);
		}

		// A non-empty label is shown; an empty one hides the view.
		if(!model.getInboxLabel().isEmpty())
		{
			inboxLabel.setVisibility(View.VISIBLE);
			inboxLabel.setText(model.getInboxLabel());
		}
		else
		{
			inboxLabel.setVisibility(View.GONE);
		}

		// Both text colours and the indicator are set in each branch, so a recycled row loses the
		// previous message's urgent styling.
		if(model.isImportant())
		{
			subject.setTextColor(view.getResources().getColor(R.color.text_urgent));
			sender.setTextColor(view.getResources().getColor(R.color.text_urgent));
			importantIndicator.setVisibility(View.VISIBLE);
		}
		else
		{
			subject.setTextColor(view.getResources().getColor(R.color.text_dark));
			sender.setTextColor(view.getResources().getColor(R.color.text_dark));
			importantIndicator.setVisibility(View.GONE);
		}
	}

	public void setOpenDeleteButtonLiveData(MutableLiveData<String> openDeleteButtonLiveData)
	{
		swipeRevealLayout.setCurrentlyOpenDeleteButtonLiveData(openDeleteButtonLiveData);
	}

	/**
	 * Closes this row unless its tag equals the given id, leaving only that message's row open;
	 * the id must be non-null.
	 */
	public void hideDeleteButton(String openDeleteButtonId)
	{
		if(!openDeleteButtonId.equals(swipeRevealLayout.getTag()))
			swipeRevealLayout.close(true);
	}
}
