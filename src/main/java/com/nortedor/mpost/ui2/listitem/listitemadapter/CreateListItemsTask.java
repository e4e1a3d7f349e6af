/*
 * Builds adapter items as a Callable: an optional header, then one item per data-source element,
 * then an optional footer. onListFinished receives the finished list before call returns it.
 * Subclasses supply the data and the conversion of each element, and the work runs on whichever
 * thread invokes call.
 */
package com.nortedor.mpost.ui2.listitem.listitemadapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class CreateListItemsTask<T, V extends ListItem> implements Callable<List<V>> {
	@Override
	public List<V> call() {
		List<V> out = this.getItems();
		onListFinished(out);
		return out;
	}

	private List<V> getItems() {
		List<V> listItems = new ArrayList<>();
		List<T> dataSource = this.getDataSource();
		V header = this.getHeader();
		if (header != null) {
			listItems.add(header);
		}
		// getDataSource must not return null here. Elements whose getItem result is null are
		// skipped, so the output can be shorter than the source.
		for (T data : dataSource) {
			V listItem = getItem(data);
			if (listItem != null) {
				listItems.add(listItem);
			}
		}

		V footer = this.getFooter();
		if (footer != null) {
			listItems.add(footer);
		}

		return listItems;
	}

	protected V getHeader() {
		return null;
	}

	protected V getFooter() {
		return null;
	}

	protected abstract List<T> getDataSource();

	protected abstract V getItem(T dataItem);

	protected void onListFinished(List<V> items) {}
}
