/*
 * Holds the name, status string and anomaly flag for one header row in an anomalies list; the
 * constructor sets them and the getters read them, with no setters.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class AnomaliesHeaderItemModel extends ListItemModel {
    protected String status;
    protected boolean anomaly;
    protected String name;

    public AnomaliesHeaderItemModel(String name, String status, boolean anomaly) {
        this.status = status;
        this.anomaly = anomaly;
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public boolean isAnomaly() {
        return anomaly;
    }
}
