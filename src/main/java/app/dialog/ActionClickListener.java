/*
 * Dispatches a dialog click to one of several actions, chosen by the actionId fixed at
 * construction, with data cast to the type that action needs. The actions apply a picked option to
 * a form answer, queue cancellation of an active alarm, clear a stored signature, report a scanned
 * strip, finish or restart screens, or hand a picked item to a checkout screen. Each case casts
 * data without a check, so whoever builds the listener must pair the id with the matching object,
 * or the click throws ClassCastException. Any id outside 0 to 14 falls to the default, which
 * expects a frm_messages_compose.
 */
package app.dialog;

import app.alarm.LoneWorkerAlarm;
import app.bus.MPostHelper;
import app.listeners.ItemPickerDialog;
import app.listeners.SketchDialog;
import app.listeners.StatusBarActivity;
import app.listeners.VisitorCheckoutItemsDialog;
import app.listeners.VisitorCheckoutSignatureDialog;
import app.model2.FieldResponse;
import app.model2.Labeled;
import app.model4.StripRecord;
import app.sync.TourManager;
import app.util.StringUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.TrackingService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.nortedor.mpost.queued.action.CancelLwpAlarmQAE;
import com.nortedor.mpost.ui2.campaign.frm_campaign;
import com.nortedor.mpost.ui2.campaign.frm_campaign_map;
import com.nortedor.mpost.ui2.campaign.frm_inspection;
import com.nortedor.mpost.ui2.frm_add_tour;
import com.nortedor.mpost.ui2.frm_bunch_checkout;
import com.nortedor.mpost.ui2.frm_bunch_return;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_lwp_test;
import com.nortedor.mpost.ui2.frm_menu;
import com.nortedor.mpost.ui2.frm_visitor_checkout;
import com.nortedor.mpost.ui2.messaging.frm_messages_compose;

/**
 * Click handler shared by several dialogs; actionId selects the action and data holds its target.
 */
public final class ActionClickListener implements android.content.DialogInterface.OnClickListener {

    /**
     * Selects the case in onClick; ItemsDialog, for example, passes 0 together with itself as
     * data.
     */
    public final int actionId;
    public final Object data;

    public ActionClickListener(int actionId, Object data) {
        super();
        this.actionId = actionId;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The framework's which argument only matters for list dialogs (cases 0, 8 and 10), where
        // it is the tapped row's position.
        switch (this.actionId){
            case 0:
                ItemsDialog itemsDialog = (ItemsDialog) this.data;
                // The options are fetched again rather than kept from dialog creation, so
                // getOptions(store) must return the same list in the same order as when
                // ItemsDialog built its rows.
                Labeled option = itemsDialog.template.getOptions(itemsDialog.store).get(which);
                itemsDialog.store.applyValue(itemsDialog.item, option, false);
                ((frm_event_main)itemsDialog.host).refreshViews();
                dialog.dismiss();
                break;
            case 1:
                StatusBarActivity statusBarActivity = (StatusBarActivity)data;
                TrackingService trackingService = ServiceLocator.trackingService;
                // A null alarm means none is active; the block is skipped and the dialog is only
                // dismissed.
                TrackingService.SyncState activeAlarm = trackingService.getAlarm();
                if (activeAlarm != null) {
                    DataStore.Range alarmRecord = new DataStore.Range();
                    // The active alarm must be a LoneWorkerAlarm; any other SyncState type throws
                    // here.
                    LoneWorkerAlarm alarmSettings = (LoneWorkerAlarm) activeAlarm;
                    alarmRecord.type = alarmSettings.type;
                    alarmRecord.value = StringUtils.encode(alarmSettings.updatedAt);
                    // The type and encoded date are read into alarmRecord before flush stops the alarm,
                    // so the queued cancel action carries them.
                    trackingService.flush();
                    // queue the cancellation of the active alarm
                    CancelLwpAlarmQAE cancelAction = new CancelLwpAlarmQAE();
                    // The cancel action is tied to this device through its encoded device id.
                    cancelAction.lwpId = StringUtils.encode(StringUtils.getDeviceId(statusBarActivity));
                    cancelAction.alarm = alarmRecord;
                    MPostHelper.requestUpload(cancelAction);
                }
                dialog.dismiss();
                break;
            // Cases 2, 6, 7, 12, 13, 14 and the default do not call dismiss; they act on the
            // activity that owns the dialog.
            case 2:
                ((frm_add_tour)data).finish();
                break;
            case 3:
                frm_bunch_checkout checkoutForm = ((com.nortedor.mpost.ui2.frm_bunch_checkout.SignatureDialogHandler)data).activity;
                // Only existing checkout data loses its signature; the list is refreshed
                // either way.
                if (checkoutForm.checkoutData != null) {
                    checkoutForm.checkoutData.settings = null;
                }
                // false is passed through unchanged; the row list is rebuilt so a cleared
                // signature shows at once.
                checkoutForm.refreshAdapter(false);
                dialog.dismiss();
                break;
            case 4:
                frm_bunch_return returnForm = ((com.nortedor.mpost.ui2.frm_bunch_return.ActivityHolder)data).activity;
                if (returnForm.returnState != null) {
                    returnForm.returnState.settings = null;
                }
                // Same pattern as case 3, applied to the return screen's state.
                returnForm.refreshRows(false);
                dialog.dismiss();
                break;
            case 5:
                StripRecord stripRecord = (StripRecord)data;
                // The strip's reference and technology are handed over as if that tag had just
                // been scanned.
                TourManager.onTagScanned(stripRecord.reference, stripRecord.technology);
                dialog.dismiss();
                break;
            case 6:
                ((frm_lwp_test)data).endTest(true);
                break;
            case 7:
                ((frm_menu)data).scheduleRestart(true, false, null);
                break;
            case 8:
                VisitorCheckoutItemsDialog checkoutItemsDialog = (VisitorCheckoutItemsDialog)data;
                // which indexes getCustomListItems(), so the dialog rows must come from that list in the
                // same order.
                FieldResponse itemResponse = new FieldResponse(checkoutItemsDialog.itemsRecord.visit.id, checkoutItemsDialog.itemsRecord.getCustomListItems().get(which).key);
                checkoutItemsDialog.checkoutScreen.addPicture(itemResponse);
                dialog.dismiss();
                break;
            case 9:
                VisitorCheckoutSignatureDialog signatureDialog = ((VisitorCheckoutSignatureDialog)data);
                // Cases 9 and 11 both remove an entry through frm_visitor_checkout, taking the
                // activity and model from different dialog types.
                frm_visitor_checkout.removeEntry(signatureDialog.activity, signatureDialog.model);
                dialog.dismiss();
                break;
            case 10:
                ItemPickerDialog itemPickerDialog = (ItemPickerDialog)data;
                // Here which indexes getCustomFields(), and the picked field's id becomes the
                // response key.
                FieldResponse fieldResponse = new FieldResponse(itemPickerDialog.model.visit.id, itemPickerDialog.model.getCustomFields().get(which).id);
                itemPickerDialog.activity.addPicture(fieldResponse);
                dialog.dismiss();
                break;
            case 11:
                SketchDialog vc = ((SketchDialog)data);
                frm_visitor_checkout.removeEntry(vc.activity, vc.model);
                dialog.dismiss();
                break;
            case 12:
                frm_campaign campaignForm = (frm_campaign)data;
                Intent intent = new Intent();
                // The extra and result code are set before finish() so the calling activity
                // receives them.
                intent.putExtra("DelegateMenuAction", 1);
                // RESULT_OK plus "DelegateMenuAction" = 1 tells the caller to carry out a menu
                // action, unlike the default case's bare cancel.
                campaignForm.setResult(Activity.RESULT_OK, intent);
                campaignForm.finish();
                break;
            case 13:
                ((frm_campaign_map)data).finish();
                break;
            case 14:
                ((frm_inspection)data).finish();
                break;
            default:
                frm_messages_compose composeForm = (frm_messages_compose) this.data;
                // RESULT_CANCELED without an intent returns no data to the caller.
                composeForm.setResult(Activity.RESULT_CANCELED);
                composeForm.finish();
                break;
        };

    }
}
