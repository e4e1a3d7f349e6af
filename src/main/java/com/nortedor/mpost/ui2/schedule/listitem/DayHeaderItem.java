/*
 * A list row model for a schedule day header. It holds a date and a today flag, and its view
 * holder writes the weekday name and the full date into two text views and shows a today marker
 * only for the current day. getLayoutResource and getViewHolder supply the row layout and its
 * holder, whose bind reads everything through the item's getters.
 */
package com.nortedor.mpost.ui2.schedule.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DayHeaderItem extends ListItem {

    private final Date date;
    private final boolean isToday;

    /**
     * Both formatters are static, so all header items share them, and the default locale is read
     * once when the class loads. The date pattern gives the full month name, the day without zero
     * padding and a four-digit year, and the day pattern gives the full weekday name.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
    private final static SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

    public DayHeaderItem(Date date, boolean isToday) {
        this.date = date;
        this.isToday = isToday;
    }

    public static class DayHeaderItemViewHolder extends ListItemAdapter3.ViewHolder<DayHeaderItem> {

        private final TextView dayText;
        private final TextView dateText;
        private final View todayIndicator;

        public DayHeaderItemViewHolder(View view)
        {
            super(view);

            dayText = view.findViewById(R.id.day_text);
            dateText = view.findViewById(R.id.date_text);

            todayIndicator = view.findViewById(R.id.today_indicator);
        }

        @Override
        public void bind(DayHeaderItem viewModel)
        {
            dayText.setText(viewModel.getDay());
            dateText.setText(viewModel.getDate());

            // GONE rather than INVISIBLE, so a day that is not today leaves no empty gap. Both
            // branches set the visibility, so the result depends only on the item being bound.
            todayIndicator.setVisibility(viewModel.isToday() ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_schedule_day_header;
    }

    @Override
    public DayHeaderItemViewHolder getViewHolder(View view) {
        return new DayHeaderItemViewHolder(view);
    }

    public String getDay(){
        return dayFormat.format(date);
    }

    public String getDate() {
        return dateFormat.format(date);
    }

    public boolean isToday() {
        return isToday;
    }
}
