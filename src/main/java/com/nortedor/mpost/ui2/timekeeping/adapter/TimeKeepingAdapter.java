/*
 * Backs the timekeeping list, which holds four kinds of row: a log section header, logged actions,
 * a row of buttons and an in-progress activity card. getItemViewType maps each model class to a
 * type. getItemView inflates the matching layout and stores a new holder as the view's tag.
 * setViewItemModel reads that holder back, casts the item model to the class that type implies,
 * and binds it. An in-progress card can also be hidden by shrinking its row to 1×1 pixels.
 */
package com.nortedor.mpost.ui2.timekeeping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemAdapter;
import com.nortedor.mpost.ui2.listitem.base.ListItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActionLogItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActionLogViewHolder;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityLogHeaderItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.ActivityLogHeaderViewHolder;
import com.nortedor.mpost.ui2.timekeeping.listitem.ExpandingInProgressCardViewHolder;
import com.nortedor.mpost.ui2.timekeeping.listitem.InProgressCardItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.TimeKeepingButtonsItemModel;
import com.nortedor.mpost.ui2.timekeeping.listitem.TimeKeepingButtonsViewHolder;

public class TimeKeepingAdapter extends ListItemAdapter<ListItemModel> {

    /**
     * A model of any other class also maps to 0 and is handled as a header.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ACTIVITY_LOG_ITEM = 1;
    public static final int TYPE_ACTIVITY_BUTTONS = 2;
    public static final int TYPE_INPROGRESS_ACTIVITY_CARD = 3;

    @Override
    public int getItemViewType(ListItemModel item) {
        if (item instanceof ActivityLogHeaderItemModel) {
            return TYPE_HEADER;
        } else if (item instanceof ActionLogItemModel) {
            return TYPE_ACTIVITY_LOG_ITEM;
        } else if (item instanceof TimeKeepingButtonsItemModel) {
            return TYPE_ACTIVITY_BUTTONS;
        } else if (item instanceof InProgressCardItemModel) {
            return TYPE_INPROGRESS_ACTIVITY_CARD;
        }

        return 0;
    }

    @Override
    protected View getItemView(int type, View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The int argument goes through getItemViewType(int) and getItem, so it works as a list
        // position.
        switch(getItemViewType(type)) {
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.ui2_listrow_timekeeping_logs_section_header, parent, false);
                // Storing the holder as the tag lets a recycled view be rebound without looking up
                // its child views again.
                view.setTag(new ActivityLogHeaderViewHolder(view));
                break;
            case TYPE_ACTIVITY_LOG_ITEM:
                view = inflater.inflate(R.layout.ui2_listrow_timekeeping_log_item, parent, false);
                view.setTag(new ActionLogViewHolder(view));
                break;
            case TYPE_ACTIVITY_BUTTONS:
                view = inflater.inflate(R.layout.ui2_listrow_timekeeping_buttons, parent, false);
                view.setTag(new TimeKeepingButtonsViewHolder(view));
                break;
            case TYPE_INPROGRESS_ACTIVITY_CARD:
                view = inflater.inflate(R.layout.ui2_listrow_timekeeping_activity_inprogress_expandable, parent, false);
                view.setTag(new ExpandingInProgressCardViewHolder(view));
                break;
        }

        return view;
    }

    @Override
    protected void setViewItemModel(int type, View view) {
        switch (getItemViewType(type)) {
            case TYPE_HEADER:
                ActivityLogHeaderViewHolder holder =(ActivityLogHeaderViewHolder) view.getTag();
                holder.bind((ActivityLogHeaderItemModel) getItem(type));
                break;
            case TYPE_ACTIVITY_LOG_ITEM:
                ActionLogViewHolder logHolder = (ActionLogViewHolder) view.getTag();
                logHolder.bind((ActionLogItemModel) getItem(type));
                break;
            case TYPE_ACTIVITY_BUTTONS:
                TimeKeepingButtonsViewHolder buttonsHolder = (TimeKeepingButtonsViewHolder) view.getTag();
                buttonsHolder.bind((TimeKeepingButtonsItemModel) getItem(type));
                break;
            case TYPE_INPROGRESS_ACTIVITY_CARD:
                ExpandingInProgressCardViewHolder inProgressActivityHolder = (ExpandingInProgressCardViewHolder) view.getTag();
                InProgressCardItemModel item = (InProgressCardItemModel) getItem(type);
                // Layout params are set on every bind, because a recycled card view would
                // otherwise keep the size set for an earlier item. A hidden card is given 1×1
                // pixels rather than being taken out of the list.
                if (item.isVisible()) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
                }
                inProgressActivityHolder.bind(item);
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Android needs each type value below this count; types 0 to 3 fit.
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so an item's ID changes whenever items before it are added
        // or removed.
        return position;
    }
}
