/*
 * Provides the list item at the head of a tour entry in the logbook. It copies the type,
 * description and user from the event log and the tag counts from the round. The view holder shows
 * these with an icon chosen by event type. For "TourStart" the read and missed counts display as 0
 * while the total is shown as stored. "TourEnd" gets its own icon and tint, and any other type
 * shows no icon.
 */
package com.nortedor.mpost.ui2.logbook.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.LogbookRoundBSE;
import com.nortedor.mpost.dataaccess.dom.LogbookEventLogDAE;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.logbook.constants.EventType;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

import java.util.Locale;

public class LogbookTourHeader implements ListItem {

    private final String eventType;
    private final String title;
    private final String officer;
    private final int total;
    private final int read;
    private final int missed;

    public LogbookTourHeader(LogbookEventLogDAE eventLog, LogbookRoundBSE round) {
        eventType = eventLog.getEventType();
        title = eventLog.getDescription();
        officer = eventLog.getUsername();
        total = round.getCourseStripCount();
        read = round.getCourseStripReaded();
        missed = round.getCourseStripMissed();
    }

    public static class LogbookTourHeaderViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookTourHeader> {

        private final TextView logTypeText;
        private final TextView titleText;
        private final TextView officerText;
        private final TextView totalText;
        private final TextView readText;
        private final TextView missedText;
        private final ImageView icon;

        public LogbookTourHeaderViewHolder(View view) {
            super(view);
            logTypeText = view.findViewById(R.id.log_type_text);
            titleText = view.findViewById(R.id.log_details_title);
            officerText = view.findViewById(R.id.log_details_officer);
            totalText = view.findViewById(R.id.total_tags_text);
            readText = view.findViewById(R.id.read_tags_text);
            missedText = view.findViewById(R.id.missed_tags_text);
            icon = view.findViewById(R.id.log_detail_type_icon);
        }

        @Override
        public void bind(LogbookTourHeader item) {
            logTypeText.setText(EventType.getEventTypeName(item.eventType));
            titleText.setText(item.title);
            officerText.setText(TranslationManager.getString(R.string.mpost_logbook_officer, item.officer));

            // Example: a TourStart entry with total 12, read 3 and missed 1 shows 12, 0 and 0,
            // while the same counts on TourEnd show 12, 3 and 1.
            boolean showCourseStrip = !item.eventType.equals("TourStart");

            // Formatting with the default locale renders the digits the way the device's locale
            // writes numbers.
            totalText.setText(String.format(Locale.getDefault(), "%d", item.total));
            readText.setText(String.format(Locale.getDefault(), "%d", showCourseStrip ? item.read : 0));
            missedText.setText(String.format(Locale.getDefault(), "%d", showCourseStrip ? item.missed : 0));

            // Starts as null so that any type other than TourStart or TourEnd clears the icon,
            // including on a recycled row.
            Drawable iconDrawable = null;

            if (item.eventType.equals("TourStart")) {
                iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_walk);
                LogbookUtils.tintIcon(iconDrawable, ContextCompat.getColor(getContext(), R.color.logbook_priority_low));
            } else if (item.eventType.equals("TourEnd")) {
                iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_walk_back);
                LogbookUtils.tintIcon(iconDrawable, ContextCompat.getColor(getContext(), R.color.logbook_priority_high));
            }
            icon.setImageDrawable(iconDrawable);
        }

    }
}
