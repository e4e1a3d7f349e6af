/*
 * Records that a feature was used by queueing a NotifyFeatureUseQAE carrying the feature name and
 * Tools.Dates.getServerNow's time; nothing is sent from here.
 */
package com.nortedor.mpost.business;

import com.nortedor.mpost.queued.action.NotifyFeatureUseQAE;
import com.nortedor.shared.IFeatureUseManager;
import com.nortedor.shared.Tools;

public class FeatureUseManager implements IFeatureUseManager {

    @Override
    public void notify(String featureName){
        ActionQueue.enqueueAction(new NotifyFeatureUseQAE(Tools.Dates.getServerNow(ApplicationServer.getApplicationContext()),
                                                          featureName));
    }
}
