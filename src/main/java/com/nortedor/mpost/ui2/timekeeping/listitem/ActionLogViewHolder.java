/*
 * Binds an ActionLogItemModel to a log row: icon, title, total time and a start–end time line. The
 * model's truncated flag chooses between a compact row, with a one-line title and the start–end
 * line hidden, and an expanded one. Tapping the row toggles both the views and the model's flag.
 */
package com.nortedor.mpost.ui2.timekeeping.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class ActionLogViewHolder extends ListItemView2<ActionLogItemModel> {

    private final ImageView icon;
    private final TextView name;
    private final TextView totalTimeText;
    private final TextView startEndTimeLabel;
    private final TextView startEndTimeText;

    public ActionLogViewHolder(View view) {
        super(view);
        icon = (ImageView) view.findViewById(R.id.activity_item_icon);
        name = (TextView) view.findViewById(R.id.activity_name);
        totalTimeText = (TextView) view.findViewById(R.id.total_time_textview);
        startEndTimeLabel = (TextView) view.findViewById(R.id.start_end_time_label);
        startEndTimeText = (TextView) view.findViewById(R.id.start_end_time_textview);
    }

    @Override
    public void bind(final ActionLogItemModel viewModel) {
        icon.setImageResource(viewModel.getIconImageResId());
        name.setText(viewModel.getLogTitle());
        totalTimeText.setText(viewModel.getLogTotalTime());

        // The translated format string receives the start time and end time in that order.
        startEndTimeText.setText(TranslationManager.getString(R.string.mpost_schedule_start_end_time_format, viewModel.getStartTime(), viewModel.getEndTime()));
        // A truncated title is limited to one line. An expanded title may use up to 20 lines, and
        // only then are the start–end label and text shown.
        name.setMaxLines(viewModel.isTruncated() ? 1 : 20);
        startEndTimeLabel.setVisibility(viewModel.isTruncated() ? View.GONE : View.VISIBLE);
        startEndTimeText.setVisibility(viewModel.isTruncated() ? View.GONE : View.VISIBLE);

        // A new listener is set on every bind, capturing the model being bound, so a recycled row
        // never toggles an earlier item. The listener updates the views directly and also writes
        // the flag back, so the next bind of this model restores the same state.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel.isTruncated()) {
                    ActionLogViewHolder.this.name.setMaxLines(20);
                    ActionLogViewHolder.this.startEndTimeLabel.setVisibility(View.VISIBLE);
                    ActionLogViewHolder.this.startEndTimeText.setVisibility(View.VISIBLE);
                    viewModel.setTruncated(false);
                } else {
                    ActionLogViewHolder.this.name.setMaxLines(1);
                    ActionLogViewHolder.this.startEndTimeLabel.setVisibility(View.GONE);
                    ActionLogViewHolder.this.startEndTimeText.setVisibility(View.GONE);
                    viewModel.setTruncated(true);
                }
            }
        });
    }
}
