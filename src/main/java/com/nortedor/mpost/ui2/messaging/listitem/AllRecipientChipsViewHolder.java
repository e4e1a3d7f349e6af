/*
 * Renders a list of user chips into one container, inflating a fresh chip view and
 * UserChipViewHolder for each entry on every bind.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

import java.util.List;

public class AllRecipientChipsViewHolder extends ListItemView2<AllRecipientChipsItemModel>
{
	private final ViewGroup container;

	public AllRecipientChipsViewHolder(View view)
	{
		super(view);

		container = view.findViewById(R.id.message_recipients_container);
	}

	@Override
	public void bind(AllRecipientChipsItemModel model)
	{
		container.removeAllViews();

		bind(model.getRecipients());
	}

	public void bind(List<UserChipItemModel> chips)
	{
		// Clearing first drops chips left from a previous bind of a recycled row; a null or empty
		// list leaves the container empty.
		container.removeAllViews();

		if(chips == null || chips.isEmpty())
			return;

		for(UserChipItemModel chipItemModel : chips)
		{
			// Each chip is inflated with the container as parent but attached only after its data
			// is bound.
			View chipView = LayoutInflater.from(container.getContext()).inflate(R.layout.v_chip, container, false);
			new UserChipViewHolder(chipView).bind(chipItemModel);
			container.addView(chipView);
		}
	}
}
