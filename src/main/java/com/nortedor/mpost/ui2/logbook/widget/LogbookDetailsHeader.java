/*
 * Provides the list item at the top of a log entry's detail view. The constructor copies the
 * description, user, date and event type from the log record and looks up the type's color
 * resource once. The view holder renders these with the event-type name, time label, icon, and a
 * UTC-adjusted time and date. A color resource of 0 means the type has no color.
 */
package com.nortedor.mpost.ui2.logbook.widget;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.LogbookEventLogDAE;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.logbook.constants.EventType;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

import java.util.Date;

public class LogbookDetailsHeader implements ListItem {

    private String logTitle;
    private final String logOfficer;
    private final String eventType;
    private final Date logDateTime;
    private final int logTypeColorRes;

    public LogbookDetailsHeader(LogbookEventLogDAE log) {
        logTitle = log.getDescription();
        logOfficer = log.getUsername();
        logDateTime = log.getDate();
       eventType = log.getEventType();
       logTypeColorRes = EventType.getEventTypeColor(eventType);
    }

    /**
     * String.replace removes every occurrence, not just the first: "Round 5 - Round" with "Round"
     * becomes " 5 - ". The title is read only in bind, so this must be called before the row is
     * bound to take effect.
     */
    public void removeSubStringFromTitle(String toRemove) {
        logTitle = logTitle.replace(toRemove, "");
    }

    public static class LogBookDetailsHeaderViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookDetailsHeader> {

        private final TextView logTitleText;
        private final TextView logOfficerText;
        private final TextView logTimeLabelText;
        private final TextView logTimeText;
        private final TextView logDateText;
        private final ImageView logTypeIcon;
        private final TextView logTypeText;
        private final ColorStateList logTimeDefaultColors;

        public LogBookDetailsHeaderViewHolder(View view) {
            super(view);
            logTitleText = view.findViewById(R.id.log_details_title);
            logOfficerText = view.findViewById(R.id.log_details_officer);
            logTimeLabelText = view.findViewById(R.id.logbook_details_time_label_text);
            logTimeText = view.findViewById(R.id.logbook_details_time_text);
            // The default colors are captured before any bind changes them, so that a recycled row
            // can be reset in the no-color branch below.
            logTimeDefaultColors = logTimeText.getTextColors();
            logDateText = view.findViewById(R.id.logbook_details_date_text);
            logTypeIcon = view.findViewById(R.id.log_detail_type_icon);
            logTypeText = view.findViewById(R.id.log_type_text);
        }

        @Override
        public void bind(LogbookDetailsHeader bse) {
            logTypeText.setText(EventType.getEventTypeName(bse.eventType));
            logTitleText.setText(bse.logTitle);
            logOfficerText.setText(TranslationManager.getInstance().getString(getContext(),R.string.mpost_logbook_officer, bse.logOfficer));
            logTimeLabelText.setText(EventType.getTimeLabel(bse.eventType));
            logTimeText.setText(LogbookUtils.getUtcAdjustedTimeString(bse.logDateTime));
            logDateText.setText(LogbookUtils.getUtcAdjustedDateString(bse.logDateTime));

            @ColorRes
            int colorRes = bse.logTypeColorRes;
            final Drawable icon = ContextCompat.getDrawable(getContext(), EventType.getEventTypeIconResId(bse.eventType));

            // A resource id of 0 is treated as no color. In that case the time text returns to the
            // captured defaults and the icon stays untinted. Without this reset, a recycled row
            // would keep the previous entry's color.
            if (colorRes != 0) {
                int color = ContextCompat.getColor(getContext(), colorRes);
                logTimeText.setTextColor(color);
                // The icon is tinted only when a drawable was found; setImageDrawable below then
                // shows it, or clears the view if it is null.
                if (icon != null) {
                    LogbookUtils.tintIcon(icon, color);
                }
            } else {
                logTimeText.setTextColor(logTimeDefaultColors);
            }

            logTypeIcon.setImageDrawable(icon);
        }
    }
}
