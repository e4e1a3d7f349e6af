/*
 * Models a collapsible section header whose row shows the header text and runs the supplied
 * Runnable when tapped. It shows a down arrow while collapsed and an up arrow while expanded. The
 * collapsed flag can change after construction, but the row reflects it only on its next bind, so
 * a caller changes the flag and then has the adapter redraw.
 */
package com.nortedor.mpost.ui2.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class SectionHeaderItem extends ListItem {
	private final String header;
	/**
	 * Must be non-null, because bind installs a click listener that calls it without a check.
	 */
	private final Runnable onItemClick;
	private boolean sectionCollapsed = false;

	public SectionHeaderItem(String header, boolean sectionCollapsed,
			                 Runnable onItemClick) {
		this.header = header;
		this.sectionCollapsed = sectionCollapsed;
		this.onItemClick = onItemClick;
	}

	public void setSectionCollapsed(boolean sectionCollapsed) {
		this.sectionCollapsed = sectionCollapsed;
	}

	public String getHeader() {
		return header;
	}

	public boolean isSectionCollapsed() {
		return sectionCollapsed;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.ui2_listrow_section_header_collapsible;
	}

	@Override
	public SectionHeaderViewHolder getViewHolder(View view) {
		return new SectionHeaderViewHolder(view);
	}

	public static class SectionHeaderViewHolder extends ListItemAdapter3.ViewHolder<SectionHeaderItem> {
		private TextView headerText;
		private View arrowIcon;

		public SectionHeaderViewHolder(View view) {
			super(view);
			headerText = view.findViewById(R.id.section_textview);
			arrowIcon = view.findViewById(R.id.listitem_expand_imageview);
		}

		@Override
		public void bind(SectionHeaderItem item) {
			headerText.setText(item.header);
			// Set again on every bind because row views are reused, so the listener must be
			// replaced with the one for the item now shown.
			getView().setOnClickListener(unused -> item.onItemClick.run());
			arrowIcon.setBackground(ContextCompat.getDrawable(getContext(), item.sectionCollapsed ?
					R.drawable.arrow_down_dark : R.drawable.arrow_up_dark));
		}
	}
}
