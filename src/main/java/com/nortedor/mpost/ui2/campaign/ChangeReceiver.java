package com.nortedor.mpost.ui2.campaign;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortedor.mpost.ui2.mission.frm_missions;

/**
 * Reloads the screen that registered it when a mission or campaign change is broadcast. kind picks
 * the screen: 0 frm_missions, 1 frm_campaign, 2 frm_campaign_details, any other
 * frm_element_details.
 */
public final class ChangeReceiver extends BroadcastReceiver {
    public final Object screen;
    public final int kind;

    public ChangeReceiver(Object screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                ((frm_missions) screen).viewModel.loadMissions(true);
                return;
            case 1:
                // Reloads the list with each row's current state kept.
                ((frm_campaign) screen).persistCampaignStates();
                return;
            case 2:
                ((frm_campaign_details) screen).reloadAndFinish();
                return;
            default:
                frm_element_details details = (frm_element_details) screen;
                details.loadElement(details.viewModel.inputId, details.viewModel.inputName);
        }
    }
}
