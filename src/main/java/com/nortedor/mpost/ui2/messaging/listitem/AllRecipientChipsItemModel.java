/*
 * Holds the list of user chips shown together in the single all-recipients row; the list may be
 * null, which the view holder treats like an empty one.
 */
package com.nortedor.mpost.ui2.messaging.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.util.List;

public class AllRecipientChipsItemModel extends ListItemModel
{
	private List<UserChipItemModel> recipients;

	public void setRecipients(List<UserChipItemModel> recipients)
	{
		this.recipients = recipients;
	}

	public List<UserChipItemModel> getRecipients()
	{
		return recipients;
	}
}
