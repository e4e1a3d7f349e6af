/*
 * Holds one chip's name, user id, CC flag and an optional delete listener, all fixed at
 * construction; UserChipViewHolder shows the delete button only when that listener is non-null.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import android.view.View;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class UserChipItemModel extends ListItemModel
{
	private String userName;
	private String userId;
	private boolean isCC;
	private View.OnClickListener deleteOnClick;

	public UserChipItemModel(String userName, String userId, boolean isCC, View.OnClickListener deleteOnClick)
	{
		this.userName = userName;
		this.userId = userId;
		this.isCC = isCC;
		this.deleteOnClick = deleteOnClick;
	}

	public View.OnClickListener getDeleteOnClick()
	{
		return deleteOnClick;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getUserId()
	{
		return userId;
	}

	public boolean isCC()
	{
		return isCC;
	}
}
