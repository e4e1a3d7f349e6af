/*
 * Feeds a schedule list that mixes day headers and shift rows, with each model's class picking its
 * view type. getItemView inflates the matching layout and stores a new view holder in the row's
 * tag. setViewItemModel later reads that tag back and binds the model at that position. A row must
 * therefore come from getItemView for its own type before it is bound.
 */
package com.nortedor.mpost.ui2.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.mpost.ui2.schedule.listitem.DayHeaderItemModel;
import com.nortedor.mpost.ui2.schedule.listitem.DayHeaderItemViewHolder;
import com.nortedor.mpost.ui2.schedule.listitem.ScheduleItemModel;
import com.nortedor.mpost.ui2.schedule.listitem.ScheduleItemViewHolder;

import java.util.List;

/**
 * Adapter for the list elements of the schedule
 */
public class ScheduleAdapter extends ListItemAdapter<ListItemModel> {

    public static final int TYPE_DATE_HEADER = 0;
    public static final int TYPE_SHIFT_ITEM = 1;

    @Override
    protected View getItemView(int position, View inflatedView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Always inflates a new row rather than reusing the passed view. A type outside the two
        // cases returns the passed view unchanged.
        switch (getItemViewType(position)) {
            case TYPE_DATE_HEADER:
                inflatedView = inflater.inflate(R.layout.ui2_listrow_schedule_day_header, parent, false);
                inflatedView.setTag(new DayHeaderItemViewHolder(inflatedView));
                break;
            case TYPE_SHIFT_ITEM:
                inflatedView = inflater.inflate(R.layout.ui2_listrow_schedule_shift, parent, false);
                inflatedView.setTag(new ScheduleItemViewHolder(inflatedView));
                break;
        }

        return inflatedView;
    }

    @Override
    protected void setViewItemModel(int position, View view) {
        switch (getItemViewType(position)) {
            case TYPE_DATE_HEADER:
                // The cast relies on the row's tag holding the holder that getItemView set for the
                // same view type.
                DayHeaderItemViewHolder dateHeaderViewHolder = (DayHeaderItemViewHolder) view.getTag();
                dateHeaderViewHolder.bind((DayHeaderItemModel) getItem(position));
                break;

            case TYPE_SHIFT_ITEM:
                ScheduleItemViewHolder scheduleViewHolder = (ScheduleItemViewHolder) view.getTag();
                scheduleViewHolder.bind((ScheduleItemModel) getItem(position));
                break;
        }
    }

    @Override
    public int getItemViewType(ListItemModel listItemModel) {
        if (listItemModel instanceof DayHeaderItemModel) {
            return TYPE_DATE_HEADER;
        } else if (listItemModel instanceof ScheduleItemModel) {
            return TYPE_SHIFT_ITEM;
        }

        // Models of any other class are given the header type.
        return TYPE_DATE_HEADER;
    }

    /**
     * Set the list items from raw list
     * @param data List data set
     */
    @Override
    public void setItems(List<ListItemModel> data) {
        // Replaces rather than appends: a null list leaves the adapter empty, and the list is then
        // told to redraw.
        listItems.clear();
        if (data != null) {
            listItems.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }
}
