package app.listitems;

import app.dispatch.ValueRunnable;
import app.list.ActionItem;

// --- Numbered item (action item with a number) ---
public final class NumberedItem extends ActionItem {
	/**
	 * An extra number carried alongside the ActionItem's label, enabled state and click.
	 */
	public final int number;

	public NumberedItem(String label, int number, boolean enabled, ValueRunnable onClick) {
		super(label, enabled, onClick);
		this.number = number;
	}
}
