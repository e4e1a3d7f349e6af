/*
 * When run as a Callable, it loads raw objects through loadItems and converts them into list rows,
 * with mode choosing the conversion. Mode 0 maps every object through toListItem and keeps nulls.
 * Any other mode maps through toFilterRow and drops nulls. Either way the list goes to onResult
 * before call returns it.
 */
package app.list;

import com.nortedor.mpost.ui2.recyclerview.ListItem;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

public abstract class ItemListTask implements Callable {
	public final int mode;
	
	public ItemListTask(int i) {
		this.mode = i;
	}
	
	private void onBatchStart(ArrayList<Object> collect) {
	}
	
	private void onBatchEnd(ArrayList<Object> collect) {
	}
	
	public abstract ArrayList loadItems();
	
	/** Used in mode 0; a loader for the other mode leaves it as is. */
	public ListItem toListItem(Object object) {
		return null;
	}
	
	/** Used in every mode but 0; a loader for mode 0 leaves it as is. */
	public com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem toFilterRow(Object object) {
		return null;
	}
	
	public void onResult(ArrayList<Object> list) {
		switch (this.mode) {
			case 0:
				this.onBatchStart(list);
				return;
			case 1:
				this.onBatchEnd(list);
				return;
			default:
				
		}
	}
	
	public final Object call() {
		ArrayList<Object> collect = switch (this.mode) {
			case 0 -> {
				ArrayList<Object> items = new ArrayList<>();
				ArrayList loaded = this.loadItems();
				// The size is read once, so the loaded list must not change during the loop;
				// positions in the result match positions in the loaded list.
				for (int i = 0, size = loaded.size(); i < size; ++i) {
					Object object = loaded.get(i);
					items.add(this.toListItem(object));
				}
				this.onResult(items);
				yield items;
			}
			default -> {
				ArrayList<Object> rows = new ArrayList<>();
				Iterator iterator = this.loadItems().iterator();
				while (iterator.hasNext()) {
					Object loadItems = iterator.next();
					com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem object = this.toFilterRow(loadItems);
					if (object != null) {
						rows.add(object);
					}
				}
				this.onResult(rows);
				yield rows;
			}
		};
		return collect;
	}
}
