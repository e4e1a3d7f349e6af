/*
 * Campaign row that also shows schedule dates, an optional date window and tags. bind first runs
 * the shared bindState, then either hides the row when state.hidden is set or fills every view:
 * status picks the stripe color, status color and translated text, a pinned item overrides the
 * stripe color, and dates are formatted with the shared formatter into a translated start-end
 * string.
 */
package app.items;

import app.ids.StringIds;
import app.sync.TranslationManager;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;

public final class CampaignScheduleItem extends CampaignItem {

    @Override
    public final int getLayoutResource() {
        return 2131427658;
    }

    @Override
    public final ListItemAdapter3.ViewHolder getViewHolder(View view) {
        return new CampaignScheduleViewHolder(view);
    }

    public static final class CampaignScheduleViewHolder extends CampaignViewHolder {

        public final TextView scheduleView;
        public final TextView statusView;
        public final TextView rangeView;
        public final TextView tagsView;

        public CampaignScheduleViewHolder(View view) {
            super(view);
            statusView = view.findViewById(2131232261);
            scheduleView = view.findViewById(2131231460);
            rangeView = view.findViewById(2131231779);
            tagsView = view.findViewById(2131230946);
        }

        @Override
        public final void bind(Object object) {
            CampaignScheduleItem item = (CampaignScheduleItem) object;
            bindState(item);

            // A hidden row is handed to hideItem and none of the views below are refreshed.
            if (item.state.hidden) {
                hideItem(true);
            } else {
                hideItem(false);
                // A Java switch on a null String throws NullPointerException, so status must be
                // set; a value other than the three cases leaves stripe and status untouched.
                switch (item.status) {
                    case "Ready": {
                        stripeView.setBackgroundColor(readyColor);
                        statusView.setTextColor(readyColor);
                        statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_status_ready));
                        break;
                    }

                    case "InProgress": {
                        stripeView.setBackgroundColor(inProgressColor);
                        statusView.setTextColor(inProgressColor);
                        statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_status_in_progress));
                        break;
                    }

                    case "Closed": {
                        // Zero is a fully transparent color int, so closed campaigns show no
                        // stripe color.
                        stripeView.setBackgroundColor(0);
                        statusView.setTextColor(closedColor);
                        statusView.setText(TranslationManager.getTranslation(StringIds.mpost_campaign_status_closed));
                        break;
                    }
                }
                // Runs after the switch so a pinned item's highlight replaces any status stripe
                // color.
                if (item.pinned) {
                    stripeView.setBackgroundColor(highlightColor);
                }
                titleView.setText(item.subtitle);
                // Null or empty tags show the translated none text; otherwise the tags are joined
                // one per line.
                tagsView.setText(item.tags == null || item.tags.isEmpty() ? TranslationManager.getTranslation(StringIds.mpost_upper_none) : UIUtils.getNewLineSeparatedString(item.tags));
                // startDate and endDate are formatted without null checks, so both must be
                // non-null.
                String timeRange = TranslationManager.getFormattedTranslation(
                    StringIds.mpost_schedule_start_end_time_format,
                    dateFormat.format(item.startDate),
                    dateFormat.format(item.endDate)
                );
                scheduleView.setText(timeRange);
                // The optional window falls back to the none text when either end is missing, e.g.
                // a start with no end.
                String extTimeRange = (item.rangeStart == null || item.rangeEnd == null)
                    ? TranslationManager.getTranslation(StringIds.mpost_upper_none)
                    : TranslationManager.getFormattedTranslation(
                        StringIds.mpost_schedule_start_end_time_format,
                        dateFormat.format(item.rangeStart),
                        dateFormat.format(item.rangeEnd)
                    );
                rangeView.setText(extTimeRange);

            }
        }
    }

    public CampaignScheduleItem(String label, String status, int pinned, Date start, Date end, Date windowStart, Date windowEnd, String title, ArrayList tags, ItemState state) {
        // The title argument becomes the inherited subtitle, which bind shows in titleView; pinned
        // maps to true only when positive, so 1 gives true and 0 or -1 give false.
        super(label, title, status, (pinned > 0), state);
        this.startDate = start;
        this.endDate = end;
        this.rangeStart = windowStart;
        this.rangeEnd = windowEnd;
        this.tags = tags;
    }

    public final Date endDate;
    public final Date rangeEnd;
    public final Date rangeStart;
    public final Date startDate;
    public final List<String> tags;
}
