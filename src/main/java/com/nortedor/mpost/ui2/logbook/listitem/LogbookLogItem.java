/*
 * Logbook event row. The item reads description, user, date, type, priority and row position from
 * a LogbookEventLogDAE at construction and keeps a mutable hidden flag. On bind the view holder
 * applies the hidden flag and wires the row click. It then fills the texts, maps the priority to a
 * colour and to how many of three indicator dots are lit, and loads the event-type icon.
 * getRowPosition exposes the event's row position to code holding the item.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.LogbookEventLogDAE;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.logbook.constants.EventType;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;

import java.util.Date;

public class LogbookLogItem implements ListItem {

    private final String logTitle;
    private final String logOfficerName;
    private final Date logTime;
    private final String eventType;
    private final int eventPriority;
    private final int rowPosition;
    private final Runnable onItemClick;
    /**
     * The only field that changes after construction, through setHidden; bind hands it to
     * hideItem.
     */
    private boolean hidden;

    /**
     * Values are read from the event once, so assigning new values on the event afterwards does
     * not update this row.
     */
    public LogbookLogItem(LogbookEventLogDAE event, boolean hidden, Runnable onItemClick) {
        logTitle = event.getDescription();
        logOfficerName = event.getUsername();
        logTime = event.getDate();
        eventType = event.getEventType();
        eventPriority = event.getPriority();
        rowPosition = event.getRowPosition();
        this.hidden = hidden;
        this.onItemClick = onItemClick;
    }

    public int getRowPosition() {
        return rowPosition;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public static class LogbookItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookLogItem> {
        private final ImageView logIcon;
        private final TextView logTypeText;
        private final TextView logTitleText;
        private final TextView logOfficerText;
        private final TextView timeText;
        private final ImageView priorityHighIndicator;
        private final ImageView priorityMediumIndicator;
        private final ImageView priorityLowIndicator;


        public LogbookItemViewHolder(View view) {
            super(view);
            logIcon = view.findViewById(R.id.log_icon);
            logTypeText = view.findViewById(R.id.log_type_text);
            logTitleText = view.findViewById(R.id.log_title_text);
            logOfficerText = view.findViewById(R.id.log_officer_text);
            timeText = view.findViewById(R.id.log_time_text);
            priorityHighIndicator = view.findViewById(R.id.priority_high_indicator);
            priorityMediumIndicator = view.findViewById(R.id.priority_medium_indicator);
            priorityLowIndicator = view.findViewById(R.id.priority_low_indicator);
        }

        @Override
        public void bind(LogbookLogItem item) {
            hideItem(item.hidden);
            getView().setOnClickListener(v -> item.onItemClick.run());
            logTypeText.setText(EventType.getEventTypeName(item.eventType));
            logTitleText.setText(item.logTitle);
            // The officer name is passed as the single format argument of the translated string.
            logOfficerText.setText(TranslationManager.getString(R.string.mpost_logbook_officer, new Object[]{item.logOfficerName}));
            // A null date gives an empty time text, so a recycled row does not keep the previous
            // row's time.
            timeText.setText(item.logTime != null ? LogbookUtils.getUtcAdjustedTimeString(item.logTime) : "");
            int priorityColour;
            // Priorities 0, 1 and 2 light one, two and three dots from the low end at full alpha
            // and leave the rest at 0.2. Any other value dims all three and uses the dark text
            // colour. Example: priority 1 gives the medium colour, with high at 0.2 and medium and
            // low at 1.
            switch (item.eventPriority) {
                case 0:
                    priorityColour = ContextCompat.getColor(getContext(), R.color.logbook_priority_low);
                    priorityHighIndicator.setAlpha(0.2f);
                    priorityMediumIndicator.setAlpha(0.2f);
                    priorityLowIndicator.setAlpha(1f);
                    break;
                case 1:
                    priorityColour = ContextCompat.getColor(getContext(), R.color.logbook_priority_medium);
                    priorityHighIndicator.setAlpha(0.2f);
                    priorityMediumIndicator.setAlpha(1f);
                    priorityLowIndicator.setAlpha(1f);
                    break;
                case 2:
                    priorityColour = ContextCompat.getColor(getContext(), R.color.logbook_priority_high);
                    priorityHighIndicator.setAlpha(1f);
                    priorityMediumIndicator.setAlpha(1f);
                    priorityLowIndicator.setAlpha(1f);
                    break;
                default:
                    priorityColour = ContextCompat.getColor(getContext(), R.color.text_dark);
                    priorityHighIndicator.setAlpha(0.2f);
                    priorityMediumIndicator.setAlpha(0.2f);
                    priorityLowIndicator.setAlpha(0.2f);
            }
            // One drawable is tinted and set on all three dots, so they always share the same
            // colour and differ only by alpha.
            Drawable indicator = ContextCompat.getDrawable(getContext(), R.drawable.priority_indicator);
            LogbookUtils.tintIcon(indicator, priorityColour);
            priorityHighIndicator.setImageDrawable(indicator);
            priorityMediumIndicator.setImageDrawable(indicator);
            priorityLowIndicator.setImageDrawable(indicator);

            Drawable iconDrawable = ContextCompat.getDrawable(getContext(), EventType.getEventTypeIconResId(item.eventType));
            // Clears any colour filter the drawable carries before it is shown; invalidateSelf
            // asks it to redraw with that change.
            iconDrawable.clearColorFilter();
            iconDrawable.invalidateSelf();
            logIcon.setImageDrawable(iconDrawable);
        }
    }
}
