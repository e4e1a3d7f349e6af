package com.nortedor.mpost.ui;

/**
 * List invalidation interface
 */
public interface IListInvalidable {
	/**
	 * Asks the implementing list to refresh its visible item views.
	 */
	public void invalidateListViewItems();
}
