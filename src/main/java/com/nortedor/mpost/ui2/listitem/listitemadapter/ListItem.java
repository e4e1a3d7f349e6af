/*
 * Each item names its row layout and creates the matching view holder.
 */
package com.nortedor.mpost.ui2.listitem.listitemadapter;

import android.view.View;

public abstract class ListItem {
	public abstract int getLayoutResource();
	public abstract ListItemAdapter3.ViewHolder getViewHolder(View v);
}
