/*
 * Shows a single-choice selector list with one row kind. getItemView inflates the selector item
 * layout and tags it with a SelectorItemViewHolder, and setViewItemModel binds that holder to the
 * model at the position.
 */
package com.nortedor.mpost.ui2.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.SelectorItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.SelectorItemViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;

/**
 * Adapter for selector list
 */
public class SelectorListAdapter extends ListItemAdapter<SelectorItemModel> {

    /**
     * Inflates a new row on every call instead of reusing convertView, so the tag is always a new
     * holder.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_selector_item,
                parent, false);
        rowView.setTag(new SelectorItemViewHolder(rowView));
        return rowView;
    }

    /**
     * The item needs no cast, because the adapter is typed to SelectorItemModel.
     */
    @Override
    protected void setViewItemModel(int position, View rowView) {
        SelectorItemViewHolder viewHolder = (SelectorItemViewHolder) rowView.getTag();
        viewHolder.bind(getItem(position));
    }
}
