/*
 * Shows the log section header's formatted total time, and shows the empty-list placeholder only
 * when the model reports the section as empty.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class ActivityLogHeaderViewHolder extends ListItemView2<ActivityLogHeaderItemModel> {

    private final TextView subtitle;
    private final View emptyListPlaceholder;

    public ActivityLogHeaderViewHolder(View view) {
        super(view);
        subtitle = (TextView) view.findViewById(R.id.timer_textview);
        emptyListPlaceholder = view.findViewById(R.id.empty_list_placeholder);
    }

    @Override
    public void bind(ActivityLogHeaderItemModel viewModel) {
         subtitle.setText(viewModel.getTotalTimeText());
        emptyListPlaceholder.setVisibility(viewModel.isSectionEmpty() ? View.VISIBLE : View.GONE);
    }
}
