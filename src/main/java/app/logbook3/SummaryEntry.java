/*
 * Builds summary rows for the logbook list from an event log and an Activity2, then binds them to
 * views showing the type name, title, officer line and three counts. The constructor copies the
 * code, title and officer from the log and the counts from the activity. bind formats the counts
 * in the device locale, zeroes two of them for tour starts, and chooses a tinted icon only for
 * TourStart and TourEnd.
 */
package app.logbook3;

import app.model4.LogbookEventLog;
import app.model2.Activity2;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;

import app.logbook.LogbookEvents;

import app.ids.StringIds;

import app.sync.TranslationManager;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.ui2.logbook.LogbookUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.mpost.R;

import java.util.Locale;

public final class SummaryEntry implements ListItem {
    public final String title;
    public final String code;
    public final String officer;
    /**
     * Copied from activity.columnIndex; completed and missed come from spanRows and spanCols in
     * the same way.
     */
    public final int total;
    public final int completed;
    public final int missed;

    public SummaryEntry(LogbookEventLog log, Activity2 activity) {
        String eventType = log.eventType;
        String eventCode;
        if (eventType == null) {
            // A null event type becomes an empty code, so the equals checks in bind never see
            // null.
            eventCode = "";
        } else {
            eventCode = eventType;
        }

        this.code = eventCode;
        this.title = log.description;
        this.officer = log.username;
        int count = activity.columnIndex;
        this.total = count;
        int completedCount = activity.spanRows;
        this.completed = completedCount;
        count = activity.spanCols;
        this.missed = count;
    }

    public static final class SummaryHolder extends ItemAdapter.BaseViewHolder<SummaryEntry> {
        public final TextView typeText;
        public final TextView titleText;
        public final TextView officerText;
        public final TextView totalText;
        public final TextView completedText;
        public final TextView missedText;
        public final ImageView iconView;

        public SummaryHolder(View root) {
            super(root);
            TextView typeView = root.findViewById(R.id.item_log_typeText);
            this.typeText = typeView;
            TextView textView = root.findViewById(R.id.item_log_titleText);
            this.titleText = textView;
            textView = root.findViewById(R.id.item_log_officerText);
            this.officerText = textView;
            TextView totalView = root.findViewById(R.id.item_log_totalCount);
            this.totalText = totalView;
            TextView countView = root.findViewById(R.id.item_log_completedCount);
            this.completedText = countView;
            countView = root.findViewById(R.id.item_log_missedCount);
            this.missedText = countView;
            ImageView imageView = root.findViewById(R.id.item_log_iconView);
            this.iconView = imageView;
        }

        @Override
        public void bind(SummaryEntry entry) {
            String text = LogbookEvents.getTypeName(entry.code);
            this.typeText.setText(text);
            text = entry.title;
            this.titleText.setText(text);
            text = entry.officer;
            // Unlike LogEntry, the officer line uses the static getFormattedTranslation and needs
            // no context or instance.
            String officerLabel = TranslationManager.getFormattedTranslation(StringIds.mpost_logbook_officer, text);
            this.officerText.setText(officerLabel);
            String eventCode = entry.code;
            // A tour start shows zero completed and missed counts
            byte showCounts;
            if (eventCode.equals("TourStart")) {
                showCounts = 0;
            } else {
                showCounts = 1;
            }

            // Counts are formatted with the device's default locale. Example: total 12 on a
            // TourStart row shows 12, 0 and 0; on a TourEnd row with completed 9 and missed 3 it
            // shows 12, 9 and 3.
            text = String.format(Locale.getDefault(), "%d", entry.total);
            this.totalText.setText(text);
            int number;
            if (showCounts != 0) {
                number = entry.completed;
            } else {
                number = 0;
            }

            text = String.format(Locale.getDefault(), "%d", number);
            this.completedText.setText(text);
            if (showCounts != 0) {
                number = entry.missed;
            } else {
                number = 0;
            }

            text = String.format(Locale.getDefault(), "%d", number);
            this.missedText.setText(text);
            text = entry.code;
            Drawable icon = null;
            Context context;
            View root;
            // The icon and its tint colour are set only for the two tour codes.
            if (text.equals("TourStart")) {
                root = this.root;
                context = root.getContext();
                icon = ContextCompat.getDrawable(context, 2131165726);
                context = root.getContext();
                number = ContextCompat.getColor(context, 2131034280);
                LogbookUtils.tintIcon(icon, number);
            } else if (text.equals("TourEnd")) {
                root = this.root;
                context = root.getContext();
                icon = ContextCompat.getDrawable(context, 2131165727);
                context = root.getContext();
                number = ContextCompat.getColor(context, 2131034279);
                LogbookUtils.tintIcon(icon, number);
            }

            // Every other code leaves icon null, so this clears any icon a recycled holder still
            // shows.
            this.iconView.setImageDrawable(icon);
        }
    }
}
