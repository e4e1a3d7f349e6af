/*
 * Fills an anomaly metadata row from AnomalyMetadataItemModel: officer name, inspection time and
 * date, and a no-connection warning. The constructor finds the four views once; bind calls only
 * the model's getters, so date and time are formatted again on every bind.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class AnomalyMetadataViewHolder extends ListItemView2<AnomalyMetadataItemModel> {
    private TextView inspectingOfficerText;
    private TextView inspectionDate;
    private TextView inspectionTime;
    private View noConnectionWarning;

    public AnomalyMetadataViewHolder(final View view) {
        super(view);

        inspectingOfficerText = (TextView) view.findViewById(R.id.inspecting_officer_value);
        inspectionTime = (TextView) view.findViewById(R.id.inspection_time_value);
        inspectionDate = (TextView) view.findViewById(R.id.inspection_date_value);
        noConnectionWarning = view.findViewById(R.id.no_connection_warning);
    }

    @Override
    public void bind(final AnomalyMetadataItemModel model) {
        inspectingOfficerText.setText(model.getInspectingOfficerName());
        inspectionTime.setText(model.getInspectionTime());
        inspectionDate.setText(model.getInspectionDate());
        // The warning is the inverse of the flag: a connected model hides it, an unconnected one
        // shows it.
        noConnectionWarning.setVisibility(model.isConnected() ? View.GONE : View.VISIBLE);
    }
}
