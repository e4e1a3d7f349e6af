/*
 * Click listener for a PhotoItem that runs onImageClick when which is 0, onSecondaryClick when it
 * is 1, and onThumbClick for any other value.
 */
package app.listitems;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
	public final int which;
	public final PhotoItem owner;

	public ItemClickListener (PhotoItem photoItem, int which) {
		this.which = which;
		owner = photoItem;
	}

	@Override
	public final void onClick (View view) {
		switch (which) {
			case 0:
				owner.onImageClick.run();
				return;
			case 1:
				owner.onSecondaryClick.run();
				return;
			default:
				owner.onThumbClick.run();
				return;
		}
	}
}
