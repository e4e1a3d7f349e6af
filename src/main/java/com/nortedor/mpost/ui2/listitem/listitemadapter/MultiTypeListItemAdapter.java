/*
 * Lets items of different classes share one adapter by giving each concrete class its own view
 * type, so rows are recycled only between items of the same class.
 */
package com.nortedor.mpost.ui2.listitem.listitemadapter;

import java.util.HashMap;
import java.util.Map;

public class MultiTypeListItemAdapter extends ListItemAdapter3<ListItem> {
	protected int viewTypeCount;
	protected Map<String, Integer> itemTypeCache;

	public MultiTypeListItemAdapter(int viewTypeCount) {
		this.viewTypeCount = viewTypeCount;
		itemTypeCache = new HashMap<>();
	}

	@Override
	public int getViewTypeCount() {
		return viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		ListItem listItem = getItem(position);

		if (itemTypeCache.containsKey(listItem.getClass().getName())) {
			return itemTypeCache.get(listItem.getClass().getName());
		} else {
			// Numbers are handed out in first-seen order starting at 1, for example 1 and then 2
			// for the first two classes met. The cache is never cleared, so each class keeps its
			// number for the adapter's lifetime.
			int itemViewType = itemTypeCache.size() + 1;
			itemTypeCache.put(listItem.getClass().getName(), itemViewType);
			return itemViewType;
		}
	}
}
