/*
 * Shows a list of checkable selector items, all of one kind, so no view type switch is needed.
 * getItemView inflates the check-item layout and tags it with a MultiSelectorViewHolder.
 * setViewItemModel binds that holder to the model at the position.
 */
package com.nortedor.mpost.ui2.campaign.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.listitem.MultiSelectorItemModel;
import com.nortedor.mpost.ui2.campaign.listitem.MultiSelectorViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;

/**
 * Adapter for multi selector list
 */
public class MultiSelectorListAdapter extends ListItemAdapter<MultiSelectorItemModel> {

    /**
     * A new row is inflated on every call and convertView is not reused, so each row carries its
     * own new holder.
     */
    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui2_listrow_selector_check_item,
                parent, false);
        rowView.setTag(new MultiSelectorViewHolder(rowView));
        return rowView;
    }

    /**
     * No cast of the model is needed, because the adapter's element type is already
     * MultiSelectorItemModel.
     */
    @Override
    protected void setViewItemModel(int position, View rowView) {
        MultiSelectorViewHolder viewHolder = (MultiSelectorViewHolder) rowView.getTag();
        viewHolder.bind(getItem(position));
    }
}
