/*
 * Represents one scheduled shift in the list, with a title, a subtitle, start and end times and,
 * when needed, an end date. The constructor formats both dates once to decide whether the entry
 * ends on a later day. ScheduleEntryHolder then picks the matching translated time format, dims
 * past entries, and shows one line or many depending on the expanded flag.
 */
package app.schedule.item;

import app.messages.ClickHandler;

import app.ids.StringIds;

import app.sync.TranslationManager;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;

public final class ScheduleEntryItem extends ListItem {
    public final String title;
    public final String subtitle;
    public final Date startDate;
    public final Date endDate;
    public final boolean dimmed;
    public final SimpleDateFormat timeFormat;
    public final SimpleDateFormat dateFormat;
    /**
     * True when the "MMM dd" texts differ, as for a start at 22:00 Monday and an end at 06:00
     * Tuesday; an end on the same day leaves it false.
     */
    public final boolean spansMultipleDays;
    /**
     * The only mutable field; bind reads it on every call, so a change shows on the next bind.
     */
    public boolean expanded;

    public ScheduleEntryItem(String title, String subtitle, Date startDate, Date endDate, boolean dimmed) {
        this.title = title;
        this.subtitle = subtitle;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dimmed = dimmed;
        // "hh:mma" gives 12-hour text such as 10:00PM; each item owns its formatters, so no
        // formatter instance is shared between items.
        this.timeFormat = new SimpleDateFormat("hh:mma", Locale.getDefault());
        this.dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

        String endFormattedDate = dateFormat.format(endDate);
        String startFormattedDate = dateFormat.format(startDate);
        spansMultipleDays = !endFormattedDate.equals(startFormattedDate);
        expanded = false;
    }

    @Override
    public final int getLayoutResource() {
        return R.layout.item_schedule_entry;
    }

    @Override
    public final ViewHolder getViewHolder(View view) { return new ScheduleEntryHolder(view); }

    public final class ScheduleEntryHolder extends ViewHolder<ScheduleEntryItem> {
        public final TextView timeView;
        public final TextView subtitleView;
        public final TextView titleView;

        public ScheduleEntryHolder(View v) {
            super(v);
            this.timeView = v.findViewById(R.id.timeView6);
            this.subtitleView = v.findViewById(R.id.roomNo3);
            this.titleView = v.findViewById(R.id.eventTitle6);
        }

        @Override
        public final void bind(ScheduleEntryItem m) {
            String timeText;
            // A multi-day entry passes a third argument, the end date, to its format string.
            if (m.spansMultipleDays) {
                timeText = TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format_with_end_date, m.timeFormat.format(m.startDate), m.timeFormat.format(m.endDate), m.dateFormat.format(m.endDate));
            } else {
                timeText = TranslationManager.getFormattedTranslation(StringIds.mpost_schedule_start_end_time_format, m.timeFormat.format(m.startDate), m.timeFormat.format(m.endDate));
            }
            this.timeView.setText(timeText);
            this.subtitleView.setText(m.subtitle);
            this.titleView.setText(m.title);
            // Half opacity marks entries whose scheduled end was before the list was built.
            this.itemView.setAlpha(m.dimmed ? 0.5f : 1.0f);

            if(m.expanded) {
                // Expanded rows allow up to 200 lines; collapsed rows clip both title and subtitle
                // to one line.
                this.titleView.setMaxLines(200);
                this.subtitleView.setMaxLines(200);
            } else {
                this.titleView.setMaxLines(1);
                this.subtitleView.setMaxLines(1);
            }
            // The listener is set again on each bind, so a recycled view gets the handler for the
            // item it now shows.
            this.itemView.setOnClickListener(new ClickHandler(this, 1, m));
        }
    }
}
