/*
 * Binds an AnomaliesHeaderItemModel to a header row. The constructor looks up the name, indicator
 * and status text views once. Each bind sets the name, then picks the indicator color and
 * translated label from the model's status string. When the anomaly flag is set, the anomaly color
 * then overrides the indicator color.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class AnomaliesHeaderViewHolder extends ListItemView2<AnomaliesHeaderItemModel> {

    protected TextView itemName;

    protected View currentStatusIndicator;
    private TextView currentStatusText;

    public AnomaliesHeaderViewHolder(final View view) {
        super(view);

        itemName = (TextView) view.findViewById(R.id.item_name);
        currentStatusIndicator = view.findViewById(R.id.status_indicator);
        currentStatusText = (TextView) view.findViewById(R.id.status_text);

    }

    @Override
    public void bind(final AnomaliesHeaderItemModel model) {
        // Colors are resolved from the holder's context on every bind; the ready, in-progress and
        // closed colors are the same resources used for campaign statuses.
        int statusReadyColor = ContextCompat.getColor(context, R.color.campaign_status_ready);
        int statusInProgressColor = ContextCompat.getColor(context, R.color.campaign_status_in_progress);
        int statusClosedColor = ContextCompat.getColor(context, R.color.campaign_status_closed);
        int statusAnomaliesColor = ContextCompat.getColor(context, R.color.campaign_anomalies);

        itemName.setText(model.getName());
        // Reset to visible first because the default case hides this text, and a reused row would
        // otherwise stay hidden for a later known status.
        currentStatusText.setVisibility(View.VISIBLE);
        switch (model.status) {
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

            // Inactive keeps the label in the closed color but hides the indicator, so no
            // indicator color is shown.
            case "inactive":
                currentStatusIndicator.setVisibility(View.GONE);
                currentStatusText.setTextColor(statusClosedColor);
                currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_element_inactive));
                break;
            // Any other status hides the text and the indicator.
            default:
                currentStatusText.setVisibility(View.GONE);
                currentStatusIndicator.setVisibility(View.GONE);
                break;
        }

        // Applied after the switch so it replaces the status color; it can only be seen for
        // inspected or uninspected rows, since the other cases hide the indicator.
        if (model.isAnomaly()) {
            currentStatusIndicator.setBackgroundColor(statusAnomaliesColor);
        }
    }
}
