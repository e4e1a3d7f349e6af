/*
 * Binds a RecipientItemModel to a checkable row and lets the adapter toggle the row's divider.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;
import android.widget.CheckedTextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class RecipientViewHolder extends ListItemView2<RecipientItemModel>
{
	private final CheckedTextView userCheckedTextView;
	private final View divider;

	public RecipientViewHolder(View itemView)
	{
		super(itemView);

		userCheckedTextView = itemView.findViewById(R.id.user_checkedtextview);
		divider = itemView.findViewById(R.id.divider);
	}

	@Override
	public void bind(RecipientItemModel model)
	{
		userCheckedTextView.setText(model.getUserName());
		userCheckedTextView.setChecked(model.isSelected());
		// Snaps the check mark to its new state so a recycled row does not animate from the
		// previous recipient's state.
		userCheckedTextView.jumpDrawablesToCurrentState();

		// A click anywhere on the row fires the model's onClickDelete; a null listener clears the
		// previous one.
		view.setOnClickListener(model.getOnClickDelete());
	}

	public void showDivider(boolean show)
	{
		// INVISIBLE hides the line but keeps its height, so every row keeps the same size.
		divider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
