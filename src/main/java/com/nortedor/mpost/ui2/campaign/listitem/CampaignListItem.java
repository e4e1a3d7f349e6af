/*
 * A campaign row built on the collapsible base item. It turns an anomaly count into the base's
 * anomaly flag, and holds the current and next inspection windows and a list of categories. bind
 * first lets the base restore the expanded state and click handlers. It then stops early for
 * hidden items, and otherwise paints the status, the name, the categories and both date windows.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;

import java.util.Date;
import java.util.List;

public class CampaignListItem extends CollapsibleListItem {

    private final Date startDate;
    private final Date endDate;
    private final Date nextStartDate;
    private final Date nextEndDate;
    private final List<String> categories;

    public CampaignListItem(String id, String status, int anomalies, Date startDate, Date endDate, Date nextStartDate, Date nextEndDate,
                            String name, List<String> categories){
        // Only a positive count marks an anomaly. For example, 3 gives true, while 0 or a negative
        // count gives false.
        super(id, name, status, anomalies > 0);

        this.startDate = startDate;
        this.endDate = endDate;
        this.nextStartDate = nextStartDate;
        this.nextEndDate = nextEndDate;
        this.categories = categories;
    }

    /**
     * This constructor passes in an existing CollapseState. The base stores that object by
     * reference, so expanding or hiding this item changes the object the caller passed in.
     */
    public CampaignListItem(String id, String status, int anomalies, Date startDate, Date endDate, Date nextStartDate, Date nextEndDate,
                            String name, List<String> categories, CollapseState collapseState){
        super(id, name, status, anomalies > 0, collapseState);

        this.startDate = startDate;
        this.endDate = endDate;
        this.nextStartDate = nextStartDate;
        this.nextEndDate = nextEndDate;
        this.categories = categories;
    }

    public List<String> getCategories() {
        return categories;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign;
    }

    @Override
    public CampaignListItemViewHolder getViewHolder(View view) {
        return new CampaignListItemViewHolder(view);
    }


    public static class CampaignListItemViewHolder extends CollapsibleListItemViewHolder<CampaignListItem> {

        private final TextView currentStatusText;
        private final TextView currentInspectionWindowText;
        private final TextView nextInspectionWindowText;
        private final TextView categoriesText;

        public CampaignListItemViewHolder(View v) {
            super(v);

            this.currentStatusText = v.findViewById(R.id.status_text);
            this.currentInspectionWindowText = v.findViewById(R.id.inspection_window_value);
            this.nextInspectionWindowText = v.findViewById(R.id.next_inspection_window_value);
            this.categoriesText = v.findViewById(R.id.category_value);

        }

        @Override
        public void bind(CampaignListItem item) {
            // super.bind runs before the hidden check, so even hidden rows get their expand state
            // applied and their click listeners installed.
            super.bind(item);

            // A hidden row returns before any text is set. Its texts keep whatever they held from
            // an earlier bind or from the layout.
            if (item.isHidden()) {
                hideItem(true);
                return;
            } else {
                hideItem(false);
            }

            // The values are case-sensitive and there is no default branch. Any status other than
            // these three leaves the indicator and the status text as they were.
            switch (item.status) {
                case "Ready":
                    currentStatusIndicator.setBackgroundColor(statusReadyColor);
                    currentStatusText.setTextColor(statusReadyColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_status_ready));
                    break;
                case "InProgress":
                    currentStatusIndicator.setBackgroundColor(statusInProgressColor);
                    currentStatusText.setTextColor(statusInProgressColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_status_in_progress));
                    break;
                case "Closed":
                    // Closed campaigns get a transparent indicator, unless the anomaly check below
                    // paints over it.
                    currentStatusIndicator.setBackgroundColor(Color.TRANSPARENT);
                    currentStatusText.setTextColor(statusClosedColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_status_closed));
                    break;
            }

            // If there was any anomalies within this item, set the anomalies color
            if (item.isAnomaly()) {
                // This runs after the switch, so an anomaly wins over every status. That includes
                // Closed, whose transparent indicator becomes the anomaly color.
                currentStatusIndicator.setBackgroundColor(statusAnomaliesColor);
            }

            // Setting up campaign name
            itemName.setText(item.getName());

            // Setting up categories for this inspection
            List<String> categories = item.getCategories();
            // A null or empty list shows the translated "none" text. Otherwise
            // UIUtils.getNewLineSeparatedString builds the text from the list.
            if (categories != null && !categories.isEmpty()) {
                String categoriesString = UIUtils.getNewLineSeparatedString(categories);
                categoriesText.setText(categoriesString);
            } else {
                categoriesText.setText(TranslationManager.getString(R.string.mpost_upper_none));
            }

            // Setting the inspection dates
            currentInspectionWindowText.setText(
                    TranslationManager.getString(R.string.mpost_schedule_start_end_time_format, dateFormat.format(item.startDate), dateFormat.format(item.endDate)));
            // The current window above formats startDate and endDate without any check. The next
            // window is shown only when both of its ends are non-null, and if either one is
            // missing the translated "none" text is shown instead.
            nextInspectionWindowText.setText((item.nextStartDate != null && item.nextEndDate != null) ?
                    TranslationManager.getString(R.string.mpost_schedule_start_end_time_format, dateFormat.format(item.nextStartDate), dateFormat.format(item.nextEndDate)) :
                    TranslationManager.getString(R.string.mpost_upper_none));
        }
    }
}
