/*
 * Binds a UserChipItemModel to a chip view: it sets the name text and shows and wires the delete
 * button only when the model has a delete listener, hiding it with GONE otherwise.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class UserChipViewHolder extends ListItemView2<UserChipItemModel>
{
	private final TextView nameText;
	private final View deleteButton;

	public UserChipViewHolder(View itemView)
	{
		super(itemView);

		nameText = itemView.findViewById(R.id.user_name);
		deleteButton = itemView.findViewById(R.id.delete_button);
	}

	@Override
	public void bind(UserChipItemModel model)
	{
		nameText.setText(model.getUserName());
		if(model.getDeleteOnClick() != null)
		{
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(model.getDeleteOnClick());

		}
		else
		{
			deleteButton.setVisibility(View.GONE);
		}
	}
}
