/*
 * Forwards a click on a ScannedItem row to one of the item's two callbacks, chosen by the index
 * given at construction.
 */
package app.listitems;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
	public final int index;
	public final ScannedItem owner;

	public RowClickListener(ScannedItem owner, int index) {
		this.index = index;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// 0 runs the image callback, anything else the action callback
		switch(index) {
			case 0: owner.onImageClick.run(); break;
			default: owner.onActionClick.run(); break;
		}
	}
}
