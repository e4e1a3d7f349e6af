/*
 * Backs a screen that shows a campaign map image with markers in one of three modes: every element
 * of a campaign occurrence with a status filter, one element's location, or a movable marker for
 * placing an element of a category. Each load method stores its ids and runs a LoadMapDataTask on
 * a new single-thread executor. The task picks its mode from which fields its constructor set,
 * builds a PreviewMapItem and hands it back through a callback into campaignMapModelLiveData. The
 * other public methods read and change that published item, so a load must have delivered first.
 */
package com.nortedor.mpost.ui2.campaign.viewmodel;

import android.graphics.Bitmap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignIconDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapItem;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.widget.FilterBoxModel;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CampaignMapViewModel extends MPostViewModel
{

    /**
     * Holds the map item from the latest load; onLocationUpdated changes it in place and sets it
     * again so observers redraw.
     */
    private final MutableLiveData<PreviewMapItem> campaignMapModelLiveData = new MutableLiveData<>();
    /**
     * Receives the id of a tapped marker; only markers built in campaign mode post to it.
     */
    private final MutableLiveData<String> elementDetailsLiveData = new MutableLiveData<>();
    /**
     * Carries the marker list after filterElements has set each marker's hidden flag.
     */
    private final MutableLiveData<List<CampaignMapElementModel>> campaignMapElementsLiveData = new MutableLiveData<>();


    /**
     * Shared with the campaign-mode task, which reads the active filters to choose markers and
     * writes the counts shown on the filter box.
     */
    private final FilterBoxModel filterBoxModel;

    private String campaignOccurrenceId;
    private String mapId;
    private String elementId;
    /**
     * Only the executor of the most recent load; each load replaces it with a new one.
     */
    private ExecutorService exeggutor;
    /**
     * Category of the marker being placed; onLocationUpdated uses it to fetch the icon when it
     * must create that marker.
     */
    private String categoryId;

    public CampaignMapViewModel()
    {
        // The four labels are, in order, all, inspected, uninspected and anomalies.
        filterBoxModel = new FilterBoxModel(TranslationManager.getString(R.string.mpost_campaign_details_filter_all),
                TranslationManager.getString(R.string.mpost_campaign_details_filter_inspected),
                TranslationManager.getString(R.string.mpost_campaign_details_filter_uninspected),
                TranslationManager.getString(R.string.mpost_campaign_details_filter_anomalies));
    }


    /**
     * Campaign mode: loads every element of the occurrence on the given map and sets up the filter
     * box counts.
     */
    public void loadCampaign(String mapId, String campaignOccurrenceId)
    {
        this.campaignOccurrenceId = campaignOccurrenceId;
        this.mapId = mapId;
        try
        {
            TaskRunner taskRunner = new TaskRunner();
            exeggutor = Executors.newSingleThreadExecutor();
            taskRunner.execute(exeggutor, new LoadMapDataTask(mapId, campaignOccurrenceId, elementDetailsLiveData, filterBoxModel), new Callback<PreviewMapItem>()
            {
                @Override
                public void onResult(PreviewMapItem model)
                {
                    campaignMapModelLiveData.setValue(model);

                }

                @Override
                public void onError(Exception e)
                {
                    errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
                }
            });

        }
        finally
        {
            // shutdown does not cancel work already handed to the executor; it only refuses new
            // tasks, which is why each load creates its own executor.
            exeggutor.shutdown();
        }

    }

    /**
     * Element mode: shows one element's position on its own map, so the filter box is hidden.
     */
    public void loadElement(String elementId)
    {
        this.elementId = elementId;
        filterBoxModel.setShowFilterBox(false);

        try
        {
            TaskRunner taskRunner = new TaskRunner();
            exeggutor = Executors.newSingleThreadExecutor();
            taskRunner.execute(exeggutor, new LoadMapDataTask(elementId), new Callback<PreviewMapItem>()
            {
                @Override
                public void onResult(PreviewMapItem model)
                {
                    campaignMapModelLiveData.setValue(model);

                }

                @Override
                public void onError(Exception e)
                {
                    errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
                }
            });
        }
        finally
        {
            exeggutor.shutdown();
        }
    }

    /**
     * Edit mode: loads the map for placing a marker of categoryId at (x, y); a negative x or y
     * loads the map with no marker.
     */
    public void loadEditMap(String mapId, String categoryId, float x, float y)
    {
        this.mapId = mapId;
        this.categoryId = categoryId;
        filterBoxModel.setShowFilterBox(false);

        try
        {
            TaskRunner taskRunner = new TaskRunner();
            exeggutor = Executors.newSingleThreadExecutor();
            taskRunner.execute(exeggutor, new LoadMapDataTask(mapId, categoryId, x, y), new Callback<PreviewMapItem>()
            {
                @Override
                public void onResult(PreviewMapItem model)
                {
                    campaignMapModelLiveData.setValue(model);

                }

                @Override
                public void onError(Exception e)
                {
                    errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
                }
            });

        }
        finally
        {
            exeggutor.shutdown();
        }
    }

    /**
     * Moves the edit marker to a tapped point, given in the map's own units. Needs a loaded item
     * in campaignMapModelLiveData.
     */
    public void onLocationUpdated(float localX, float localY)
    {
        PreviewMapItem item = campaignMapModelLiveData.getValue();
        List<CampaignMapElementModel> list = item.getMapElements();

        if (list == null)
            return;


        CampaignMapElementModel model;
        // With a marker already present, only its coordinates change; otherwise a first marker is
        // built from the icon of the category stored by loadEditMap.
        if (list.size() > 0)
        {
            model = list.get(0);
            model.setX0(localX);
            model.setY0(localY);
        } else
        {
            CampaignCategoryDAE categoryDAE = CampaignManager.getCategory(categoryId);
            CampaignIconDAE iconDAE = CampaignManager.getCampaignIconData(categoryDAE.getCampaignIconID());

            Bitmap bitmap = CampaignManager.getElementIcon(iconDAE.getPictureUrl());

            model = new CampaignMapElementModel(bitmap, localX, localY);
        }

        item.setMapElement(model);
        // Setting the same, changed item again is what makes observers redraw the moved marker.
        campaignMapModelLiveData.setValue(item);
    }

    /**
     * Sets hidden flags on the loaded markers without reloading. This only affects markers that
     * load placed in the list, so markers left out because their filter was off at load time stay
     * absent.
     */
    public void filterElements(FilterBoxModel.FilterColor type)
    {

        PreviewMapItem item = campaignMapModelLiveData.getValue();
        List<CampaignMapElementModel> list = item.getMapElements();

        if (list != null)
        {
            switch (type)
            {
                // Shows only markers whose status is exactly "inspected"; FILTER_YELLOW does the
                // same for "uninspected".
                case FILTER_GREEN:
                    for (CampaignMapElementModel model : list)
                    {
                        String status = model.getStatus();
                        boolean hiddenFlag = status.equals("inspected") ? false : true;
                        model.setHidden(hiddenFlag);
                    }
                    break;

                case FILTER_YELLOW:
                    for (CampaignMapElementModel model : list)
                    {
                        String status = model.getStatus();
                        boolean hiddenFlag = status.equals("uninspected") ? false : true;
                        model.setHidden(hiddenFlag);
                    }
                    break;

                // Shows any marker with at least one anomaly, whatever its status.
                case FILTER_RED:
                    for (CampaignMapElementModel model : list)
                    {
                        int anomalyNum = model.getNumAnomalies();
                        boolean hiddenFlag = anomalyNum > 0 ? false : true;
                        model.setHidden(hiddenFlag);
                    }
                    break;

                // Any other filter type, such as the all filter, shows every marker.
                default:
                    for (CampaignMapElementModel model : list)
                    {
                        model.setHidden(false);
                    }
                    break;
            }
        }

        // Published even when the list is null, so observers must accept a null list.
        campaignMapElementsLiveData.setValue(list);
    }

    /**
     * Returns the first marker's position as {x, y}, or {-1, -1} when there is no marker. Passing
     * {-1, -1} back to loadEditMap loads the map with no marker, because getEmptyMap places one
     * only for non-negative coordinates.
     */
    public float[] getCoordinateResults()
    {
        PreviewMapItem item = campaignMapModelLiveData.getValue();
        List<CampaignMapElementModel> list = item.getMapElements();
        float[] results = new float[]{-1, -1};
        if (!list.isEmpty())
        {
            CampaignMapElementModel model = list.get(0);
            results[0] = model.getX0();
            results[1] = model.getY0();
        }
        return results;
    }

    public FilterBoxModel getFilterBoxModel()
    {
        return filterBoxModel;
    }

    public String getCampaignOccurrenceId()
    {
        return campaignOccurrenceId;
    }

    public String getMapId()
    {
        return mapId;
    }

    public String getElementId()
    {
        return elementId;
    }


    public LiveData<PreviewMapItem> getCampaignMapModelLiveData()
    {
        return campaignMapModelLiveData;
    }

    public LiveData<String> getElementDetailsLiveData()
    {
        return elementDetailsLiveData;
    }

    public LiveData<List<CampaignMapElementModel>> getCampaignMapElementsLiveData()
    {
        return campaignMapElementsLiveData;
    }

    /**
     * Needs a loaded item; true when no marker was placed or left visible by the last load.
     */
    public boolean isMapElementsEmpty()
    {
        PreviewMapItem item = campaignMapModelLiveData.getValue();
        return item.getMapElements().isEmpty();
    }


    /**
     * Background loader whose mode depends on which constructor built it; fields a mode does not
     * use keep their defaults.
     */
    private static class LoadMapDataTask implements Callable<PreviewMapItem>
    {
        private String mapId;
        private String elementId;
        private String campaignOccurrenceId;
        private MutableLiveData<String> elementDetailsLiveData;
        private FilterBoxModel filterBox;
        private String categoryId;
        private float x0;
        private float y0;

        /**
         * Campaign mode; the only constructor that supplies the LiveData and filter box the marker
         * taps and counts need.
         */
        public LoadMapDataTask(String mapId, String campaignOccurrenceId, MutableLiveData<String> elementDetailsLiveData, FilterBoxModel filterBoxModel)
        {
            this.mapId = mapId;
            this.campaignOccurrenceId = campaignOccurrenceId;
            this.elementDetailsLiveData = elementDetailsLiveData;
            this.filterBox = filterBoxModel;
        }

        public LoadMapDataTask(String elementId)
        {
            this.elementId = elementId;
        }

        /**
         * Edit mode; x0 and y0 are in map units, and negative values mean no marker.
         */
        public LoadMapDataTask(String mapId, String categoryId, float x0, float y0)
        {
            this.mapId = mapId;
            this.categoryId = categoryId;
            this.x0 = x0;
            this.y0 = y0;
        }

        @Override
        public PreviewMapItem call() throws Exception
        {

            // Order matters: a non-empty occurrence id wins, then an element id, and the edit map
            // is the fallback.
            if (!Tools.Strings.isEmpty(campaignOccurrenceId))
                return getCampaignMap(mapId, campaignOccurrenceId, elementDetailsLiveData, filterBox);

            if (!Tools.Strings.isEmpty(elementId))
                return getElementMap(elementId);

            return getEmptyMap(mapId, categoryId, x0, y0);
        }

        private static PreviewMapItem getEmptyMap(String mapId, String categoryId, float localX, float localY)
        {

            CampaignMapDAE map = CampaignManager.getCampaignMap(mapId);
            String imageUrl = map.getImageUrl();

            Bitmap bitmap = CampaignManager.getCampaignMapImage(imageUrl);


            float screenRatioWidth = 1, screenRatioHeight = 1;
            // The ratios drop below 1 only when the decoded bitmap is smaller than the map's
            // stated size in either dimension. Example: bitmap 1000x500 against a map of 2000x1000
            // gives width and height ratios of 0.5; bitmap 2000x500 against the same map gives a
            // width ratio of 1.0 and a height ratio of 0.5. When there is no bitmap, both stay 1.
            if (bitmap != null && (bitmap.getHeight() < map.getHeight() || bitmap.getWidth() < map.getWidth()))
            {
                float heightRatio = bitmap.getHeight() / (float) map.getHeight();
                float widthRatio = bitmap.getWidth() / (float) map.getWidth();
                screenRatioHeight = heightRatio;
                screenRatioWidth = widthRatio;
            }

            PreviewMapItem item = new PreviewMapItem(bitmap, map.getWidth(), map.getHeight(), screenRatioWidth, screenRatioHeight);
            if (localX >= 0 && localY >= 0)
            {
                CampaignCategoryDAE categoryDAE = CampaignManager.getCategory(categoryId);

                CampaignIconDAE iconDAE = CampaignManager.getCampaignIconData(categoryDAE.getCampaignIconID());
                String iconImageUrl = iconDAE.getPictureUrl();
                Bitmap bitmapIcon = CampaignManager.getElementIcon(iconImageUrl);

                // The placement marker has status "none", no anomalies and no tap action.
                CampaignMapElementModel mapElement = new CampaignMapElementModel("none", 0,
                        bitmapIcon, localX, localY, null);

                item.setMapElement(mapElement);
            }
            return item;
        }


        /**
         * Builds the map holding the element and one marker at its stored position, using the icon
         * of the element's category.
         */
        private static PreviewMapItem getElementMap(String elementId)
        {
            CampaignElementDAE elementDAE = CampaignManager.getElement(elementId);

            CampaignMapDAE mapDAE = CampaignManager.getCampaignMap(elementDAE.getCampaignMapID());
            Bitmap bitmap = CampaignManager.getCampaignMapImage(mapDAE.getImageUrl());

            float screenRatioWidth = 1, screenRatioHeight = 1;
            if (bitmap != null && (bitmap.getHeight() < mapDAE.getHeight() || bitmap.getWidth() < mapDAE.getWidth()))
            {
                float heightRatio = bitmap.getHeight() / (float) mapDAE.getHeight();
                float widthRatio = bitmap.getWidth() / (float) mapDAE.getWidth();
                screenRatioHeight = heightRatio;
                screenRatioWidth = widthRatio;
            }

            PreviewMapItem item = new PreviewMapItem(bitmap, mapDAE.getWidth(), mapDAE.getHeight(), screenRatioWidth, screenRatioHeight);

            CampaignCategoryDAE categoryDAE = CampaignManager.getCategory(elementDAE.getCampaignCategoryID());

            CampaignIconDAE iconDAE = CampaignManager.getCampaignIconData(categoryDAE.getCampaignIconID());
            String iconImageUrl = iconDAE.getPictureUrl();
            Bitmap bitmapIcon = CampaignManager.getElementIcon(iconImageUrl);

            // Positions are stored as percentages of the map size. Example: a map 2000 wide with a
            // left percent of 25 gives localX = 2000 * 25 / 100 = 500.
            float localX = (float) (mapDAE.getWidth() * elementDAE.getMapLocationLeftPercent()) / 100f;
            float localY = (float) (mapDAE.getHeight() * elementDAE.getMapLocationTopPercent()) / 100f;

            CampaignMapElementModel mapElement = new CampaignMapElementModel("none", 0,
                    bitmapIcon, localX, localY, null);

            item.setMapElement(mapElement);
            return item;
        }

        /**
         * Builds the map, counts every element's status and anomalies for the filter box, and
         * turns only the elements that pass the current filters into markers.
         */
        private static PreviewMapItem getCampaignMap(String mapId, String campaignOccurrenceId, MutableLiveData<String> elementDetailsLiveData, FilterBoxModel filterBox)
        {


            CampaignMapDAE map = CampaignManager.getCampaignMap(mapId);
            String imageUrl = map.getImageUrl();

            Bitmap bitmap = CampaignManager.getCampaignMapImage(imageUrl);

            float screenRatioWidth = 1, screenRatioHeight = 1;
            if (bitmap != null && (bitmap.getHeight() < map.getHeight() || bitmap.getWidth() < map.getWidth()))
            {
                float heightRatio = bitmap.getHeight() / (float) map.getHeight();
                float widthRatio = bitmap.getWidth() / (float) map.getWidth();
                screenRatioHeight = heightRatio;
                screenRatioWidth = widthRatio;
            }

            PreviewMapItem item = new PreviewMapItem(bitmap, map.getWidth(), map.getHeight(), screenRatioWidth, screenRatioHeight);


            List<CampaignElementDAE> elements = CampaignManager.getElementsForMap(campaignOccurrenceId, mapId);

            List<CampaignMapElementModel> list = new ArrayList<>();

            int totalElements = 0;
            int numInspected = 0;
            int numUninspected = 0;
            int numWithAnomalies = 0;

            for (CampaignElementDAE element : elements)
            {
                boolean visible;
                CampaignCategoryDAE categoryDAE = CampaignManager.getCategory(element.getCampaignCategoryID());

                float localX = (float) (map.getWidth() * element.getMapLocationLeftPercent()) / 100f;
                float localY = (float) (map.getHeight() * element.getMapLocationTopPercent()) / 100f;


                String status = CampaignManager.getElementStatus(element.getId(), categoryDAE, campaignOccurrenceId);
                int anomalies = CampaignManager.getAnomaliesCountForElement(element.getId());

                // A status other than "inspected" or "uninspected" starts hidden and can only
                // become visible through the anomaly check below.
                visible = false;

                switch (status)
                {
                    case "inspected":
                        visible = filterBox.isGreenFilterActive() || filterBox.isAllFilterActive();
                        numInspected++;
                        break;
                    case "uninspected":
                        visible = filterBox.isYellowFilterActive() || filterBox.isAllFilterActive();
                        numUninspected++;
                        break;
                }

                // Anomalies add visibility and never remove it. Example: with only the red filter
                // active, an "uninspected" element with 2 anomalies is shown and counted as both
                // uninspected and with anomalies.
                if (anomalies > 0)
                {
                    visible = visible || filterBox.isRedFilterActive();
                    numWithAnomalies++;
                }
                // Counts include hidden elements, so the filter box totals stay the same whichever
                // filter is active.
                totalElements++;


                // Elements that fail the filters are left out of the list rather than added as
                // hidden, so their icons are never fetched.
                if (visible)
                {
                    CampaignIconDAE iconDAE = CampaignManager.getCampaignIconData(categoryDAE.getCampaignIconID());
                    String iconImageUrl = iconDAE.getPictureUrl();
                    Bitmap bitmapIcon = CampaignManager.getElementIcon(iconImageUrl);

                    CampaignMapElementModel mapElement = new CampaignMapElementModel(CampaignManager.getElementStatus(element.getId(), categoryDAE, campaignOccurrenceId),
                            CampaignManager.getAnomaliesCountForElement(element.getId()),
                            bitmapIcon, localX, localY, new Runnable()
                    {
                        //on map element clicked:
                        @Override
                        public void run()
                        {
                            // postValue, unlike setValue, may be called from any thread, and the
                            // marker keeps the element for when it is tapped.
                            elementDetailsLiveData.postValue(element.getId());
                        }
                    });
                    list.add(mapElement);
                }
            }

            // The counts and filter box visibility are set on the shared model while the task
            // runs, before the item reaches the callback.
            filterBox.updateFilterCounts(totalElements, numInspected, numUninspected, numWithAnomalies);
            filterBox.setShowFilterBox(true);
            item.setMapElements(list);
            return item;
        }


    }
}
