/*
 * Routes button taps on the element details screen to other screens, each started for a result
 * with its own request code. Kind 0 opens the edit screen for a new element, kind 1 edits the
 * current one, kind 2 starts a manual inspection, kind 3 opens the barcode scanner and any other
 * kind opens the map. Element and occurrence ids are read from the screen's view model at tap
 * time.
 */
package app.events;

import app.util.StringUtils;

import app.campaign2.CampaignDetailViewModel;

import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.campaign.frm_campaign_map;
import com.nortedor.mpost.ui2.campaign.frm_element_details;
import com.nortedor.mpost.ui2.campaign.frm_element_edit;
import com.nortedor.mpost.ui2.campaign.frm_inspection;

public final class ElementDetailsClickListener implements View.OnClickListener {

    public final int       kind;
    public final frm_element_details screen;

    public ElementDetailsClickListener(frm_element_details screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        frm_element_details frm_element_details = this.screen;
        switch (this.kind) {
            case 0:
                frm_element_details.getClass();
                Intent intent = new Intent(frm_element_details, frm_element_edit.class);
                // An empty id is passed here, unlike kind 1, which passes the view model's
                // inputId. Both kinds use request code 3.
                intent.putExtra("element_id_key", "");
                frm_element_details.startActivityForResult(intent, 3);
                return;
            case 1:
                String elementId = frm_element_details.viewModel.inputId;
                Intent editIntent = new Intent(frm_element_details, frm_element_edit.class);
                editIntent.putExtra("element_id_key", elementId);
                frm_element_details.startActivityForResult(editIntent, 3);
                return;
            case 2:
                CampaignDetailViewModel campaignDetailViewModel = frm_element_details.viewModel;
                String inspectionElementId = campaignDetailViewModel.inputId;
                String occurrenceId = campaignDetailViewModel.inputName;
                // Without an element id no inspection starts and the tap does nothing. The
                // occurrence id is passed even when empty.
                if (!StringUtils.isEmpty(inspectionElementId)) {
                    Intent inspectionIntent = new Intent(frm_element_details, frm_inspection.class);
                    inspectionIntent.putExtra("manual_entry_key", true);
                    inspectionIntent.putExtra("element_id_key", inspectionElementId);
                    inspectionIntent.putExtra("campaign_occurrence_id_key", occurrenceId);
                    frm_element_details.startActivityForResult(inspectionIntent, 4);
                    return;
                }
                return;
            case 3:
                frm_element_details.getClass();
                Intent scanIntent = new Intent(frm_element_details, frm_barcode.class);
                // All three scanner options are switched on, and the scan result comes back with
                // request code 1.
                scanIntent.putExtra("ScanQrCodeTfID", true);
                scanIntent.putExtra("ScanQrCodeSha1B32", true);
                scanIntent.putExtra("Scan1DBarcodes", true);
                frm_element_details.startActivityForResult(scanIntent, 1);
                return;
            default:
                // Any kind above 3 lands here and opens the map for the current element with
                // request code 6.
                String mapElementId = frm_element_details.viewModel.inputId;
                Intent mapIntent = new Intent(frm_element_details, frm_campaign_map.class);
                mapIntent.putExtra("key_element_id", mapElementId);
                frm_element_details.startActivityForResult(mapIntent, 6);
                return;
        }
    }
}
