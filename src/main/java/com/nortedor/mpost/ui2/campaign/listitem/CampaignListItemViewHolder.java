/*
 * Binds a campaign row. The parent bind first sets the expand state and click listeners. Then a
 * hidden row is shrunk out of sight; a visible row gets its status color and label, name,
 * categories, and current and next inspection windows. The status colors come from fields the
 * parent resolved in its constructor, and every label goes through TranslationManager.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.campaign.tools.UIUtils;
import com.nortedor.shared.Tools;

import java.util.List;

public class CampaignListItemViewHolder extends CollapsibleListItemViewHolder<CampaignListItemModel> {
    private TextView currentStatusText;
    private TextView currentInspectionWindowText;
    private TextView nextInspectionWindowText;
    private TextView categoriesText;

    public CampaignListItemViewHolder(final View view) {
        super(view);

        currentStatusText = (TextView) view.findViewById(R.id.status_text);
        currentInspectionWindowText = (TextView) view.findViewById(R.id.inspection_window_value);
        nextInspectionWindowText = (TextView) view.findViewById(R.id.next_inspection_window_value);
        categoriesText = (TextView) view.findViewById(R.id.category_value);
    }

    @Override
    public void bind(final CampaignListItemModel model) {
        // The parent runs first, so the expand state and listeners are set even on hidden rows.
        super.bind(model);

        if (model.isHidden()) {
            // A hidden row keeps a one-pixel height with full width in list layout params and is
            // marked gone; params are replaced on each bind because the same view may next show a
            // visible campaign.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            ));
            view.setVisibility(View.GONE);
        } else {
            // Visible rows get wrap-content height back, undoing the hidden branch on a reused
            // view.
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            view.setVisibility(View.VISIBLE);

            // Only configure view if not in a hidden state (separate view states should take care of each view)
            switch (model.status) {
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
                // A closed campaign gets a transparent indicator instead of a color; a status
                // matching none of the three cases sets neither indicator nor label.
                case "Closed":
                    currentStatusIndicator.setBackgroundColor(Color.TRANSPARENT);
                    currentStatusText.setTextColor(statusClosedColor);
                    currentStatusText.setText(TranslationManager.getString(R.string.mpost_campaign_status_closed));
                    break;
            }

            // Checked after the switch so the anomaly color replaces any status color on the
            // indicator.
            if (model.isAnomaly()) {
                currentStatusIndicator.setBackgroundColor(statusAnomaliesColor);
            }

            itemName.setText(model.getName());

            List<String> categories = model.getCategories();
            // Null and empty lists both show the translated none text; otherwise the categories
            // are shown one per line.
            if (categories == null || categories.isEmpty()) {
                categoriesText.setText(TranslationManager.getString(R.string.mpost_upper_none));
            } else {
                categoriesText.setText(UIUtils.getNewLineSeparatedString(categories));
            }

            currentInspectionWindowText.setText(TranslationManager.getString(R.string.mpost_schedule_start_end_time_format, model.getStartDate(), model.getEndDate()));

            // Both next dates must be non-empty; if either was null in the model, its getter
            // returned an empty string and the row shows none instead of a half window.
            if (!Tools.Strings.isEmpty(model.getNextStartDate()) && !Tools.Strings.isEmpty(model.getNextEndDate())) {
                nextInspectionWindowText.setText(TranslationManager.getString(R.string.mpost_schedule_start_end_time_format, model.getNextStartDate(), model.getNextEndDate()));
            } else {
                nextInspectionWindowText.setText(TranslationManager.getString(R.string.mpost_upper_none));
            }
        }
    }
}
