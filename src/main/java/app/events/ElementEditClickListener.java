/*
 * Handles taps on the element edit screen. Kind 0 saves: it reads the current edit data and passes
 * either a new-element or an update action to requestUpload, chosen by whether the view model has
 * an element id, then shows a confirmation and closes the screen. Kind 1 asks before discarding
 * the scanned QR code and, on yes, hands off to ElementEditDialogListener to hide the QR
 * container. Any other kind shows the screen's own cancel confirmation.
 */
package app.events;

import app.sync.TranslationManager;

import app.model2.CachedBitmap;
import app.model2.NamePair;

import app.util.StringUtils;

import app.ids.StringIds;

import app.bus.MPostHelper;

import app.sync.CampaignData;

import app.campaign2.ElementEditViewModel;

import android.util.Log;
import android.view.View;
import android.widget.Toast;


import com.nortedor.mpost.queued.action.AddCampaignElementQAE;
import com.nortedor.mpost.queued.action.UpdateCampaignElementQAE;
import com.nortedor.mpost.ui2.campaign.frm_element_edit;

import java.util.List;
import androidx.appcompat.app.AlertDialog;

public final class ElementEditClickListener implements View.OnClickListener {

    public final int                  kind;
    public final frm_element_edit          screen;

    public ElementEditClickListener(frm_element_edit activity, int kind) {
        this.kind = kind;
        this.screen = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String logMessage;
        frm_element_edit frm_element_edit = this.screen;
        switch (this.kind) {
            case 0:
                ElementEditViewModel elementEditViewModel = frm_element_edit.editViewModel;
                // This expects modeLive to already hold a value. LiveData returns null before its
                // first set, and every field read below would then throw.
                ElementEditViewModel.ElementEditData elementEditData = elementEditViewModel.modeLive.getValue();
                // A null or empty element id means the screen is creating an element, so an add
                // action is built. Otherwise an update action carrying the id is built.
                if (StringUtils.isEmpty(elementEditViewModel.elementId)) {
                    String name = elementEditData.name;
                    String categoryId = elementEditData.categoryId;
                    String comment = elementEditData.comment;
                    String locationComment = elementEditData.locationComment;
                    CachedBitmap photo = elementEditData.photo;
                    // The map id comes from the map loaded out of the stored map data, not from a
                    // separate field.
                    String mapId = CampaignData.loadMap(elementEditData.mapData).id;
                    // heightPercent is stored as topPercent and widthPercent as leftPercent. The
                    // update branch uses the same mapping.
                    Double height = Double.valueOf((double) elementEditData.heightPercent);
                    Double width = Double.valueOf((double) elementEditData.widthPercent);
                    List<String> attributeIds = elementEditData.attributeIds;
                    // The QR code and photo URL travel together as one NamePair in the location
                    // field.
                    NamePair namePair = new NamePair(elementEditData.qrCode, elementEditData.photoUrl);
                    AddCampaignElementQAE addCampaignElementQAE = new AddCampaignElementQAE(0);
                    addCampaignElementQAE.name = name;
                    addCampaignElementQAE.categoryId = categoryId;
                    addCampaignElementQAE.comment = comment;
                    addCampaignElementQAE.locationComment = locationComment;
                    addCampaignElementQAE.photo = photo;
                    // Elements saved from this path are always marked active.
                    addCampaignElementQAE.active = true;
                    addCampaignElementQAE.mapId = mapId;
                    addCampaignElementQAE.topPercent = height;
                    addCampaignElementQAE.leftPercent = width;
                    addCampaignElementQAE.attributeIds = attributeIds;
                    addCampaignElementQAE.location = namePair;
                    // The screen closes right after handing the action to requestUpload. Nothing
                    // here waits for its outcome.
                    MPostHelper.requestUpload(addCampaignElementQAE);
                    logMessage = "save: Element Created";
                } else {
                    String elementId = elementEditViewModel.elementId;
                    String name = elementEditData.name;
                    String categoryId = elementEditData.categoryId;
                    String comment = elementEditData.comment;
                    String locationComment = elementEditData.locationComment;
                    CachedBitmap photo = elementEditData.photo;
                    String mapId = CampaignData.loadMap(elementEditData.mapData).id;
                    Double height = Double.valueOf((double) elementEditData.heightPercent);
                    Double width = Double.valueOf((double) elementEditData.widthPercent);
                    List<String> attributeIds = elementEditData.attributeIds;
                    NamePair namePair = new NamePair(elementEditData.qrCode, elementEditData.photoUrl);
                    UpdateCampaignElementQAE updateCampaignElementQAE = new UpdateCampaignElementQAE(0);
                    updateCampaignElementQAE.elementId = elementId;
                    updateCampaignElementQAE.name = name;
                    updateCampaignElementQAE.categoryId = categoryId;
                    updateCampaignElementQAE.comment = comment;
                    updateCampaignElementQAE.locationComment = locationComment;
                    updateCampaignElementQAE.photo = photo;
                    updateCampaignElementQAE.active = true;
                    updateCampaignElementQAE.mapId = mapId;
                    updateCampaignElementQAE.topPercent = height;
                    updateCampaignElementQAE.leftPercent = width;
                    updateCampaignElementQAE.attributeIds = attributeIds;
                    updateCampaignElementQAE.location = namePair;
                    MPostHelper.requestUpload(updateCampaignElementQAE);
                    // Only the update log line includes the element id.
                    logMessage = "save: Element Updated id=" + elementEditViewModel.elementId;
                }
                Log.d("EditElementViewModel", logMessage);
                Toast.makeText(frm_element_edit, TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_saved), Toast.LENGTH_LONG).show();
                frm_element_edit.finish();
                return;
            case 1:
                frm_element_edit.getClass();
                // In this confirmation dialog the negative button has no listener, so "no" only
                // dismisses it and the QR code is kept.
                AlertDialog.Builder builder = new AlertDialog.Builder(frm_element_edit);
                builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_cancel));
                builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_qrcode_cancel));
                builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_yes), new ElementEditDialogListener(frm_element_edit, 1));
                builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), null);
                builder.show();
                return;
            default:
                // Any kind other than 0 or 1 defers to the screen's own cancel confirmation.
                frm_element_edit.showCancelConfirmation();
                frm_element_edit.editViewModel.getClass();
                return;
        }
    }
}
