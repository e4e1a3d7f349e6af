/*
 * Shows one row with a labelled start time and date and, when an end date exists, a labelled end
 * time and date below a divider. Both labels are translated once in the constructor. Dates are
 * formatted at bind time through the UTC-adjusted helpers in LogbookUtils. Binding also sets the
 * row's bottom margin, so spacing follows the item rather than the layout.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

import java.util.Date;

/**
 * List item that displays a start and end date with their labels.
 */
public class LogbookStartEndItem implements ListItem {

    private final Date startDate;
    private final Date endDate;
    /**
     * Set to true by the only constructor, so in practice whether the end part shows depends on
     * endDate alone.
     */
    private final boolean showEndDate;
    /**
     * Selects the high-priority colour for the end time text instead of the subtext colour.
     */
    private final boolean highlightEndDate;
    /**
     * Adds an 8dp bottom margin below the row.
     */
    private final boolean paddingBottom;
    private final String startDateLabel;
    private final String endDateLabel;

    public LogbookStartEndItem(int startDateLabelRSID, int endDateLabelRSID,
                               Date startDate, Date endDate, boolean highlightEndDate, boolean paddingBottom) {
        this.startDateLabel = TranslationManager.getString(startDateLabelRSID);
        this.endDateLabel = TranslationManager.getString(endDateLabelRSID);
        this.startDate = startDate;
        this.endDate = endDate;
        this.highlightEndDate = highlightEndDate;
        this.paddingBottom = paddingBottom;
        this.showEndDate = true;
    }

    public static class LogbookTourStartEndViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookStartEndItem> {

        private final TextView tourStartLabelText;
        private final TextView tourStartTimeText;
        private final TextView tourStartDateText;
        private final TextView tourEndTimeText;
        private final TextView tourEndDateText;
        private final TextView tourEndLabelText;
        private final View tourEndLayout;
        private final View divider;

        /**
         * Both colours are resolved once per holder from its context, so bind only picks between
         * two ints.
         */
        private final int tourEndTextColor;
        private final int defaultTextColor;

        public LogbookTourStartEndViewHolder(View itemView) {
            super(itemView);

            tourStartLabelText = itemView.findViewById(R.id.tour_start_label_text);
            tourStartTimeText = itemView.findViewById(R.id.logbook_details_tour_start_time_text);
            tourStartDateText = itemView.findViewById(R.id.logbook_details_tour_start_date_text);
            tourEndTimeText = itemView.findViewById(R.id.logbook_details_tour_end_time_text);
            tourEndDateText = itemView.findViewById(R.id.logbook_details_tour_end_date_text);
            tourEndLabelText = itemView.findViewById(R.id.tour_end_label_text);
            tourEndLayout = itemView.findViewById(R.id.tour_end_layout);
            divider = itemView.findViewById(R.id.divider);

            tourEndTextColor = ContextCompat.getColor(getContext(), R.color.logbook_priority_high);
            defaultTextColor = ContextCompat.getColor(getContext(), R.color.text_subtext);
        }

        @Override
        public void bind(LogbookStartEndItem item) {
            tourStartLabelText.setText(item.startDateLabel);
            tourStartTimeText.setText(LogbookUtils.getUtcAdjustedTimeString(item.startDate));
            tourStartDateText.setText(LogbookUtils.getUtcAdjustedDateString(item.startDate));

            // A null end date hides the end layout and the divider together, leaving only the
            // start part visible.
            if (item.showEndDate && (item.endDate != null)) {
                tourEndLayout.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                tourEndTimeText.setText(LogbookUtils.getUtcAdjustedTimeString(item.endDate));
                tourEndDateText.setText(LogbookUtils.getUtcAdjustedDateString(item.endDate));
            } else {
                tourEndLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // The colour and end label are written even when the end part is hidden. A later
            // rebind that shows it then has the right values.
            tourEndTimeText.setTextColor(item.highlightEndDate ? tourEndTextColor : defaultTextColor);
            tourEndLabelText.setText(item.endDateLabel);

            // Margins are rewritten on every bind, so a recycled holder loses the margin of its
            // previous item. With paddingBottom true, 8dp is converted to pixels for the current
            // display density. Otherwise the margin is 0.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) getView().getLayoutParams();
            params.setMargins(0,0,0, item.paddingBottom ? (int)Tools.Android.pxFromDp(8, getContext()) : 0);
        }
    }
}
