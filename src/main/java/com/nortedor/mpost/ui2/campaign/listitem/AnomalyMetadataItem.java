/*
 * A list row showing who carried out an inspection, its date and time as two separate texts, and a
 * warning when the inspection was not connected. The holder looks up its four views when it is
 * built. Each bind formats the same Date twice through two shared formatters, and toggles the
 * warning view from the connected flag.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.View;
import android.widget.TextView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnomalyMetadataItem extends ListItem {

    private final String inspectingOfficerName;
    private final boolean connected;
    private final Date inspectionDateTime;

    public AnomalyMetadataItem(String officerName, Date inspectionDateTime, boolean connected) {
        this.inspectingOfficerName = officerName;
        this.inspectionDateTime = inspectionDateTime;
        this.connected = connected;
    }

    public String getInspectingOfficerName() {
        return inspectingOfficerName;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_anomaly_metadata;
    }

    @Override
    public AnomalyMetadataViewHolder getViewHolder(View view) {
        return new AnomalyMetadataViewHolder(view);
    }

    public static class AnomalyMetadataViewHolder extends ListItemAdapter3.ViewHolder<AnomalyMetadataItem> {

        private final TextView inspectingOfficerText;
        private final TextView inspectionTime;
        private final TextView inspectionDate;
        private final View noConnectionWarning;

        /**
         * The formatters are static, so every holder of this type shares them, and their pattern
         * and default locale are fixed when the class loads. SimpleDateFormat is not thread-safe,
         * so they should only be used from one thread at a time.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        /**
         * The pattern gives a 24-hour time followed by the time zone name. For example, 2:05 in
         * the afternoon appears as "14:05" plus the zone.
         */
        private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm z", Locale.getDefault());

        public AnomalyMetadataViewHolder(View v) {
            super(v);

            this.inspectingOfficerText = v.findViewById(R.id.inspecting_officer_value);
            this.inspectionTime = v.findViewById(R.id.inspection_time_value);
            this.inspectionDate = v.findViewById(R.id.inspection_date_value);
            this.noConnectionWarning = v.findViewById(R.id.no_connection_warning);
        }

        @Override
        public void bind(AnomalyMetadataItem item) {
            inspectingOfficerText.setText(item.getInspectingOfficerName());
            // Time and date are formatted from the same inspectionDateTime, so the two texts
            // always describe the same moment.
            inspectionTime.setText(timeFormat.format(item.inspectionDateTime));
            inspectionDate.setText(dateFormat.format(item.inspectionDateTime));
            // A connected item hides the warning completely with GONE, while an unconnected one
            // shows it.
            noConnectionWarning.setVisibility(item.isConnected() ? View.GONE : View.VISIBLE);
        }
    }
}
