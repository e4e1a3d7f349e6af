/*
 * Builds the floor-map screen state for the current tour's course: a background task loads the
 * course's floor maps, turns each map element tied to a remaining or checked strip into a
 * clickable model, and counts unscanned ones per floor. A callback stores the per-floor model map
 * and next strip id in fields and publishes the floor list, selected floor and selected strip
 * through LiveData. Lookups such as setCurrentFloorMapId and the refresh re-selection read that
 * stored map, so a load must have finished first. getFloorMapBitmap decodes a floor image and
 * records how far it shrank from the map's stated size.
 */
package com.nortedor.mpost.ui2.dorlatec;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.TourManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.CourseBSE;
import com.nortedor.mpost.business.dom.MapElementCoordinateBSE;
import com.nortedor.mpost.business.dom.RoundBSE;
import com.nortedor.mpost.business.dom.StripCheckedBSE;
import com.nortedor.mpost.dataaccess.dom.MapDAE;
import com.nortedor.mpost.dataaccess.dom.MapElementDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.dorlatec.listitem.FloorMapItem;
import com.nortedor.mpost.ui2.dorlatec.map.DorlaTecElementModel;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class DorlaTecViewModel extends MPostViewModel {

    /**
     * Width and height limits passed to the bitmap decoder in getFloorMapBitmap; they are why a
     * decoded image can come out smaller than the map's stated size.
     */
    private static final int IMAGE_DECODE_WIDTH_MAX = 1024;
    private static final int IMAGE_DECODE_HEIGHT_MAX = 1024;

    private final MutableLiveData<List<FloorMapItem>> floorMapsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<DorlaTecElementModel>> stripsLiveData = new MutableLiveData<>();
    private final MutableLiveData<DorlaTecElementModel> selectedTagPointLiveData = new MutableLiveData<>();
    private final MutableLiveData<MapDAE> selectedFloorMapLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> courseNameLiveData = new MutableLiveData<>();
    private String currentFloorMapId;

    /**
     * Map id to the element models drawn on that floor; replaced as a whole on each successful
     * load and empty until then.
     */
    private Map<String, List<DorlaTecElementModel>> mapElementsModelMap = new HashMap<>();
    /**
     * Id of the first remaining expected strip from the last load, or null when none remain.
     */
    private String nextStripId;

    /**
     * Ratio of decoded to stated image size, kept at 1 unless the last decode came out smaller
     * than stated.
     */
    private float imageLimitScaleFactorX = 1;
    private float imageLimitScaleFactorY = 1;


    /**
     * Does nothing when there is no current tour or it has no course, so the floor list stays
     * unset in that case.
     */
    public void initialize() {
        RoundBSE currentTour = TourManager.getCurrentTour();
        CourseBSE course = currentTour != null ? currentTour.getCourse() : null;
        if (course != null) {
            courseNameLiveData.setValue(course.getName());
            loadStrips(true);
        }
    }

    /**
     * When initialize is true the callback picks a starting floor and clears the selection;
     * otherwise it republishes the current floor's strips and re-resolves the selected strip
     * against the freshly built models.
     */
    private void loadStrips(final boolean initialize) {
        try {
            loadingLiveData.setValue(true);
            // A new single-thread executor per load; shutdown in the finally block stops new
            // submissions but lets the already queued fetch run to completion.
            exeggutor = Executors.newSingleThreadExecutor();
            TaskRunner taskRunner = new TaskRunner();
            taskRunner.execute(exeggutor, new FetchLoadFloorMapsData(selectedTagPointLiveData, selectedFloorMapLiveData, initialize),
                    new Callback<MapData>() {
                        @Override
                        public void onResult(MapData result) {
                            // Replacing the field here, not on the worker, means lookups only ever
                            // see a fully built map.
                            mapElementsModelMap = result.mapElementsModelMap;
                            nextStripId = result.nextStripId;
                            floorMapsLiveData.postValue(result.floorMapItems);
                            if (initialize) {
                                // The fetch returns an empty string when it finds no start floor,
                                // so that case falls back to any key of the model map; HashMap
                                // iteration order decides which one.
                                String initFloorId = !Tools.Strings.isEmpty(result.initFloorId) ?
                                        result.initFloorId : (result.mapElementsModelMap.isEmpty() ? null : result.mapElementsModelMap.keySet().iterator().next());
                                if (initFloorId != null) {
                                    selectedFloorMapLiveData.postValue(DOMServices.DorlaTec.getMap(initFloorId));
                                }
                                if (result.mapElementsModelMap.size() > 0) {
                                    // Clears any earlier selection whenever at least one floor
                                    // exists, so a fresh screen starts with no strip highlighted.
                                    selectedTagPointLiveData.postValue(null);
                                }
                            } else {
                                // Republishes the list for the floor last set through
                                // setCurrentFloorMapId; if that floor is missing from the new map,
                                // null is posted.
                                stripsLiveData.postValue(mapElementsModelMap.get(currentFloorMapId));
                                if (selectedTagPointLiveData.getValue() != null && selectedFloorMapLiveData.getValue() != null) {
                                    // The models were rebuilt, so the old selected object is
                                    // stale; looking it up by id swaps in the new instance, or
                                    // null if that strip is no longer on the floor.
                                    DorlaTecElementModel selectedTag = getMapElementFromId(selectedFloorMapLiveData.getValue().getId(), selectedTagPointLiveData.getValue().getId());
                                    selectedTagPointLiveData.postValue(selectedTag);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Posts an empty list so observers stop waiting, then shows the
                            // translated loading error.
                            floorMapsLiveData.postValue(new ArrayList<FloorMapItem>(0));
                            errorMessageLiveData.setValue(TranslationManager.getString(com.nortedor.mpost.R.string.mpost_loading_error));
                        }

                        @Override
                        public void onFinish() {
                            loadingLiveData.setValue(false);
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * Drops the tour's cached checked strips before reloading so newly scanned strips appear; does
     * nothing without a current tour.
     */
    public void refreshStrips() {
        RoundBSE currentTour = TourManager.getCurrentTour();
        if (currentTour != null) {
            currentTour.invalidateStripCheckedsCache();
            loadStrips(false);
        }
    }

    public Bitmap getFloorMapBitmap(Context context, MapDAE activeFloorMap) {
        // If decoding returns null the scale factors keep their values from the previous image.
        Bitmap bitMap = Tools.Bitmaps.decodeFile(FileManager.getSiteFile(context, activeFloorMap.getImageUrl()), IMAGE_DECODE_WIDTH_MAX, IMAGE_DECODE_HEIGHT_MAX);
        if (bitMap != null) {
            int imageHeight = bitMap.getHeight();
            int imageWidth = bitMap.getWidth();
            int specifiedHeight = activeFloorMap.getHeight();
            int specifiedWidth = activeFloorMap.getWidth();

            // The factors change only when the decoded image is smaller than the map's stated size
            // in either dimension. Otherwise they go back to 1. For
            // example, a stated size of 2048x1536 decoded to 1024x768 gives 0.5 for both.
            if (imageHeight < specifiedHeight || imageWidth < specifiedWidth) {
                imageLimitScaleFactorY = (float) imageHeight / (float) specifiedHeight;
                imageLimitScaleFactorX = (float) imageWidth / (float) specifiedWidth;
            } else {
                imageLimitScaleFactorY = 1;
                imageLimitScaleFactorX = 1;
            }
        }
        return bitMap;
    }

    /**
     * Called from the UI to deselect; setValue means it must run on the main thread.
     */
    public void clearActiveStripPoint() {
        selectedTagPointLiveData.setValue(null);
    }

    /**
     * Returns the first model with the given id on that map, or null when none matches; the map id
     * must be a key of the model map.
     */
    private DorlaTecElementModel getMapElementFromId(String mapId, String tagPointId) {
        DorlaTecElementModel selectedTag = null;
        for (DorlaTecElementModel model : mapElementsModelMap.get(mapId)) {
            if (model.getId().equals(tagPointId)) {
                selectedTag = model;
                break;
            }
        }
        return selectedTag;
    }

    public String getCurrentFloorMapId() {
        return currentFloorMapId;
    }

    /**
     * An id with no entry in the model map still becomes current but leaves the published strip
     * list unchanged.
     */
    public void setCurrentFloorMapId(String currentFloorMapId) {
        this.currentFloorMapId = currentFloorMapId;
        List<DorlaTecElementModel> tagPoints = mapElementsModelMap.get(currentFloorMapId);
        if (tagPoints != null) {
            stripsLiveData.setValue(tagPoints);
        }
    }

    public LiveData<List<DorlaTecElementModel>> getStripsLiveData() {
        return stripsLiveData;
    }

    public LiveData<List<FloorMapItem>> getFloorMapsLiveData() {
        return floorMapsLiveData;
    }

    public LiveData<DorlaTecElementModel> getSelectedStripLiveData() {
        return selectedTagPointLiveData;
    }

    public LiveData<MapDAE> getSelectedFloorMapLiveData() {
        return selectedFloorMapLiveData;
    }

    public LiveData<String> getCourseNameLiveData() {
        return courseNameLiveData;
    }

    public String getNextStripId() {
        return nextStripId;
    }

    public float getImageLimitScaleFactorX() {
        return imageLimitScaleFactorX;
    }

    public float getImageLimitScaleFactorY() {
        return imageLimitScaleFactorY;
    }

    /**
     * Result of one background load, handed from the fetch to the callback; nextFloorIds holds
     * every floor that shows the next strip.
     */
    private static class MapData {
        private List<FloorMapItem> floorMapItems;
        private Map<String, List<DorlaTecElementModel>> mapElementsModelMap;
        private String nextStripId;
        private String initFloorId;
        private List<String> nextFloorIds;
    }

    /**
     * Runs on the executor; it holds only the two LiveData objects its click listeners post to,
     * not the view model, and does all data access off the main thread.
     */
    private static class FetchLoadFloorMapsData implements Callable<MapData> {

        private final MutableLiveData<DorlaTecElementModel> selectedTagPointLiveData;
        private final MutableLiveData<MapDAE> selectedFloorMapLiveData;
        private final boolean initialize;

        FetchLoadFloorMapsData(MutableLiveData<DorlaTecElementModel> selectedTagPointLiveData,
                               MutableLiveData<MapDAE> selectedFloorMapLiveData,
                               boolean initialize) {
            this.selectedTagPointLiveData = selectedTagPointLiveData;
            this.selectedFloorMapLiveData = selectedFloorMapLiveData;
            this.initialize = initialize;
        }

        @Override
        public MapData call() {
            return getInitialMapState();
        }

        private MapData getInitialMapState() {
            MapData data = new MapData();
            data.mapElementsModelMap = new HashMap<>();
            data.nextFloorIds = new ArrayList<>();

            // Both maps are keyed by strip id so each map element can be matched in constant time
            // by its object id.
            Map<String, StripDAE> remainingExpectedStripsFilteredByParentStripId = new HashMap<>();
            Map<String, StripCheckedBSE> checkedStripsFilteredByParentStripId = new HashMap<>();

            List<MapDAE> floorMaps = new ArrayList<>();
            RoundBSE tour = TourManager.getCurrentTour();
            CourseBSE course = tour != null ? tour.getCourse() : null;

            if (tour != null) {
                List<StripDAE> remainingExpectedStrips = TourManager.getRemainingExpectedStrips();

                List<StripCheckedBSE> checkedStrips = tour.getStripCheckeds();
                for(StripCheckedBSE checkedStrip : checkedStrips) {
                    // If two checked entries share a strip id, the later one in the list wins.
                    checkedStripsFilteredByParentStripId.put(checkedStrip.getInnerObject().getStripID(), checkedStrip);
                }

                // nextStripId is set whenever the remaining map is non-empty, which addMapElements
                // relies on before comparing against it.
                if(!remainingExpectedStrips.isEmpty()) {
                    data.nextStripId = remainingExpectedStrips.get(0).getId();
                    for (StripDAE strip : remainingExpectedStrips) {
                        remainingExpectedStripsFilteredByParentStripId.put(strip.getId(), strip);
                    }
                }

                if (course != null) {
                    floorMaps = DOMServices.DorlaTec.getMapsFromCourseId(course.getStringID());
                    if (!floorMaps.isEmpty()) {
                        for(MapDAE map : floorMaps) {
                            // Seeds an empty list per floor so floors without elements still
                            // appear, and so addMapElements can append by map id.
                            data.mapElementsModelMap.put(map.getId(), new ArrayList<DorlaTecElementModel>());
                        }
                    }

                    List<MapElementDAE> mapElements = DOMServices.MapElement.getMapElementsFromCourseId(course.getStringID());
                    addMapElements(data, mapElements, checkedStripsFilteredByParentStripId, remainingExpectedStripsFilteredByParentStripId);

                    if (initialize) {
                        // Only the first load picks a start floor; refreshes keep the floor the
                        // user is on.
                        data.initFloorId = getInitialFloorId(data.nextFloorIds, checkedStrips, mapElements);
                    }
                }
            }
            // Runs even without a tour, yielding an empty list from the empty floor map list.
            data.floorMapItems = getMapItems(floorMaps, data.mapElementsModelMap, data.nextFloorIds);
            return data;
        }

        /**
         * Prefers the first floor holding the next strip; failing that, the floor of the last
         * checked strip's element; failing that, an empty string. For example, with no next floor
         * and checked strips A then B, it returns the map id of B's element.
         */
        private static String getInitialFloorId(List<String> nextFloorIds,
                                                List<StripCheckedBSE> checkedStrips,
                                                List<MapElementDAE> mapElements) {
            String floorId = null;
            if (nextFloorIds != null && !nextFloorIds.isEmpty()) {
                floorId = nextFloorIds.get(0);
            } else if (!checkedStrips.isEmpty()) {
                StripDAE lastCheckedStrip = checkedStrips.get(checkedStrips.size() - 1).getStrip();
                if (lastCheckedStrip != null) {
                    MapElementDAE fromElement = null;
                    // No break, so if several elements point at the strip, the last one in the
                    // list decides the floor.
                    for (MapElementDAE elem : mapElements) {
                        if (lastCheckedStrip.getId().equals(elem.getObjectID())) {
                            fromElement = elem;
                        }
                    }
                    if (fromElement != null) {
                        floorId = fromElement.getMapID();
                    }
                }
            }

            if (Tools.Strings.isEmpty(floorId)) {
                floorId = "";
            }
            return floorId;
        }

        /**
         * An element matching both a remaining and a checked strip yields two models on its floor;
         * an element matching neither is skipped.
         */
        private void addMapElements(MapData data, List<MapElementDAE> mapElements,
                                    Map<String, StripCheckedBSE> checkedStripsFilteredByParentStripId,
                                    Map<String, StripDAE> remainingExpectedStripsFilteredByParentStripId) {
            for (MapElementDAE mapElement : mapElements) {
                StripDAE strip;
                if (remainingExpectedStripsFilteredByParentStripId.containsKey(mapElement.getObjectID())) {
                    strip = remainingExpectedStripsFilteredByParentStripId.get(mapElement.getObjectID());
                    DorlaTecElementModel tagPoint = getMapElementModel(mapElement, strip, null);
                    // Assumes the element's map id was seeded from the course's floor maps; the
                    // floor is marked as a next floor when this strip is the next expected one.
                    data.mapElementsModelMap.get(mapElement.getMapID()).add(tagPoint);
                    if(data.nextStripId.equals(strip.getId())) {
                        data.nextFloorIds.add(mapElement.getMapID());
                    }
                }
                if (checkedStripsFilteredByParentStripId.containsKey(mapElement.getObjectID())) {
                    StripCheckedBSE checkedStrip = checkedStripsFilteredByParentStripId.get(mapElement.getObjectID());
                    DorlaTecElementModel tagPoint = getMapElementModel(mapElement, checkedStrip.getStrip(), checkedStrip);
                    data.mapElementsModelMap.get(mapElement.getMapID()).add(tagPoint);
                }
            }
        }

        /**
         * Uses only the first coordinate of the element and places the model at (0, 0) when it has
         * none; checkedStrip is null for strips not yet checked.
         */
        private DorlaTecElementModel getMapElementModel(MapElementDAE mapElement,
                                                       StripDAE strip,
                                                       StripCheckedBSE checkedStrip) {
            DorlaTecElementModel tagPoint;
            List<MapElementCoordinateBSE> coordinates = mapElement.getCoordinates();
            MapElementCoordinateBSE coordinate = null;
            if (coordinates.size() > 0) {
                coordinate = coordinates.get(0);
            }
            final DorlaTecElementModel model = new DorlaTecElementModel(strip,
                    checkedStrip,
                    strip.getId(),
                    coordinate != null ? coordinate.X : 0,
                    coordinate != null ? coordinate.Y : 0);
            // Clicking a marker posts it as the selected strip; postValue is used because the
            // model is built off the main thread.
            model.setOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) { selectedTagPointLiveData.postValue(model); }
            });
            tagPoint = model;
            return tagPoint;
        }

        /**
         * Builds one item per floor map with its unscanned count and a flag for holding the next
         * strip; a click posts that map as the selected floor. The list is then sorted by
         * FloorMapItem's own ordering, not by load order.
         */
        private List<FloorMapItem> getMapItems(List<MapDAE> maps, Map<String, List<DorlaTecElementModel>> tagPoints, List<String> nextFloorIds) {
            List<FloorMapItem> items = new ArrayList<>(tagPoints.keySet().size());
            for(final MapDAE map : maps) {
                int unscannedCount = 0;
                List<DorlaTecElementModel> mapElements = tagPoints.get(map.getId());
                if (mapElements != null) {
                    unscannedCount = getUnscannedTagsCount(mapElements);
                }
                FloorMapItem item = new FloorMapItem(map, unscannedCount, nextFloorIds.contains(map.getId()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { selectedFloorMapLiveData.postValue(map); }
                });
                items.add(item);
            }
            Collections.sort(items);
            return items;
        }

        /**
         * Counts models without a scan date; for example, three markers of which one was scanned
         * gives 2.
         */
        private static int getUnscannedTagsCount(List<DorlaTecElementModel> tagPoints) {
            int count = 0;
            for(DorlaTecElementModel point : tagPoints) {
                if (point.getDateScanned() == null) {
                    count++;
                }
            }
            return count;
        }
    }

}
