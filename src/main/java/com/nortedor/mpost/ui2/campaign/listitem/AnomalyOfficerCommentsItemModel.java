/*
 * Carries an officer's comment text for one anomaly list row; the constructor sets it and the
 * getter returns it unchanged.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

public class AnomalyOfficerCommentsItemModel extends ListItemModel {
    private String officerComments;

    public AnomalyOfficerCommentsItemModel(String officerComments) {
        this.officerComments = officerComments;
    }

    public String getOfficerComments() {
        return officerComments;
    }
}
