/*
 * Models one scheduled shift row: its function, site, start and end, and whether the shift is
 * already over. Bind shows the start and end times and adds the end date only when the shift ends
 * on another calendar day. It also dims past shifts to half opacity and switches the site and
 * function text between one line and full length. The expanded flag lives on the item rather than
 * the holder, and the click listener flips it and then rebinds the same holder, so the chosen
 * state holds for later binds of this item.
 */
package com.nortedor.mpost.ui2.schedule.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ScheduleItem extends ListItem {

    private final String shiftFunction;
    private final String siteName;
    private final Date startDate;
    private final Date endDate;
    private final boolean past;

    /**
     * Computed once in the constructor by comparing the "MMM dd" strings of both dates. For
     * example, a shift from 22:00 to 06:00 the next morning gives different day numbers, so the
     * flag is true and the end date is displayed.
     */
    private final boolean endDayDifferent;

    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    private boolean expanded;


    public ScheduleItem(String shiftFunction, String siteName,
                        Date startDate, Date endDate, boolean past) {
        this.shiftFunction = shiftFunction;
        this.siteName = siteName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.past = past;

        // Formatters are per instance and use the default locale. "hh:mma" gives a zero-padded
        // 12-hour time with the AM/PM marker attached, such as 09:30PM.
        timeFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());
        dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

        this.endDayDifferent = !dateFormat.format(endDate).equals(dateFormat.format(startDate));

        this.expanded = false;
    }

    /**
     * This holder is an inner, non-static class, so each holder keeps a reference to the item that
     * created it. Its siteName and shiftFunction fields shadow the item's string fields, and
     * inside the holder those names mean the TextViews.
     */
    public class ScheduleItemViewHolder extends ListItemAdapter3.ViewHolder<ScheduleItem> {

        private final TextView startEndTime;
        private final TextView siteName;
        private final TextView shiftFunction;

        public ScheduleItemViewHolder(View view)
        {
            super(view);

            startEndTime = view.findViewById(R.id.start_end_time_text);
            siteName = view.findViewById(R.id.site_text);
            shiftFunction = view.findViewById(R.id.shift_text);
        }

        @Override
        public void bind(final ScheduleItem viewModel)
        {

            // A different-day shift uses the three-argument format string with the end date.
            // Otherwise it uses the two-argument start and end form.
            startEndTime.setText(viewModel.isEndDayDifferent() ? TranslationManager.getString(R.string.mpost_schedule_start_end_time_format_with_end_date,
                                       viewModel.getStartTime(), viewModel.getEndTime(), viewModel.getEndDate()) :
                                       TranslationManager.getString(R.string.mpost_schedule_start_end_time_format,
                                               viewModel.getStartTime(), viewModel.getEndTime())
            );
            siteName.setText(viewModel.getSiteName());
            shiftFunction.setText(viewModel.getShiftFunction());

            // Alpha is set in both branches so a view that was dimmed for a past shift is restored
            // for a current one.
            if(viewModel.isPast())
                getView().setAlpha(0.5f);
            else
                getView().setAlpha(1f);

            if(viewModel.isExpanded())
            {
                // 200 lines serves as an effectively unlimited height when expanded.
                siteName.setMaxLines(200);
                shiftFunction.setMaxLines(200);
            }
            else
            {
                siteName.setMaxLines(1);
                shiftFunction.setMaxLines(1);
            }

            // The listener flips the item's flag and then calls bind again, which recomputes every
            // view from the new state and installs a fresh listener.
            getView().setOnClickListener(view -> {
                viewModel.toggleCollapsedState();
                bind(viewModel);
            });
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_schedule_shift;
    }

    @Override
    public ScheduleItemViewHolder getViewHolder(View view) {
        return new ScheduleItemViewHolder(view);
    }


    public String getShiftFunction() {
        return shiftFunction;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getStartTime() {
        return timeFormat.format(startDate);
    }

    public String getStartDate() {
        return dateFormat.format(startDate);
    }

    public String getEndTime() {
        return timeFormat.format(endDate);
    }

    public String getEndDate() {
        return dateFormat.format(endDate);
    }

    public boolean isEndDayDifferent() {
        return endDayDifferent;
    }

    public boolean isPast() {
        return past;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Despite the name, this flips expanded. Items start with expanded false, so the first tap
     * expands the row.
     */
    public void toggleCollapsedState()
    {
        expanded = !expanded;
    }
}
