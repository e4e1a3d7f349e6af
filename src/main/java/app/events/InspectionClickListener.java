/*
 * Handles taps on the inspection screen. Kind 0 cancels, kind 1 looks up items for a typed code,
 * kind 2 opens the event for the element, and any other kind returns a manually entered code as
 * the result.
 */
package app.events;

import android.app.Activity;
import android.view.View;

import com.nortedor.mpost.ui2.campaign.frm_inspection;

import app.campaign2.CampaignItemsViewModel;

import app.ids.StringIds;

import app.util.DeviceUtils;

public final class InspectionClickListener implements View.OnClickListener {

    public final int           kind;
    public final frm_inspection screen;

    public InspectionClickListener(frm_inspection activity, int kind) {
        this.kind = kind;
        this.screen = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        frm_inspection frm_inspection = this.screen;
        switch (this.kind) {
            case 0:
                // Cancel reports RESULT_CANCELED to the screen that started this one.
                frm_inspection.setResult(Activity.RESULT_CANCELED);
                frm_inspection.finish();
                return;
            case 1:
                frm_inspection.hidePromptViews();
                // The keyboard is hidden and the typed code is copied into the view model before
                // items are reloaded for its current campaign id and name.
                DeviceUtils.hideKeyboard(frm_inspection, frm_inspection.codeEditText);
                frm_inspection.inspectionViewModel.elementId = frm_inspection.codeEditText.getText().toString();
                CampaignItemsViewModel campaignItemsViewModel = frm_inspection.inspectionViewModel;
                campaignItemsViewModel.loadItems(campaignItemsViewModel.campaignId, campaignItemsViewModel.campaignName);
                frm_inspection.setStatusResource(StringIds.mpost_campaign_inspection_title);
                return;
            case 2:
                frm_inspection.hideListViews();
                frm_inspection.openEventForElement();
                return;
            default:
                DeviceUtils.hideKeyboard(frm_inspection, frm_inspection.manualCodeEditText);
                // Manual entry stores the text as elementName, not elementId, then finishes with a
                // result.
                frm_inspection.inspectionViewModel.elementName = frm_inspection.manualCodeEditText.getText().toString();
                frm_inspection.finishWithResult();
                return;
        }
    }
}
