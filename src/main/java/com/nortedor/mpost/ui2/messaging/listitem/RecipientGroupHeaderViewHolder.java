/*
 * Shows a RecipientGroupHeaderItemModel's group name in the header_title text of a section header
 * row; bind only sets that text.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class RecipientGroupHeaderViewHolder extends ListItemView2<RecipientGroupHeaderItemModel>
{
	private final TextView headerText;

	public RecipientGroupHeaderViewHolder(View view)
	{
		super(view);
		headerText = view.findViewById(R.id.header_title);
	}

	@Override
	public void bind(RecipientGroupHeaderItemModel model)
	{
		headerText.setText(model.getGroupName());
	}
}
