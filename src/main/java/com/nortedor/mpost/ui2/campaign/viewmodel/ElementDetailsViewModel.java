/*
 * Backs the element details screen. loadData runs LoadElementTask on a background executor. That
 * task gathers an element's record, category, event, zone, instruction, campaigns and anomaly
 * count into an ElementModel, which is published. loadMapData is then chained; it runs
 * LoadMapPreview to build the map image with the element's icon placed on it. Results reach the UI
 * through LiveData via postValue, and any task failure posts a translated loading-error message to
 * the error LiveData inherited from MPostViewModel. loadElementImage fetches the element photo
 * separately and hands it to a caller-supplied listener, not to LiveData. Campaign entries in the
 * model carry Runnables that, when run, publish the latest occurrence id of that campaign on
 * externalCampaignOccurrenceIdLiveData.
 */
package com.nortedor.mpost.ui2.campaign.viewmodel;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.InstructionBSE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignIconDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignOccurrenceDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.async.LoadElementPhotoTask;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapItem;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ElementDetailsViewModel extends MPostViewModel {
    /**
     * Both ids are stored only when loadData receives a non-empty element id, so until then the
     * getters return null.
     */
    private String elementId;
    private String campaignOccurrenceId;
    /**
     * Reassigned by loadData and again by loadMapData, so it refers only to the executor of the
     * most recent load; loadElementImage uses its own local executor instead.
     */
    private ExecutorService exeggutor;
    private final MutableLiveData<ElementModel> elementLiveData = new MutableLiveData<>();
    /**
     * This class never sets a value here directly; the Runnables built in
     * LoadElementTask.getCampaignPairs write to it when the UI runs a campaign action.
     */
    private final MutableLiveData<String> externalCampaignOccurrenceIdLiveData = new MutableLiveData<>();
    private final MutableLiveData<PreviewMapItem> previewMapModelLiveData = new MutableLiveData<>();

    /**
     * Does nothing for a null or empty element id, leaving earlier ids and LiveData values
     * untouched. The campaign occurrence id is not checked and is passed through to the element
     * status lookup.
     */
    public void loadData(String elementId, String campaignOccurrenceId) {
        if (!TextUtils.isEmpty(elementId)) {
            this.elementId = elementId;
            this.campaignOccurrenceId = campaignOccurrenceId;

            try {
                exeggutor = Executors.newSingleThreadExecutor();
                new TaskRunner().execute(
                        exeggutor,
                        new LoadElementTask(elementId, campaignOccurrenceId, externalCampaignOccurrenceIdLiveData),
                        new Callback<ElementModel>() {

                    @Override
                    public void onResult(ElementModel result) {
                        // postValue does not require the main thread. The map preview is started
                        // only after a successful element load, because it needs the model's map
                        // id, icon id and position.
                        elementLiveData.postValue(result);
                        loadMapData(result);
                    }

                    @Override
                    public void onError(final Exception e) {
                        // The element load and the map preview share this one generic message, so
                        // observers cannot tell which stage failed.
                        ElementDetailsViewModel.this.errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                    }
                });
            } finally {
                // shutdown stops the executor from accepting new tasks but lets the task already
                // submitted above run to completion, so the single-use thread ends once its work
                // is done.
                exeggutor.shutdown();
            }
        }
    }

    /**
     * Runs on whatever thread delivered the element result and creates its own single-thread
     * executor for the preview, replacing the field's earlier value.
     */
    private void loadMapData(ElementModel elementModel) {
        try {
            exeggutor = Executors.newSingleThreadExecutor();
            new TaskRunner().execute(
                    exeggutor,
                    new LoadMapPreview(
                            elementModel.getStatus(),
                            elementModel.getNumAnomalies(),
                            elementModel.getMapId(),
                            elementModel.getIconId(),
                            elementModel.getXPercent(),
                            elementModel.getYPercent()),
                    new Callback<PreviewMapItem>() {
                        @Override
                        public void onResult(final PreviewMapItem result) {
                            previewMapModelLiveData.postValue(result);
                        }

                        @Override
                        public void onError(final Exception e) {
                            ElementDetailsViewModel.this.errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_loading_error));
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    public String getElementId() {
        return elementId;
    }

    public String getCampaignOccurrenceId() {
        return campaignOccurrenceId;
    }

    public LiveData<ElementModel> getElementLiveData() {
        return this.elementLiveData;
    }

    public LiveData<String> getExternalCampaignOccurrenceIdLiveData() {
        return this.externalCampaignOccurrenceIdLiveData;
    }

    public LiveData<PreviewMapItem> getPreviewMapModelLiveData() {
        return this.previewMapModelLiveData;
    }

    @Override
    public LiveData<String> getErrorMessageLiveData() {
        return this.errorMessageLiveData;
    }


    /**
     * The bitmap is handed to the listener and not kept in LiveData, so anything that needs it
     * again must call this again. The elementId argument is used as given and need not match the
     * one stored by loadData.
     */
    public void loadElementImage(String elementId, final OnChangedListener<Bitmap> onChangedListener) {
        ExecutorService exeggutor = Executors.newSingleThreadExecutor();
        TaskRunner taskRunner = new TaskRunner();
        try {
            taskRunner.execute(
                    exeggutor,
                    new LoadElementPhotoTask(elementId),
                    new Callback<Bitmap>() {

                        @Override
                        public void onResult(Bitmap result) {
                            onChangedListener.onChanged(result);
                        }

                        @Override
                        public void onError(final Exception e) {
                            ElementDetailsViewModel.this.errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Builds an ElementModel from the data layer on the executor thread. It also keeps the view
     * model's external occurrence LiveData, so the campaign Runnables it creates can publish to it
     * later.
     */
    private static class LoadElementTask implements Callable<ElementModel> {
        private final String elementId;
        private final String campaignOccurrenceId;
        private final MutableLiveData<String> campaignDetailsIdLiveData;

        public LoadElementTask(String elementId, String campaignOccurrenceId, MutableLiveData<String> campaignDetailsIdLiveData) {
            this.elementId = elementId;
            this.campaignOccurrenceId = campaignOccurrenceId;
            this.campaignDetailsIdLiveData = campaignDetailsIdLiveData;
        }

        @Override
        public ElementModel call() {
            // The element, category and instruction are used without null checks, so an unknown
            // element id or a missing category makes call() throw.
            CampaignElementDAE element = CampaignManager.getElement(this.elementId);
            CampaignCategoryDAE category = CampaignManager.getCategory(element.getCampaignCategoryID());
            List<String> eventIdList = new ArrayList<>();
            // Only the category's single event id is looked up; the resulting list feeds the
            // activity report pair below.
            eventIdList.add(category.getEventID());
            List<EventBSE> eventList = DOMServices.Event.getByIDs(eventIdList);
            String mapName;

            // Any exception from the zone lookup or its name leaves the zone name empty instead of
            // failing the whole load.
            try {
                mapName = CampaignManager.getZoneForMap(element.getCampaignMapID()).getName();
            } catch (Exception ex) {
                mapName = "";
            }

            // A null instruction id becomes the empty string before the lookup, and that same
            // value becomes the first half of the post order pair.
            String instructionId = Tools.Strings.emptyIfNull(category.getInstructionID());
            InstructionBSE instructionBSE = (InstructionBSE) BusinessContext.getObject(InstructionBSE.class, instructionId);

            // Arguments follow the constructor's order, which differs from the field order:
            // campaigns come before category, and the photo URL is last. The event pair uses only
            // the first event and is null when no event was found.
            return new ElementModel(
                    CampaignManager.getElementStatus(this.elementId, category, this.campaignOccurrenceId),
                    element.getName(),
                    mapName,
                    "TODO: INPUT",
                    "TODO: UNIQUE ID",
                    element.getComment(),
                    element.getLocationComment(),
                    element.getMapLocationLeftPercent(),
                    element.getMapLocationTopPercent(),
                    category.getCampaignIconID(),
                    element.getCampaignMapID(),
                    new Pair<>(instructionId, instructionBSE.getTitle()),
                    eventList != null && !eventList.isEmpty() ?
                            new Pair<>(eventList.get(0).getStringID(), eventList.get(0).getName()) :
                            null,
                    CampaignManager.getAttributeNamesForElement(elementId, element.getCampaignCategoryID()),
                    getCampaignPairs(CampaignManager.getCampaignsForElement(elementId)),
                    category.getName(),
                    CampaignManager.getAnomaliesCountForElement(this.elementId),
                    element.getElementActive(),
                    element.getPhotoUrl()
            );
        }

        /**
         * Turns each campaign into a name and an action; the output keeps the input order and is
         * empty for an empty input.
         */
        private List<Pair<String, Runnable>> getCampaignPairs(List<CampaignDAE> campaignDAEList) {
            List<Pair<String, Runnable>> list = new ArrayList<>();
            for (CampaignDAE campaign : campaignDAEList) {
                list.add(new Pair<>(campaign.getName(), new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the UI invokes the action, not while the task executes, so the
                        // lookup sees the latest occurrence at that moment.
                        CampaignOccurrenceDAE occurrenceDAE = CampaignManager.getLatestCampaignOccurrence(campaign.getId());
                        // Nothing is published when there is no occurrence or its id is empty.
                        // LiveData.setValue must be called on the main thread, so the Runnable has
                        // to be invoked from there.
                        if (occurrenceDAE != null && !occurrenceDAE.getId().isEmpty())
                            campaignDetailsIdLiveData.setValue(occurrenceDAE.getId());
                    }
                }));
            }

            return list;
        }
    }

    /**
     * Read-only snapshot of one element for the details screen. It has getters only, and the
     * position fields are percentages of the map's size, not pixels.
     */
    public static final class ElementModel {
        private String status;
        private String name;
        private String zone;
        private String input;
        private String uniqueId;
        private String comment;
        private String locationComment;
        private double xPercent;
        private double yPercent;
        private String iconId;
        private String mapId;
        private String imageUrl;
        /**
         * Both pairs hold an id and a display title; activityReportPair is null when no event was
         * found for the element's category.
         */
        private Pair<String, String> postOrderPair;
        private Pair<String, String> activityReportPair;
        private List<String> attributes;
        private String category;
        private int numAnomalies;
        /**
         * Each entry pairs a campaign name with the action that publishes that campaign's latest
         * occurrence id.
         */
        private List<Pair<String, Runnable>> campaigns;
        private boolean elementActive;


        /**
         * Parameters are assigned field by field without copying or validation, so the lists
         * passed in are shared with the caller.
         */
        public ElementModel(String status,
                            String name,
                            String zone,
                            String input,
                            String uniqueId,
                            String comment,
                            String locationComment,
                            double xPercent,
                            double yPercent,
                            String iconId,
                            String mapId,
                            Pair<String, String> postOrderPair,
                            Pair<String, String> activityReportPair,
                            List<String> attributes,
                            List<Pair<String, Runnable>> campaigns,
                            String category, int numAnomalies, boolean elementActive, String imageUrl) {
            this.status = status;
            this.name = name;
            this.zone = zone;
            this.input = input;
            this.uniqueId = uniqueId;
            this.comment = comment;
            this.locationComment = locationComment;
            this.xPercent = xPercent;
            this.yPercent = yPercent;
            this.iconId = iconId;
            this.mapId = mapId;
            this.imageUrl = imageUrl;
            this.postOrderPair = postOrderPair;
            this.activityReportPair = activityReportPair;
            this.attributes = attributes;
            this.category = category;
            this.numAnomalies = numAnomalies;
            this.campaigns = campaigns;
            this.elementActive = elementActive;
        }

        public String getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getZone() {
            return zone;
        }

        public String getInput() {
            return input;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public String getComment() {
            return comment;
        }

        public String getLocationComment() {
            return locationComment;
        }

        public String getIconId() {
            return iconId;
        }

        public String getMapId() {
            return mapId;
        }

        public int getNumAnomalies() {
            return numAnomalies;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Pair<String, String> getPostOrderPair() {
            return postOrderPair;
        }

        public Pair<String, String> getActivityReportPair() {
            return activityReportPair;
        }

        public List<String> getAttributes() {
            return attributes;
        }

        public String getCategory() {
            return category;
        }

        public List<Pair<String, Runnable>> getCampaigns() {
            return campaigns;
        }

        public boolean isElementActive() {
            return elementActive;
        }

        public double getXPercent() {
            return xPercent;
        }

        public double getYPercent() {
            return yPercent;
        }
    }


    /**
     * Builds the map preview. It loads the element's icon and the campaign map, converts the
     * stored percentage position into map coordinates, and wraps the map image together with the
     * placed icon.
     */
    public static class LoadMapPreview implements Callable<PreviewMapItem> {

        private String status;
        private int numAnomalies;
        private String mapId;
        private String iconId;
        private double xPercent;
        private double yPercent;

        public LoadMapPreview(String status, int numAnomalies, String mapId, String iconId, double xPercent, double yPercent) {
            this.status = status;
            this.numAnomalies = numAnomalies;
            this.mapId = mapId;
            this.iconId = iconId;
            this.xPercent = xPercent;
            this.yPercent = yPercent;
        }

        @Override
        public PreviewMapItem call() throws Exception {
            // Neither result is null-checked, so an unknown icon or map id makes call() throw.
            CampaignIconDAE campaignIconDAE = CampaignManager.getCampaignIconData(iconId);
            CampaignMapDAE campaignMapDAE = CampaignManager.getCampaignMap(mapId);
            // Position is a percentage of the map's width and height. For a map 800 wide with
            // xPercent 25.0, xPos is 800 * 25.0 / 100 = 200.0. The product is computed as a double
            // before the cast to float.
            float xPos = (float) (campaignMapDAE.getWidth() * xPercent) / 100.0F;
            float yPos = (float) (campaignMapDAE.getHeight() * yPercent) / 100.0F;

            CampaignMapElementModel campaignMapElementModel =
                    new CampaignMapElementModel(
                            CampaignManager.getElementIcon(campaignIconDAE.getPictureUrl()),
                            xPos,
                            yPos);

            return new PreviewMapItem(CampaignManager.getCampaignMapImage(campaignMapDAE.getImageUrl()), campaignMapElementModel);

        }

    }
}
