/*
 * Wraps a CustomListItemDAE as a business object that can act as an event field answer, passing
 * each property through to the wrapped record.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.mpost.business.BusinessObject;
import com.nortedor.mpost.dataaccess.dom.CustomListItemDAE;

public class CustomListItemBSE extends BusinessObject<CustomListItemDAE> implements IEventFieldAnswer {

	@Override
	public String getValue() {

		return this.getName();
	}

	public String getName() {

		return this.m_InnerObject.getName();
	}

	@Override
	public int getRank() {

		return this.m_InnerObject.getRank();
	}

	public String getTag() {

		return this.m_InnerObject.getTag();
	}

	public String getCustomListID() {

		return this.m_InnerObject.getCustomListID();
	}

	/**
	 * Reports the item's own ID as the linked item ID, so a selected answer can be matched to
	 * other list items.
	 */
	@Override
	public String getLinkedItemID() {

		return this.m_InnerObject.getCustomListItemID();
	}

	public CustomListItemBSE(CustomListItemDAE innerObject) {

		super(innerObject);
	}

	public CustomListItemBSE(String primaryKey) {

		super(primaryKey);
	}
}
