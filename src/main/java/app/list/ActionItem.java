/*
 * Holds a labelled, selectable list entry and binds it to a row whose root passes clicks to
 * ClickDispatcher and whose indicator background shows whether the entry is selected.
 */
package app.list;

import com.nortedor.mpost.ui2.recyclerview.ListItem;

import androidx.core.content.ContextCompat;

import app.missions.ClickDispatcher;

import android.view.View;
import android.widget.TextView;

public class ActionItem implements ListItem {
	public final String label;
	public final Runnable action;

	public boolean selected;

	public ActionItem(String label, boolean selected, Runnable action) {
		this.label = label;
		this.selected = selected;
		this.action = action;
	}

	public static final class LabelViewHolder extends ItemAdapter.BaseViewHolder<ActionItem> {
		public final TextView labelView;
		public final View indicator;

		public LabelViewHolder(View view) {
			super(view);
			labelView = view.findViewById(2131232126);
			indicator = view.findViewById(2131231521);
		}

		@Override
		public final void bind(ActionItem data) {
			labelView.setText(data.label);
			root.setOnClickListener(new ClickDispatcher(2, data));
			// Both branches set a drawable on every bind, so a recycled row never keeps the
			// previous item's selection look.
			indicator.setBackground(ContextCompat.getDrawable(root.getContext(), data.selected ? 2131165312 : 2131165314));
		}
	}
}
