/*
 * Shows an activity's name and takes its click behaviour from the model, replacing any listener
 * left on a recycled view.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class ActivityItemViewHolder extends ListItemView2<ActivityItemModel> {


    private final TextView name;

    public ActivityItemViewHolder(View view) {
        super(view);

        name = (TextView) view.findViewById(R.id.activity_name_textview);
    }

    @Override
    public void bind(ActivityItemModel viewModel) {
        name.setText(viewModel.getName());
        view.setOnClickListener(viewModel.getOnClickListener());
    }
}
