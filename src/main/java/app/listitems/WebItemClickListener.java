/*
 * Click listener for a WebItem that runs its primary callback when action is 0 and its secondary
 * callback for any other action value.
 */
package app.listitems;

import android.view.View;

public final class WebItemClickListener implements View.OnClickListener {
	public final int action;
	public final WebItem item;

	public WebItemClickListener (WebItem webItem, int action) {
		this.action = action;
		item = webItem;
	}

	@Override
	public final void onClick (View view) {
		switch (action) {
			case 0:
				item.onPrimaryClick.run();
				return;
			default:
				item.onSecondaryClick.run();
				return;
		}
	}
}
