/*
 * Holds one contract chosen for confirmation, resolving its activity and client names for display
 * and starting the user activity for that contract id.
 */
package com.nortedor.mpost.ui2.timekeeping.viewmodel;

import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.ui2.MPostViewModel;

public class ConfirmationActivityViewModel extends MPostViewModel {

    private String contractId;
    private ActivityDAE activity;
    private ActivityClientDAE client;

    public String getActivityName() {
        return activity.getName();
    }

    public String getClientName() {
        return client.getName();
    }

    /**
     * Must run before the name getters, which read the fields set here; an unknown id still stores
     * contractId but leaves the activity and client as they were.
     */
    public void loadData(String contractId) {
        this.contractId = contractId;
        ActivityContractDAE contract = UserActivityManager.getContractFromId(contractId);
        if (contract != null) {
            activity = UserActivityManager.getActivityFromId(contract.getActivityId());
            client = UserActivityManager.getClientFromId(contract.getClientId());
        }
    }

    public void startUserActivity() {
        UserActivityManager.startUserActivity(contractId);
    }
}
