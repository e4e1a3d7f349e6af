/*
 * Runs one campaign element inspection. onCreate reads the element and occurrence ids from the
 * launch extras and turns away inactive, already inspected or locally closed cases with a toast;
 * otherwise it shows either a manual code prompt or the inspection panel while the view model
 * loads items. openEventForElement launches the event form with request code 1. onActivityResult
 * rebuilds the returned EventState, blocks on any Radio2 or Boolean answer that is not yes, and
 * otherwise calls finishWithResult. That method writes or completes the inspection record, may add
 * an anomaly, closes the event and broadcasts the campaign change.
 */
package com.nortedor.mpost.ui2.campaign;

import app.db.DatabaseManager;

import com.nortedor.mpost.ui2.listitem.listitemadapter.MultiTypeListItemAdapter;

import app.bus.MPostHelper;

import app.campaign2.CampaignItemsViewModel;

import app.dialog.ActionClickListener;

import app.events.ConnectionChangedReceiver;
import app.events.InspectionClickListener;
import app.events.InspectionObserver;
import app.events.InspectionTextWatcher;

import app.ids.StringIds;

import app.listeners.StatusBarActivity;

import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FormItem;
import app.model2.NameValuePair;

import app.model4.CampaignElement;
import app.model4.CampaignElementInspection;
import app.model4.CampaignElementInspectionAnomaly;
import app.model4.CampaignOccurrence;
import app.model4.EventOccurrence;

import app.sync.AppBootstrap;
import app.sync.CampaignData;
import app.sync.EventQueries;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.sync.TranslationManager;

import app.util.DeviceUtils;

import app.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.frm_event_main;

public class frm_inspection extends StatusBarActivity{
    public static final int defaultFlag = 0;

    public MultiTypeListItemAdapter resultsAdapter;
    public EditText codeEditText;
    public EditText manualCodeEditText;

    public View manualPanel;
    public View inspectionPanel;
    public View errorPanel;
    public View manualSubmitButton;
    public View submitButton;
    public View cancelButton;
    public View clearButton;
    public ListView resultsList;

    /**
     * Shared state for the whole screen: campaignId holds the element id and campaignName the
     * occurrence id, both set in onCreate, and selectedType holds the EventState returned from the
     * event form.
     */
    public CampaignItemsViewModel inspectionViewModel;
    public ConnectionChangedReceiver connectionReceiver;

    /**
     * Hides the manual code entry panel and its submit button; called before the inspection panel
     * or the error panel is shown.
     */
    public final void hidePromptViews(){
        manualPanel.setVisibility(View.GONE);
        manualSubmitButton.setVisibility(View.GONE);
    }

    /**
     * Hides the results list and its cancel button, which none of the manual prompt, inspection or
     * error states set in this class show.
     */
    public final void hideListViews(){
        resultsList.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Opens the event form for the current element; when an occurrence id is known, the existing
     * inspection for that element and occurrence is looked up so its id can be passed instead of
     * the element id.
     */
    public final void openEventForElement(){
        CampaignElementInspection inspection = null;

        String elementID = inspectionViewModel.campaignId;
        String campaignOccurrenceID = inspectionViewModel.campaignName;
        // With no occurrence id the lookup is skipped and inspection stays null, so the element id
        // is sent.
        if (!StringUtils.isEmpty(campaignOccurrenceID))
            inspection = DatabaseManager.queryOneWith(AppBootstrap.appContext, CampaignElementInspection.class, "FK_CampaignElement=? AND FK_CampaignOccurrence=?",
                    new String[]{elementID, campaignOccurrenceID}, null);

        // only open the event form while the inspection isn't completed
        if( inspection == null || inspection.completedDate == null ) {
            final CampaignElement element = CampaignData.loadElement(elementID);

            // The event to fill in comes from the element's category, whose eventPersistentId
            // selects the synced event.
            SyncedEntity event = EventQueries.findEventByPersistentId(CampaignData.loadCategory(element.campaignCategoryId).eventPersistentId);
            if (event != null) {
                Intent i = new Intent(this, frm_event_main.class);
                i.putExtra("EventId", event.getRecordKey());
                // Exactly one of the two extras is set: CampaignElementInspectionID when an
                // inspection record exists, else CampaignElementID.
                i.putExtra(inspection != null ? "CampaignElementInspectionID" : "CampaignElementID",
                        inspection != null ? inspection.inspectionId : element.recordId);
                // Request code 1 is the one onActivityResult acts on. If no event matches the
                // category's event, nothing is started.
                this.startActivityForResult(i, 1);
            }
        }
    }

    @Override
    public final void onCreate(Bundle b){
        super.setContentView(R.layout.frm_campaign_inspection);
        super.onCreate(b);

        // ViewModelProvider returns the same CampaignItemsViewModel after a configuration change,
        // so its fields and LiveData outlive a recreated activity.
        inspectionViewModel = new ViewModelProvider(this).get(CampaignItemsViewModel.class);

        // setup ui elements for scanning
        codeEditText = findViewById(R.id.edit_code);
        manualSubmitButton = findViewById(R.id.btn_submit);
        clearButton = findViewById(R.id.btn_clear);
        cancelButton = findViewById(R.id.btn_cancel);

        manualPanel = findViewById(R.id.manual_panel);
        resultsList = findViewById(R.id.list_results);

        // setup ui elements for form completion
        errorPanel = findViewById(R.id.incomplete_panel);
        manualCodeEditText = findViewById(R.id.edit_manual_code);
        submitButton = findViewById(R.id.btn_submit_check);
        inspectionPanel = findViewById(R.id.inspection_panel);

        // setup listview
        resultsAdapter = new MultiTypeListItemAdapter(4);
        resultsList.setAdapter(resultsAdapter);

        // Each listener and observer gets this activity and a different integer; the same
        // TextWatcher, click listener and observer classes are reused for every control.
        codeEditText.addTextChangedListener(new InspectionTextWatcher(this, 0));
        manualCodeEditText.addTextChangedListener(new InspectionTextWatcher(this, 1));
        clearButton.setOnClickListener(new InspectionClickListener(this, 0));
        manualSubmitButton.setOnClickListener(new InspectionClickListener(this, 1));
        cancelButton.setOnClickListener(new InspectionClickListener(this, 2));
        submitButton.setOnClickListener(new InspectionClickListener(this, 3));

        // Updates to items and errorMessage reach this screen only through these observers, which
        // follow this activity's lifecycle.
        inspectionViewModel.items.observe(this, new InspectionObserver(this, 0));
        inspectionViewModel.errorMessage.observe(this, new InspectionObserver(this, 1));

        connectionReceiver = new ConnectionChangedReceiver();
        // Registered here and unregistered in onDestroy, where the field is also cleared.
        StringUtils.registerReceiver(this, "IMobileGuardManager.CONNECTION_CHANGED", connectionReceiver);

        //---------------------------------------------------- process incoming data
        final boolean byCode = savedExtras.getBoolean("manual_entry_key");
        // savedExtras supplies the launch arguments: whether the code is entered by hand, the
        // element id and the campaign occurrence id.
        final String elementID = savedExtras.getString("element_id_key");
        final String occurrenceID = savedExtras.getString("campaign_occurrence_id_key");
        int messageId;

        // check element is active and isn't already inspected
        final CampaignElement element = CampaignData.loadElement(elementID);
        // Both active flags must be set; with no occurrence id the status check is skipped,
        // otherwise getInspectionStatus must return exactly "uninspected" for this element,
        // category and occurrence, and any other outcome leads to the already-inspected toast.
        if( element.active && element.elementActive
                && (StringUtils.isEmpty(occurrenceID)
                    || CampaignData.getInspectionStatus(elementID, CampaignData.loadCategory(element.campaignCategoryId), occurrenceID).equals("uninspected")) ){
            inspectionViewModel.campaignId = elementID;

            // check campaign isn't closed locally
            CampaignOccurrence occurrence = new CampaignOccurrence();
            // A null status counts as open; only the exact text "Closed" leads to the
            // campaign-closed toast.
            occurrence.loadByStringId(AppBootstrap.appContext, occurrenceID);
            String status = occurrence.status;
            if( !(status == null ? "" : status).equals("Closed") ){
                // campaign is open for editing
                inspectionViewModel.campaignName = occurrenceID;

                // show relevant ui
                if( byCode && StringUtils.isEmpty(inspectionViewModel.elementId) ){
                    // Reached only when manual entry was requested and the view model has no
                    // elementId yet; because the view model survives recreation, a filled
                    // elementId goes straight to the inspection panel.
                    setStatusResource(StringIds.mpost_campaign_inspection_manual_title);
                    hideListViews();
                    errorPanel.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    manualPanel.setVisibility(View.VISIBLE);
                    manualSubmitButton.setVisibility(View.VISIBLE);
                    manualSubmitButton.setEnabled(false);
                    // Returns early so the toast and finish at the end are skipped.
                    DeviceUtils.showKeyboard(this, codeEditText);
                    return;
                }

                setStatusResource(StringIds.mpost_campaign_inspection_title);
                inspectionPanel.setVisibility(View.VISIBLE);

                hidePromptViews();
                hideListViews();
                errorPanel.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                // loadItems fills the view model; its results arrive through the items observer
                // registered above.
                inspectionViewModel.loadItems(elementID, occurrenceID);
                return;
            }
            messageId = StringIds.mpost_campaign_inspection_campaign_closed;
        }
        else{
            messageId = StringIds.mpost_campaign_inspection_element_inspected;
        }
        // Reached only in the two refusal cases; messageId selects the translated text, then the
        // activity closes.
        Toast.makeText(this, TranslationManager.getTranslation(messageId), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, the event form from openEventForElement, is handled; a result other
        // than RESULT_OK just closes this screen without setting a result.
        if( requestCode == 1 ){
            if( resultCode == RESULT_OK ){
                String eventOccurrenceId = data != null ?
                        data.getStringExtra("EventOccurrenceId") :
                        null;

                // A missing or empty EventOccurrenceId leaves selectedType null, in which case
                // finishWithResult only reports success.
                inspectionViewModel.selectedType = StringUtils.isEmpty(eventOccurrenceId) ?
                        null :
                        (EventState) MPostHelper.instantiateWithString( EventState.class, eventOccurrenceId);

                if( inspectionViewModel.selectedType != null ) {
                    boolean canInspect = true;

                    // Any Radio2 or Boolean item answered other than yes blocks the inspection
                    // until an anomaly comment is given. Other item types never block.
                    for (EventSubForm category : inspectionViewModel.selectedType.getSubForms()) {
                        for (Answer answer : inspectionViewModel.selectedType.getValues(category)) {
                            // Empty answers are skipped, so an unanswered Boolean never blocks.
                            // Example: one Boolean answered yes and one Radio2 answered no give
                            // true & false = false.
                            if (!answer.isEmpty()) {
                                FormItem item = answer.getFormItemRef();
                                switch (item.getType()) {
                                    case Radio2:
                                    case Boolean:
                                        canInspect &= answer.isYes();
                                        break;
                                }
                            }
                        }
                    }

                    // show relevant ui
                    if (!canInspect) {
                        // Blocked: the error panel appears with a disabled submit button and the
                        // keyboard on the manual code field, and the activity stays open.
                        hidePromptViews();
                        hideListViews();
                        errorPanel.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        submitButton.setEnabled(false);
                        DeviceUtils.showKeyboard(this, manualCodeEditText);
                        return;
                    }
                }

                finishWithResult();
            } else
                finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Asks for confirmation instead of leaving at once; the positive button is handled by
        // ActionClickListener with 14, the negative button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_campaign_inspection_cancel_confirm)).setPositiveButton(android.R.string.yes, new ActionClickListener(14, this)).setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Records the finished inspection, then closes with RESULT_OK; with no selectedType only the
     * result and finish happen.
     */
    public final void finishWithResult(){
        if( inspectionViewModel.selectedType != null ){
            EventState type = inspectionViewModel.selectedType;
            // location links the event to the campaign element: name is read as an existing
            // inspection id, value as an element id.
            NameValuePair location = inspectionViewModel.selectedType.location;

            if( location != null ){
                // label and note are overwritten from the view model first, so any anomaly below
                // carries elementName as its comment.
                location.label = inspectionViewModel.elementId;
                location.note = inspectionViewModel.elementName;

                CampaignElementInspection inspection = new CampaignElementInspection();
                // With no inspection id on the location, a new completed inspection is created for
                // the element in value, dated with the event's endDateUtc; if value is also empty
                // nothing is written.
                if( StringUtils.isEmpty(location.name) ){
                    if( !StringUtils.isEmpty(location.value) ){
                        inspection.inspectionId = StringUtils.generateId();
                        inspection.campaignElementId = location.value;
                        inspection.completedDate = inspection.stateDate = ((EventOccurrence)type.entity).endDateUtc;
                        inspection.insertFromContext(this);
                    }
                } else{
                    // For an existing inspection, completedDate is set from the event's end only
                    // when it is still empty, so an earlier completion date is never overwritten.
                    if( inspection.loadByStringId(this, location.name) ) {
                        if( inspection.completedDate == null ){
                            inspection.completedDate = ((EventOccurrence) type.entity).endDateUtc;
                            inspection.updateFromContext(this);
                        }
                    }
                }

                // An anomaly needs both a non-empty note and an inspection id; it is created as
                // Open and stamped with the current date.
                if( !StringUtils.isEmpty(location.note) && !StringUtils.isEmpty(inspection.inspectionId) ){
                    CampaignElementInspectionAnomaly anomaly = new CampaignElementInspectionAnomaly();
                    anomaly.anomalyId = StringUtils.generateId();
                    anomaly.inspectionId = inspection.inspectionId;
                    anomaly.comment = location.note;
                    anomaly.status = "Open";
                    anomaly.stateDate = StringUtils.getNowDate(this);
                    anomaly.insertFromContext(this);
                }
            }

            // Closing the event and broadcasting the change happen whenever selectedType is set,
            // even when location is null.
            inspectionViewModel.selectedType.sync(ItemAction.Close, false);
            StringUtils.broadcast(this, "Broadcast.CAMPAIGN_CHANGE", null);
        }

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        StringUtils.unregisterReceiver(this, connectionReceiver);
        connectionReceiver = null;
    }

    @Override
    public final void onPopupClick(View view) {
        // Popup taps go through the same back confirmation dialog.
        onBackPressed();
    }
}
