/*
 * Holds one selectable recipient row for the picker: display name, user id, CC flag, selected
 * state and a click listener. After construction only the selected state and the listener can
 * change; RecipientViewHolder reads them on each bind.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class RecipientItemModel extends ListItemModel
{
	private String userName;
	private String userId;
	private boolean selected;
	private boolean isCC;
	private View.OnClickListener onClickDelete;

	/**
	 * Parameter order puts isCC before selected, unlike the field order, so callers must pass the
	 * two flags in that order.
	 */
	public RecipientItemModel(String userName, String userId, boolean isCC, boolean selected)
	{
		this.userName = userName;
		this.selected = selected;
		this.userId = userId;
		this.isCC = isCC;
	}

	public String getUserName()
	{
		return userName;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String getUserId()
	{
		return userId;
	}

	public boolean isCC()
	{
		return isCC;
	}

	public View.OnClickListener getOnClickDelete()
	{
		return onClickDelete;
	}

	public void setOnClickDelete(View.OnClickListener onClickDelete)
	{
		this.onClickDelete = onClickDelete;
	}
}
