/*
 * Models a plain list header row that shows one text string. The layout starts as a fixed default
 * and can be replaced through setCustomLayoutResource. The view holder always looks up the same
 * text view, whichever of these layouts is inflated.
 */
package com.nortedor.mpost.ui2.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class HeaderItem extends ListItem {
	private final String header;
	/**
	 * Read only when the adapter inflates a new row, so a change after that leaves
	 * already-inflated rows as they are; any replacement layout must contain section_textview.
	 */
	private int layoutResource;

	public HeaderItem(String header) {
		this.header = header;
		this.layoutResource = R.layout.ui2_listrow_timekeeping_client_section_header;
	}

	public String getHeader() {
		return header;
	}

	@Override
	public int getLayoutResource() {
		return layoutResource;
	}

	@Override
	public HeaderViewHolder getViewHolder(View view) {
		return new HeaderViewHolder(view);
	}

	public void setCustomLayoutResource(int resId) {
		this.layoutResource = resId;
	}

	public static class HeaderViewHolder extends ListItemAdapter3.ViewHolder<HeaderItem> {
		private final TextView headerText;

		public HeaderViewHolder(View view) {
			super(view);
			headerText = view.findViewById(R.id.section_textview);
		}

		@Override
		public void bind(HeaderItem item) {
			headerText.setText(item.getHeader());
		}
	}
}
