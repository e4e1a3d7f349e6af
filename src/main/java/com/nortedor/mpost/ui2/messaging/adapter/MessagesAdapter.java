/*
 * Feeds message rows to a list view: each row is inflated once, given a MessageViewHolder stored
 * as its tag, and rebound from the MessageItemModel at its position on every getView call. Every
 * holder receives the same MutableLiveData, so all rows' swipe layouts share one value, which
 * outside code can observe through getOpenDeleteButtonLiveData.
 */
package com.nortedor.mpost.ui2.messaging.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.messaging.listitem.MessageItemModel;
import com.nortedor.mpost.ui2.messaging.listitem.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends BaseAdapter
{
	private List<MessageItemModel> messages = new ArrayList<>();
	/**
	 * One instance is handed to every row's holder; outside code only gets the read-only LiveData
	 * view of it.
	 */
	private MutableLiveData<String> openDeleteButtonLiveData = new MutableLiveData<>();

	@Override
	public int getCount()
	{
		return messages.size();
	}

	@Override
	public Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// Inflation and holder wiring happen only for new rows; a recycled row already carries
			// its holder in the tag.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_messages_message_item, parent, false);
			MessageViewHolder viewHolder = new MessageViewHolder(convertView);
			viewHolder.setOpenDeleteButtonLiveData(openDeleteButtonLiveData);
			convertView.setTag(viewHolder);
		}

		MessageItemModel model = messages.get(position);

		// A model marked for delete is shrunk to 1x1 instead of being removed from the list. The
		// else branch restores full size because a recycled view may still carry 1x1 params from
		// an earlier row.
		if(model.isMarkedForDelete())
			convertView.setLayoutParams(new ViewGroup.LayoutParams(1,1));
		else
			convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((MessageViewHolder)convertView.getTag()).bind(model);


		return convertView;
	}

	/**
	 * Only changes the backing list; this method does not itself refresh the list view.
	 */
	public void remove(int position)
	{
		messages.remove(position);
	}

	public void setMessages(List<MessageItemModel> models)
	{
		// Stores the given list itself, then redraws all rows from it.
		this.messages = models;
		notifyDataSetChanged();
	}

	public LiveData<String> getOpenDeleteButtonLiveData()
	{
		return openDeleteButtonLiveData;
	}
}
