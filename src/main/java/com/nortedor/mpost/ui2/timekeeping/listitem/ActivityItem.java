/*
 * A row model for one activity name, carrying a collapsed flag and a click listener supplied by
 * whoever builds it. The holder passes the collapsed flag to the inherited hideItem, shows the
 * name and attaches the supplied listener to the whole row. The collapsed flag is fixed at
 * construction, and only the name can be changed afterwards.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class ActivityItem extends ListItem {

    private String name;
    private boolean collapsed;
    private View.OnClickListener onClickListener;

    /**
     * The listener is stored as given, and this item never reacts to clicks itself.
     */
    public ActivityItem(String activityName, String activityUid, boolean isCollapsed, View.OnClickListener listener)
    {
        name = activityName;
        collapsed = isCollapsed;
        onClickListener = listener;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public static class ActivityItemViewHolder extends ListItemAdapter3.ViewHolder<ActivityItem>
    {

        private final TextView name;

        public ActivityItemViewHolder(View view)
        {
            super(view);

            name = view.findViewById(R.id.activity_name_textview);
        }

        @Override
        public void bind(ActivityItem viewModel)
        {

            hideItem(viewModel.isCollapsed());

            name.setText(viewModel.getName());

            // The listener is installed on every bind, so the row view always carries the listener
            // of the item it currently shows.
            getView().setOnClickListener(viewModel.getOnClickListener());
        }
    }


    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_activity;
    }

    @Override
    public ActivityItemViewHolder getViewHolder(View view) {
        return new ActivityItemViewHolder(view);
    }


}
