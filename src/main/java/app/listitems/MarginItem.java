/*
 * A spacer row whose holder sets the view's bottom margin to 8 dp when showMargin is true and to 0
 * otherwise. Because both cases write the margin, a reused view never keeps one from an earlier
 * item.
 */
package app.listitems;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.DeviceUtils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class MarginItem implements ListItem {
	public final boolean showMargin;

	public MarginItem () {
		showMargin = false;
	}

	// Any argument enables the bottom margin.
	public MarginItem (int sections) {
		showMargin = true;
	}

	public static final class MarginViewHolder extends ItemAdapter.BaseViewHolder {
		public MarginViewHolder (View view) {
			super(view);
		}

		@Override
		public final void bind (Object listItem) {
			MarginItem marginItem = (MarginItem) listItem;
			View root = this.root;
			// The cast requires the row's layout params to be RecyclerView.LayoutParams; they are
			// changed in place.
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();
			int margin = marginItem.showMargin ? (int) DeviceUtils.dpToPx(8.0f, root.getContext()) : 0;
			layoutParams.setMargins(0, 0, 0, margin);
		}
	}
}
