/*
 * Binds a shift to its row: the time range, the site and the function, with the row faded for past
 * shifts. The end date is added to the time range when the shift ends on another day. Tapping the
 * row switches each text between one line and up to 200 lines, then rebinds the same holder.
 */
package com.nortedor.mpost.ui2.schedule.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

/**
 * View for the shift items
 */
public class ScheduleItemViewHolder extends ListItemView2<ScheduleItemModel> {

    private final TextView startEndTime;
    private final TextView siteName;
    private final TextView shiftFunction;

    public ScheduleItemViewHolder(View view) {
        super(view);

        startEndTime = view.findViewById(R.id.start_end_time_text);
        siteName = view.findViewById(R.id.site_text);
        shiftFunction = view.findViewById(R.id.shift_text);
    }

    @Override
    public void bind(final ScheduleItemModel listItem) {
        // Uses the three-argument format, with the end date, only when start and end fall on
        // different days. Otherwise it shows the start and end times alone.
        startEndTime.setText(listItem.isEndDayDifferent()
                ? TranslationManager.getString(R.string.mpost_schedule_start_end_time_format_with_end_date,
                new Object[]{listItem.getStartTime(), listItem.getEndTime(), listItem.getEndDate()})
                : TranslationManager.getString(R.string.mpost_schedule_start_end_time_format,
                new Object[]{listItem.getStartTime(), listItem.getEndTime()}));
        siteName.setText(listItem.getSiteName());
        shiftFunction.setText(listItem.getShiftFunction());

        if (listItem.isPast()) {
            view.setAlpha(0.5f);
        } else {
            view.setAlpha(1f);
        }

        if (listItem.isExpanded()) {
            shiftFunction.setMaxLines(200);
            siteName.setMaxLines(200);
        } else {
            shiftFunction.setMaxLines(1);
            siteName.setMaxLines(1);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listItem.toggleCollapsedState();
                // Rebinding redraws the line limits at once from the toggled state, without going
                // through the adapter. The state lives in the model, so it survives the next bind.
                ScheduleItemViewHolder.this.bind(listItem);
            }
        });
    }
}
