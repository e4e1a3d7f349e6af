/*
 * A section label row that can carry an 8 dp top margin; the bottom margin is always zero because
 * bottomSpacing is fixed to false.
 */
package app.list;

import com.nortedor.mpost.ui2.recyclerview.ListItem;

import app.sync.TranslationManager;

import app.util.DeviceUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacedItem implements ListItem {
	public final boolean bottomSpacing;
	public final boolean topSpacing;
	public final String label;

	/**
	 * Looks up the label text by translation id and always turns on the top spacing.
	 */
	public SpacedItem(int i) {
		this(TranslationManager.getTranslation(i), true);
	}

	public SpacedItem(String label, boolean topSpacing) {
		super();
		this.label = label;
		this.topSpacing = topSpacing;
		this.bottomSpacing = false;
	}

	public static final class SpacedViewHolder extends ItemAdapter.BaseViewHolder<SpacedItem> {
		public final TextView labelView;

		public SpacedViewHolder(View view) {
			super(view);
			labelView = view.findViewById(2131232126);
		}

		@Override
		public final void bind(SpacedItem data) {
			labelView.setText(data.label);

			// The cast requires RecyclerView.LayoutParams on the row; margins are reset on every
			// bind, so a recycled row drops an earlier item's spacing.
			ViewGroup.MarginLayoutParams params = ((RecyclerView.LayoutParams) root.getLayoutParams());
			final int spacing = (int) DeviceUtils.dpToPx(8f, root.getContext());

			params.setMargins(0, data.topSpacing ? spacing : 0, 0, data.bottomSpacing ? spacing : 0);
		}
	}
}
