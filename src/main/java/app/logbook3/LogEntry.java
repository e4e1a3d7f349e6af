/*
 * Turns a logbook event log into a row model and binds it to the log list's row views. The
 * constructor copies the description, user and date, turns a null event type into an empty code,
 * and looks up a colour resource for that code. bind then resolves the code's name, time label and
 * icon through LogbookEvents and formats time and date with LogbookUtils' shared formats.
 */
package app.logbook3;

import app.model4.LogbookEventLog;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

import app.logbook.LogbookEvents;

import app.ids.StringIds;

import app.sync.TranslationManager;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.ui2.logbook.LogbookUtils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.text.DateFormat;
import java.util.Date;

public final class LogEntry implements ListItem {
    public final String code;
    public final String officer;
    public final int color;
    public final Date time;
    /**
     * The only non-final field; bind shows it as the row's title.
     */
    public String subtitle;

    public LogEntry(LogbookEventLog log) {
        this.subtitle = log.description;
        this.officer = log.username;
        this.time = log.date;
        String eventType = log.eventType;
        if (eventType == null) {
            // An empty code keeps the map lookups and getTypeName from receiving null.
            eventType = "";
        }

        this.code = eventType;
        Integer colorRes = (Integer) LogbookEvents.startEndIcons.get(this.code);
        // Holds a colour resource id, not a colour value; 0 marks a code with no entry in
        // startEndIcons.
        this.color = colorRes != null ? colorRes.intValue() : 0;
    }

    public static final class LogEntryHolder extends ItemAdapter.BaseViewHolder<LogEntry> {
        public final TextView typeText;
        public final TextView titleText;
        public final TextView officerText;
        public final TextView timeLabelText;
        public final TextView timeText;
        public final TextView dateText;
        public final ImageView iconView;
        /**
         * Captured before any bind, so a recycled row can return to its layout colours after
         * showing a coloured entry.
         */
        private final ColorStateList defaultTimeColors;

        public LogEntryHolder(View root) {
            super(root);
            this.titleText = root.findViewById(R.id.item_log_titleText);
            this.officerText = root.findViewById(R.id.item_log_officerText);
            this.timeLabelText = root.findViewById(R.id.item_log_timeLabel);
            this.timeText = root.findViewById(R.id.item_log_timeText);
            this.dateText = root.findViewById(R.id.item_log_dateText);
            this.iconView = root.findViewById(R.id.item_log_iconView);
            this.typeText = root.findViewById(R.id.item_log_typeText);
            this.defaultTimeColors = this.timeText.getTextColors();
        }

        @Override
        public void bind(LogEntry entry) {
            String typeName = LogbookEvents.getTypeName(entry.code);
            this.typeText.setText(typeName);
            String title = entry.subtitle;
            this.titleText.setText(title);

            // formatString is an instance method, so the shared instance is created on first use;
            // getTranslation below is called statically.
            if (TranslationManager.instance == null) {
                TranslationManager.instance = new TranslationManager();
            }

            String officer = TranslationManager.instance.formatString(this.root.getContext(), StringIds.mpost_logbook_officer, entry.officer);
            this.officerText.setText(officer);
            // Codes missing from timeLabels fall back to the default time label string.
            Integer resourceId = (Integer) LogbookEvents.timeLabels.get(entry.code);
            String timeLabel = TranslationManager.getTranslation(resourceId != null ?
                    resourceId : StringIds.mpost_logbook_default_time_label);
            this.timeLabelText.setText(timeLabel);
            DateFormat timeFormat = LogbookUtils.timeFormat;
            // The same Date fills two views, formatted once as a time and once as a date.
            String timeText = timeFormat.format(entry.time);
            this.timeText.setText(timeText);
            DateFormat dateFormat = LogbookUtils.dateFormat;
            String dateText = dateFormat.format(entry.time);
            this.dateText.setText(dateText);
            Drawable icon = ContextCompat.getDrawable(this.root.getContext(),
                    LogbookEvents.getIconRes(entry.code));
            int color = entry.color;
            // When color is 0, the time text goes back to the colour the view had when created.
            if (color != 0) {
                View root = this.root;
                // The resource id is resolved to an actual colour so one value can colour the text
                // and tint the icon.
                int colorFinal = ContextCompat.getColor(root.getContext(), color);
                this.timeText.setTextColor(colorFinal);
                if (icon != null) {
                    LogbookUtils.tintIcon(icon, colorFinal);
                }
            } else {
                this.timeText.setTextColor(this.defaultTimeColors);
            }

            // The drawable is set even when it is null, so a recycled row does not keep an older
            // entry's icon.
            this.iconView.setImageDrawable(icon);
        }
    }

}
