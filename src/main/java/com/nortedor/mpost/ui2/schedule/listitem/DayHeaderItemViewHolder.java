/*
 * Binds a day header model to its row. It fills in the formatted weekday and full date text and
 * shows the today marker only on today's header.
 */
package com.nortedor.mpost.ui2.schedule.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

/**
 * View to hold the list headers
 */
public class DayHeaderItemViewHolder extends ListItemView2<DayHeaderItemModel> {

    private final TextView dayText;
    private final TextView dateText;
    private final View todayIndicator;

    public DayHeaderItemViewHolder(View view) {
        super(view);

        dayText = view.findViewById(R.id.day_text);
        dateText = view.findViewById(R.id.date_text);
        todayIndicator = view.findViewById(R.id.today_indicator);
    }

    @Override
    public void bind(DayHeaderItemModel listItem) {

        dayText.setText(listItem.getDay());
        dateText.setText(listItem.getDate());

        // GONE removes the marker's space from every other day's header.
        todayIndicator.setVisibility(listItem.isToday() ? View.VISIBLE : View.GONE);
    }
}
