/*
 * Carries the group name that a section header shows in the recipient picker list.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class RecipientGroupHeaderItemModel extends ListItemModel
{
	private String groupName;

	public RecipientGroupHeaderItemModel(String groupName)
	{
		this.groupName = groupName;
	}

	public String getGroupName()
	{
		return groupName;
	}
}
