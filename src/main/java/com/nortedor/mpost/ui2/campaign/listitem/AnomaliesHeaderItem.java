/*
 * A list row for the header of a group of anomalies: the item carries a display name, a status
 * string and an anomaly flag. The view holder looks up its name, status text and status indicator
 * views once, when it is built from the view passed to getViewHolder. Each bind turns the status
 * string into a color and a translated label. The anomaly flag is applied afterwards, so it can
 * override the indicator color chosen for the status.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

/**
 * Anomalies item used for question and element anomalies
 * in the campaign details activity
 */
public class AnomaliesHeaderItem extends ListItem {

    /**
     * Matched exactly and case-sensitively in bind against "inspected", "uninspected" and
     * "inactive". Any other value hides both status views. It must not be null, since a Java
     * switch on a null String throws a NullPointerException.
     */
    protected String status; // Contains the status of the group of anomalies
    /**
     * When true, bind repaints the indicator with the anomaly color after the status switch has
     * run.
     */
    protected boolean anomaly;
    protected String name;

    public AnomaliesHeaderItem(String name, String status, boolean anomaly) {

        this.status = status;
        this.anomaly = anomaly;
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_anomaly_header;
    }

    @Override
    public AnomaliesHeaderViewHolder getViewHolder(View view) {
        return new AnomaliesHeaderViewHolder(view);
    }


    public static class AnomaliesHeaderViewHolder extends ListItemAdapter3.ViewHolder<AnomaliesHeaderItem> {

        protected TextView itemName;
        protected View currentStatusIndicator;
        private final TextView currentStatusText;

        public AnomaliesHeaderViewHolder(View v) {
            super(v);

            itemName = v.findViewById(R.id.item_name);
            this.currentStatusIndicator = v.findViewById(R.id.status_indicator);
            this.currentStatusText = v.findViewById(R.id.status_text);
        }

        @Override
        public void bind(AnomaliesHeaderItem item) {
            // The colors are resolved from the holder's context on every bind, not cached in the
            // holder.
            int statusReadyColor = ContextCompat.getColor(getContext(), R.color.campaign_status_ready);
            int statusInProgressColor = ContextCompat.getColor(getContext(), R.color.campaign_status_in_progress);
            int statusClosedColor = ContextCompat.getColor(getContext(), R.color.campaign_status_closed);
            int statusAnomaliesColor = ContextCompat.getColor(getContext(), R.color.campaign_anomalies);
            itemName.setText(item.name);

            // The text is made visible first because the default branch below hides it. If this
            // holder is bound more than once, a row that was hidden earlier would otherwise stay
            // hidden.
            currentStatusText.setVisibility(View.VISIBLE);
            switch (item.status) {
                case "inspected":
                    currentStatusIndicator.setVisibility(View.VISIBLE);
                    currentStatusIndicator.setBackgroundColor(statusReadyColor);
                    currentStatusText.setTextColor(statusReadyColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inspected));
                    break;
                case "uninspected":
                    currentStatusIndicator.setVisibility(View.VISIBLE);
                    currentStatusIndicator.setBackgroundColor(statusInProgressColor);
                    currentStatusText.setTextColor(statusInProgressColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_uninspected));
                    break;
                case "inactive":
                    // Inactive groups show only the label in the closed color, with no indicator.
                    currentStatusIndicator.setVisibility(View.GONE);
                    currentStatusText.setTextColor(statusClosedColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inactive));
                    break;
                default:
                    // Any other status hides the status text and the indicator.
                    currentStatusText.setVisibility(View.GONE);
                    currentStatusIndicator.setVisibility(View.GONE);
                    break;
            }

            // If there was any anomalies within this item, set the anomalies color
            if (item.anomaly) {
                // This only changes the background, not the visibility. For example, "uninspected"
                // with an anomaly ends with the anomaly color on the indicator but the in-progress
                // color on the text. "inactive" with an anomaly still leaves the indicator GONE.
                currentStatusIndicator.setBackgroundColor(statusAnomaliesColor);
            }
        }
    }
}
