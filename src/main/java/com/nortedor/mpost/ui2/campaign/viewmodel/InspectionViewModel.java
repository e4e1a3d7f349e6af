/*
 * Holds the state of an element inspection screen and writes its outcome. The UI sets the
 * manual-entry justification, the failure reason and the event occurrence. save then copies the
 * two reasons onto the occurrence's inspection tag, creates or completes the matching inspection
 * record, and adds an open anomaly when a failure reason was given. It then closes the occurrence
 * and broadcasts a campaign change. Separately, loadAnomalies builds the element's header and
 * anomaly items on a background executor and posts that list, or a translated error, to LiveData.
 * canInspectElement and checkOccurrence are synchronous checks that read the data layer on the
 * calling thread.
 */
package com.nortedor.mpost.ui2.campaign.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.SynchronizeAction;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.CampaignElementInspectionTagBSO;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionAnomalyDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementInspectionDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.CompanyUserDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.listitem.AnomaliesHeaderItem;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyFailedQuestionItem;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyMetadataItem;
import com.nortedor.mpost.ui2.campaign.listitem.AnomalyOfficerCommentsItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class InspectionViewModel extends MPostViewModel {
    private String elementId;
    private String campaignOccurrenceId;
    private String manualEntryReason;
    private String inspectionFailReason;
    private EventOccurrenceBSE eventOccurrence;
    private final MutableLiveData<List<ListItem>> anomalyItemsLiveData = new MutableLiveData<>();
    /**
     * Declared here and returned by the overridden getter, so errors from loadAnomalies reach
     * observers through this field.
     */
    private final MutableLiveData<String> errorMessageLiveData = new MutableLiveData<>();

    public String getManualEntryReason() {
        return manualEntryReason;
    }

    public void setManualEntryReason(String manualEntryReason) {
        this.manualEntryReason = manualEntryReason;
    }

    public String getInspectionFailReason() {
        return inspectionFailReason;
    }

    public void setInspectionFailReason(String inspectionFailReason) {
        this.inspectionFailReason = inspectionFailReason;
    }

    public void setEventOccurrence(EventOccurrenceBSE eventOccurrence) {
        this.eventOccurrence = eventOccurrence;
    }

    /**
     * Does nothing when no event occurrence was set. When the occurrence has no inspection tag, no
     * inspection or anomaly row is written, but the occurrence is still saved with Close and the
     * broadcast is still sent.
     */
    public void save(Context context) {
        if (this.eventOccurrence != null) {
            CampaignElementInspectionTagBSO tagBSO = eventOccurrence.getCampaignElementInspectionTag();
            if (tagBSO != null) {
                tagBSO.ManualInspectionJustification = this.manualEntryReason;
                tagBSO.AnomalyComment = this.inspectionFailReason;

                CampaignElementInspectionDAE dae = new CampaignElementInspectionDAE();
                // A tag without an id means no inspection record exists yet. One is inserted with
                // a fresh GUID, but only if the tag names an element, and both its completion and
                // state dates take the occurrence's end date.
                if (Tools.Strings.isEmpty(tagBSO.Id)) {
                    if (!Tools.Strings.isEmpty(tagBSO.ElementId)) {
                        dae.setId(Tools.Strings.newGUID());
                        dae.setCampaignElementID(tagBSO.ElementId);
                        dae.setInspectionCompletedDate(this.eventOccurrence.getEndDateUTC());
                        dae.setStateDate(this.eventOccurrence.getEndDateUTC());
                        dae.insert(context);
                    }
                } else if (dae.load(context, tagBSO.Id)) {
                    if (dae.getInspectionCompletedDate() == null) {
                        dae.setInspectionCompletedDate(this.eventOccurrence.getEndDateUTC());
                        dae.update(context);
                    }
                }

                // An anomaly is written only when a failure reason was entered and dae holds an
                // inspection id for it to reference. It starts with status Open and is stamped
                // with the server's current time.
                if (!Tools.Strings.isEmpty(tagBSO.AnomalyComment) && !Tools.Strings.isEmpty(dae.getId())) {
                    CampaignElementInspectionAnomalyDAE anomalyDAE = new CampaignElementInspectionAnomalyDAE();
                    anomalyDAE.setId(Tools.Strings.newGUID());
                    anomalyDAE.setCampaignElementInspectionID(dae.getId());
                    anomalyDAE.setComment(tagBSO.AnomalyComment);
                    anomalyDAE.setStatus("Open");
                    anomalyDAE.setStateDate(Tools.Dates.getServerNow(context));
                    anomalyDAE.insert(context);
                }

            }

            // The occurrence is saved after the inspection rows are written, and the broadcast is
            // sent only after that save.
            this.eventOccurrence.Save(SynchronizeAction.Close);
            BroadcastManager.send(context, "Broadcast.CAMPAIGN_CHANGE");
        }
    }

    /**
     * The two arguments go to the task only; the stored elementId and campaignOccurrenceId fields
     * are not changed. The executor is shut down right after submission, which still lets the
     * submitted task finish.
     */
    public void loadAnomalies(String elementId, String campaignOccurrenceId) {
        try {
            exeggutor = Executors.newFixedThreadPool(2);
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.execute(
                    exeggutor,
                    new LoadAnomaliesTask(
                            elementId,
                            campaignOccurrenceId),
                    new Callback<List<ListItem>>() {
                        @Override
                        public void onResult(final List<ListItem> result) {
                            InspectionViewModel.this.anomalyItemsLiveData.postValue(result);
                        }

                        @Override
                        public void onError(final Exception e) {
                            InspectionViewModel.this.errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                            Log.e("LoadCampaignItemsTask", "onError: ", e);
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Builds a flat list for one element: a header item first, then, for each anomaly, a metadata
     * item, one item per failed report question, and the officer's comment item.
     */
    private static class LoadAnomaliesTask implements Callable<List<ListItem>> {

        private final String elementId;
        private final String campaignOccurrenceId;

        public LoadAnomaliesTask(String elementId, String campaignOccurrenceId) {
            this.elementId = elementId;
            this.campaignOccurrenceId = campaignOccurrenceId;
        }

        @Override
        public List<ListItem> call() throws Exception {
            List<ListItem> listItems = new ArrayList<>();
            CampaignElementDAE campaignElementDAE = CampaignManager.getElement(elementId);
            CampaignCategoryDAE categoryDAE = CampaignManager.getCategoryForElementId(elementId);
            // The header's flag is true when the element has at least one anomaly.
            listItems.add(new AnomaliesHeaderItem(
                    campaignElementDAE.getName(),
                    CampaignManager.getElementStatus(elementId, categoryDAE, campaignOccurrenceId),
                    CampaignManager.getAnomaliesCountForElement(elementId) > 0));

            List<CampaignElementInspectionAnomalyDAE> listAnomalies = getAnomalies();
            for (CampaignElementInspectionAnomalyDAE anomalyDAE: listAnomalies) {
                // The inspection is not null-checked, so an anomaly that points at an unknown
                // inspection makes call() throw.
                CampaignElementInspectionDAE inspectionDAE = CampaignManager.getElementInspection(anomalyDAE.getCampaignElementInspectionID());
                // Any failure while resolving the inspecting user keeps this placeholder name
                // instead of failing the whole list.
                String userFullName = "UNDEFINED";
                try {
                    CompanyUserDAE userDAE = CampaignManager.getUser(inspectionDAE.getEventOccurrence().getStartUserID());
                    userFullName = Tools.Strings.combine(userDAE.getFirstname(), userDAE.getLastname(), " ");
                } catch (Exception ignored) {}

                listItems.add(new AnomalyMetadataItem(
                        userFullName,
                        inspectionDAE.getInspectionCompletedDate(),
                        Repository.getMobileGuardManager().isIdentified()));

                List<String> report = CampaignManager.getFailedReportQuestionsForInspection(inspectionDAE.getId());
                // A null question list adds no items; the comment item is added either way.
                if(report != null) {
                    for (String question: report) {
                        listItems.add(new AnomalyFailedQuestionItem(question));
                    }
                }

                listItems.add(new AnomalyOfficerCommentsItem(anomalyDAE.getComment()));
            }

            return listItems;

        }

        private List<CampaignElementInspectionAnomalyDAE> getAnomalies() {
            return CampaignManager.getAnomaliesForElement(elementId);
        }
    }

    public String getElementId() {
        return this.elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getCampaignOccurrenceId() {
        return this.campaignOccurrenceId;
    }

    public void setCampaignOccurrenceId(String campaignOccurrenceId) {
        this.campaignOccurrenceId = campaignOccurrenceId;
    }

    /**
     * Returns false when either the element-active flag or the active flag is off. With an empty
     * occurrence id, any active element can be inspected; otherwise the element's status for that
     * occurrence must be uninspected.
     */
    public boolean canInspectElement(String elementId, String campaignOccurrenceId) {
        CampaignElementDAE campaignElementDAE = CampaignManager.getElement(elementId);
        if (!campaignElementDAE.getElementActive() || !campaignElementDAE.getActive()) {
            return false;
        }else if (Tools.Strings.isEmpty(campaignOccurrenceId)) {
            return true;
        } else {
            CampaignCategoryDAE categoryDAE = CampaignManager.getCategory(campaignElementDAE.getCampaignCategoryID());
            return CampaignManager.getElementStatus(elementId, categoryDAE, campaignOccurrenceId).equals("uninspected");
        }
    }

    /**
     * True unless the occurrence's status is Closed; a null status counts as not closed. The
     * occurrence itself is not null-checked.
     */
    public boolean checkOccurrence(String campaignOccurrenceId) {
        CampaignOccurrenceDAE campaignOccurrenceDAE = CampaignManager.getCampaignOccurrence(campaignOccurrenceId);
        return ! Tools.Strings.emptyIfNull(campaignOccurrenceDAE.getStatus()).equals("Closed");
    }

    public LiveData<List<ListItem>> getAnomalyItemsLiveData() {
        return this.anomalyItemsLiveData;
    }

    @Override
    public LiveData<String> getErrorMessageLiveData() {
        return this.errorMessageLiveData;
    }
}
