/*
 * Builds the recipient picker list from mixed models. The getItemViewType overload maps each model
 * class to a type, and getItemView inflates the matching layout and tags it with its holder.
 * setViewItemModel then casts that tag and the model back by the same type and binds them. Both
 * switches must agree with each other and with the type constants, since a holder is read from the
 * tag by type.
 */
package com.nortedor.mpost.ui2.messaging.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.mpost.ui2.messaging.listitem.AllRecipientChipsItemModel;
import com.nortedor.mpost.ui2.messaging.listitem.AllRecipientChipsViewHolder;
import com.nortedor.mpost.ui2.messaging.listitem.RecipientGroupHeaderItemModel;
import com.nortedor.mpost.ui2.messaging.listitem.RecipientGroupHeaderViewHolder;
import com.nortedor.mpost.ui2.messaging.listitem.RecipientItemModel;
import com.nortedor.mpost.ui2.messaging.listitem.RecipientViewHolder;

public class SelectRecipientsAdapter extends ListItemAdapter<ListItemModel>
{
	/**
	 * Types 1 to 3, plus 0 for unrecognised models; every type value must stay below
	 * getViewTypeCount.
	 */
	public static final int TYPE_SECTION_HEADER = 1;
	public static final int TYPE_RECIPIENT_USER = 2;
	public static final int TYPE_ALL_RECIPIENTS = 3;

	@Override
	public int getViewTypeCount()
	{
		// Covers types 0 through 3, so the largest type, 3, is still in range.
		return 4;
	}

	@Override
	public int getItemViewType(ListItemModel listItemModel)
	{
		if(listItemModel instanceof RecipientItemModel)
			return TYPE_RECIPIENT_USER;
		else if(listItemModel instanceof RecipientGroupHeaderItemModel)
			return TYPE_SECTION_HEADER;
		else if(listItemModel instanceof AllRecipientChipsItemModel)
			return TYPE_ALL_RECIPIENTS;
		else
			return 0;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// Inflates a new row on each call instead of reusing convertView; for type 0 the passed
		// convertView is returned unchanged.
		switch(getItemViewType(position))
		{
			case TYPE_RECIPIENT_USER:
				convertView = inflater.inflate(R.layout.ui2_listrow_messages_recipient_item, parent,	false);
				convertView.setTag(new RecipientViewHolder(convertView));
				break;
			case TYPE_SECTION_HEADER:
				convertView = inflater.inflate(R.layout.ui2_listrow_messages_recipients_group_header, parent,	false);
				convertView.setTag(new RecipientGroupHeaderViewHolder(convertView));
				break;
			case TYPE_ALL_RECIPIENTS:
				convertView = inflater.inflate(R.layout.ui2_listrow_messages_recipients_all, parent, false);
				convertView.setTag(new AllRecipientChipsViewHolder(convertView));
				break;
		}

		return convertView;
	}

	@Override
	protected void setViewItemModel(int position, View view)
	{
		switch(getItemViewType(position))
		{
			case TYPE_RECIPIENT_USER:
				RecipientViewHolder holder = (RecipientViewHolder) view.getTag();
				holder.bind(((RecipientItemModel)getItem(position)));
				// The last row hides its divider. With 5 items, position 4 gives 4 >= 4, so
				// showDivider(false) is called, while position 3 gives true.
				holder.showDivider(!(position >= listItems.size()-1));
				break;
			case TYPE_SECTION_HEADER:
				((RecipientGroupHeaderViewHolder) view.getTag()).bind(((RecipientGroupHeaderItemModel)getItem(position)));
				break;
			case TYPE_ALL_RECIPIENTS:
				((AllRecipientChipsViewHolder) view.getTag()).bind((AllRecipientChipsItemModel)getItem(position));
				break;
		}
	}
}
