/*
 * Holds the officer name, inspection time stamp and connection flag for an anomaly metadata row,
 * and formats the time stamp into separate date and time strings on each getter call.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AnomalyMetadataItemModel extends ListItemModel {
    private String inspectingOfficerName;
    private Date inspectionDateTime;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private boolean connected;

    public AnomalyMetadataItemModel(String inspectingOfficerName, Date inspectionDateTime, boolean connected) {
        this.inspectingOfficerName = inspectingOfficerName;
        this.inspectionDateTime = inspectionDateTime;
        // Each instance builds its own formatters with the default locale read at construction;
        // the date pattern gives two-digit month and day and a four-digit year, separated by
        // slashes.
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        // Time uses a 24-hour clock with hours, minutes and the time zone name, in the default
        // time zone.
        this.timeFormat = new SimpleDateFormat("HH:mm z", Locale.getDefault());
        this.connected = connected;
    }

    public String getInspectingOfficerName() {
        return inspectingOfficerName;
    }

    public String getInspectionDate() {
        return dateFormat.format(inspectionDateTime);
    }

    public String getInspectionTime() {
        return timeFormat.format(inspectionDateTime);
    }

    public boolean isConnected() {
        return connected;
    }
}
