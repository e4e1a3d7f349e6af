/*
 * Snapshots one mail message into display fields for a message row. The constructor copies values
 * out of the MailBSE once, turning the HTML body into plain preview text and the recipient list
 * into a single string, and the getters serve them to MessageViewHolder. Click listeners, star
 * state and the delete mark are set afterwards by outside code; MessagesAdapter reads the mark to
 * collapse the row.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;

import com.nortedor.mpost.business.dom.MailBSE;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.mpost.ui2.messaging.tools.MessageUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageItemModel extends ListItemModel
{
	/**
	 * Each model creates its own formatters, using the default locale at the moment the model is
	 * built.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
	private DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());

	private String id;
	private String sender;
	private String subject;
	private String previewText;
	private Date sentTime;
	private boolean messageRead;
	private boolean starred;
	private boolean isReceived;
	private String recipients;
	private String inboxLabel;
	private boolean attachment;
	private boolean replied;
	private boolean isSentBox;
	private boolean markedForDelete;
	private boolean important;

	private View.OnClickListener onClick;
	private View.OnClickListener onClickRemove;
	private View.OnClickListener onClickStar;

	public MessageItemModel(MailBSE message, boolean isSentMessage, String inboxLabel)
	{
		id = message.getId();
		subject = message.getSubject();
		// Html.fromHtml drops the markup, leaving only the text for the preview line.
		previewText = Html.fromHtml(message.getBody()).toString();
		sentTime = message.getCreateDate();
		messageRead = message.isRead();
		starred = message.isStarred();
		replied = message.isReplied();
		important = message.isImportant();
		isReceived = message.isReceived();
		recipients = MessageUtils.getRecipientsString(message.getRecipients());
		this.inboxLabel = inboxLabel;
		isSentBox = isSentMessage;

		// Without a creator, sender stays null.
		if(message.getCreator() != null)
			sender = MessageUtils.getMailUserName(message.getCreator());

		// Rows start visible; markForDelete later collapses the row in MessagesAdapter.
		markedForDelete = false;
	}

	public String getId()
	{
		return id;
	}

	public String getSenderName()
	{
		return sender;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getPreviewText()
	{
		return previewText;
	}

	public String getSentTime()
	{
		// A message sent today shows only its clock time, for example "3:05 PM"; an older one
		// shows month, day and two-digit year. sentTime must be non-null here.
		if(DateUtils.isToday(sentTime.getTime()))
			return timeFormat.format(sentTime);
		else
			return dateFormat.format(sentTime);
	}

	/**
	 * MessageViewHolder calls isEmpty on this value, so it must be non-null; an empty string hides
	 * the label.
	 */
	public String getInboxLabel()
	{
		return inboxLabel;
	}

	public String getRecipients()
	{
		return recipients;
	}

	public boolean isReceived()
	{
		return isReceived;
	}

	public boolean isMessageRead()
	{
		return messageRead;
	}

	public boolean isStarred()
	{
		return starred;
	}

	public boolean isAttachment()
	{
		return attachment;
	}

	public boolean isReplied()
	{
		return replied;
	}

	public boolean isMarkedForDelete()
	{
		return markedForDelete;
	}

	public boolean isImportant()
	{
		return important;
	}

	public boolean isSentBox()
	{
		return isSentBox;
	}

	public View.OnClickListener getOnClick()
	{
		return onClick;
	}

	public View.OnClickListener getOnClickRemove()
	{
		return onClickRemove;
	}

	public View.OnClickListener getOnClickStar()
	{
		return onClickStar;
	}


	public void markForDelete(boolean markedForDelete)
	{
		this.markedForDelete = markedForDelete;
	}

	public void setStarred(boolean starred)
	{
		this.starred = starred;
	}

	public void setOnClick(View.OnClickListener onClick)
	{
		this.onClick = onClick;
	}

	public void setOnClickRemove(View.OnClickListener onClickRemove)
	{
		this.onClickRemove = onClickRemove;
	}

	public void setOnClickStar(View.OnClickListener onClickStar)
	{
		this.onClickStar = onClickStar;
	}

}
