/*
 * Header row for the time log section. It shows a total duration as hours:minutes:seconds and
 * shows a placeholder when the section has no entries. It starts at zero time and marked empty,
 * and callers change both through the setters. Bind reads the values only when it runs, so setter
 * changes appear on the next bind.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class ActivityLogHeaderItem extends ListItem {

    /**
     * Total duration in milliseconds.
     */
    private long totalTime_ms;
    private boolean isSectionEmpty;

    public ActivityLogHeaderItem() {
        totalTime_ms = 0;
        isSectionEmpty = true;
    }

    public static class ActivityLogHeaderViewHolder extends ListItemAdapter3.ViewHolder<ActivityLogHeaderItem> {

        private final TextView subtitle;
        private final View emptyListPlaceholder;

        public ActivityLogHeaderViewHolder(View view) {
            super(view);

            subtitle = (TextView) view.findViewById(R.id.timer_textview);
            emptyListPlaceholder = (View) view.findViewById(R.id.empty_list_placeholder);
        }

        @Override
        public void bind(ActivityLogHeaderItem viewModel) {
            subtitle.setText(viewModel.getTotalTimeText());
            // The placeholder is shown only while the section is marked empty, and GONE removes it
            // from the layout otherwise.
            emptyListPlaceholder.setVisibility(viewModel.isSectionEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hours are not wrapped. For example, 3,725,000 ms is 3,725 s, which is 1 h, 2 min and 5 s,
     * giving "01:02:05".
     */
    public String getTotalTimeText( ) {
        long size = totalTime_ms;
        long seconds = (size / 1000) % 60;
        long minutes = (size / (60 * 1000)) % 60;
        long hours = (size / (60 * 60 * 1000));

        return String.format("%s:%s:%s", String.format("%02d",hours), String.format("%02d",minutes), String.format("%02d",seconds));
    }

    public void setTotalTime(long totalTime_ms) {
        this.totalTime_ms = totalTime_ms;
    }

    public void setSectionEmpty(boolean isSectionEmpty) {
        this.isSectionEmpty = isSectionEmpty;
    }



    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_timekeeping_logs_section_header;
    }

    @Override
    public ActivityLogHeaderViewHolder getViewHolder(View view) {
        return new ActivityLogHeaderViewHolder(view);
    }

}
