/*
 * Backs a list that mixes client section headers with activity rows, picking one of two row
 * layouts from the class of each item model. A row view is inflated once per type with its view
 * holder stored as the view's tag, and each later bind reads that holder back from the tag and
 * hands it the model. Collapsed activities stay in the list but are shrunk to a 1×1 pixel row. The
 * adapter keeps its own list and copies incoming items into it.
 */
package com.nortedor.mpost.ui2.timekeeping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.HeaderItemModel;
import com.nortedor.mpost.ui2.listitem.HeaderViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesListAdapter extends ListItemAdapter<ListItemModel> {

    /**
     * Any item that is neither a HeaderItemModel nor an ActivityItemModel also gets 0, so it takes
     * the header layout.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ACTIVITY = 1;

    public ActivitiesListAdapter() {
        // setItems clears and refills this list in place, so it must be a non-null, mutable list
        // owned by the adapter.
        this.listItems = new ArrayList<>(0);
    }

    @Override
    public int getItemViewType(ListItemModel item) {
        if (item instanceof HeaderItemModel) {
            return TYPE_HEADER;
        } else if (item instanceof ActivityItemModel) {
            return TYPE_ACTIVITY;
        }

        return 0;
    }

    @Override
    protected View getItemView(int type, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The int argument is passed to getItemViewType(int) and to getItem, so it is treated as a
        // list position, not as a type value.
        switch(getItemViewType(type)) {
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.ui2_listrow_timekeeping_client_section_header, parent, false);
                // The holder is kept as the view's tag so setViewItemModel can find it again when
                // the view is recycled.
                view.setTag( new HeaderViewHolder (view));
                break;
            case TYPE_ACTIVITY:
                view = inflater.inflate(R.layout.ui2_listrow_timekeeping_activity, parent, false);
                view.setTag(new ActivityItemViewHolder(view));
                break;
        }

        return view;
    }

    @Override
    protected void setViewItemModel(int type, View view) {
        switch(getItemViewType(type)) {
            case TYPE_HEADER:
                HeaderViewHolder holder = (HeaderViewHolder) view.getTag();
                holder.bind((HeaderItemModel) getItem(type));
                break;
            case TYPE_ACTIVITY:
                ActivityItemViewHolder holder1 = (ActivityItemViewHolder) view.getTag();
                ActivityItemModel itemModel = (ActivityItemModel) getItem(type);
                holder1.bind(itemModel);
                // A collapsed row keeps its place and type but takes almost no space. Both
                // branches set layout params because a recycled view keeps whatever params it was
                // last given.
                if (itemModel.isCollapsed()) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                break;
        }
    }

    @Override
    public void setItems(List<ListItemModel> items) {
        // Entries are copied rather than keeping the caller's list, so later changes to that list
        // do not reach the adapter. A null argument leaves the list empty.
        this.listItems.clear();
        if (items != null) {
            this.listItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every view type value to be below this count, and types 0 and 1 fit.
        return 3;
    }
}
