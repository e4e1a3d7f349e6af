/*
 * A selectable row with a key, a label and a checked flag. Its holder shows the radio state and
 * picks the selected or unselected background color from checked. On tap it hands the item's
 * callback to a ClickDispatcher with code 3.
 */
package app.listitems;

import com.nortedor.mpost.R;

import app.dispatch.DispatchRunnable;
import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.missions.ClickDispatcher;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public final class RadioItem implements ListItem {
	public RadioItem (String key, String label, boolean checked, DispatchRunnable onClick) {
		this.label = label;
		this.checked = checked;
		this.onClick = onClick;
		this.key = key;
	}

	public final String label;
	public final Runnable onClick;
	public final String key;
	/**
	 * Not final: the holder reads it again on every bind, so a rebind reflects any change to it.
	 */
	public boolean checked;

	public static final class RadioViewHolder extends ItemAdapter.BaseViewHolder {
		public final TextView labelView;
		public final RadioButton radioButton;

		public RadioViewHolder (View view) {
			super(view);
			labelView = view.findViewById(R.id.desc);
			radioButton = view.findViewById(R.id.radio_button);
		}

		@Override
		public final void bind (Object listItem) {
			RadioItem radioItem = (RadioItem) listItem;
			labelView.setText(radioItem.label);
			radioButton.setChecked(radioItem.checked);
			// Both branches set a background, so a recycled row never keeps the previous row's
			// selection color.
			root.setBackgroundResource(radioItem.checked ? R.color.bg_role_selected : R.color.bg_role_unselected);
			root.setOnClickListener(new ClickDispatcher(3, radioItem.onClick));
		}
	}
}
