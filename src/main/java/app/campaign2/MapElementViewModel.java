/*
 * Loads a map image with element markers for a map screen. BitmapLoader picks one of three modes,
 * tested in order. A non-empty occurrenceId shows every element inspected in that occurrence on
 * mapId, filtered by filterState, with counts written into it. Otherwise a non-empty elementId
 * shows that element's own map with one marker. Otherwise mapId is shown, with a marker at pointX,
 * pointY when both are non-negative. Each mode returns an ImagePreview whose scale factors fit the
 * declared map size onto the loaded bitmap.
 */
package app.campaign2;

import androidx.lifecycle.MutableLiveData;

import app.sync.TranslationManager;

import app.model4.CampaignCategory;
import app.model4.CampaignElement;
import app.model4.CampaignMap;

import app.util.StringUtils;

import app.ids.StringIds;
import app.items.ImagePreview;
import app.markup.Marker;
import app.campaign.ui.FilterItem;
import app.sync.AppBootstrap;
import app.sync.CampaignData;
import app.db.DatabaseManager;
import app.listeners.AsyncViewModel;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class MapElementViewModel extends AsyncViewModel {
    public final MutableLiveData<ImagePreview> bitmapData;

    public String elementId;

    public final MutableLiveData<String> errorData;

    public final MutableLiveData<List<Marker>> elementsData;

    public String mapId;

    public String occurrenceId;

    public ExecutorService executor2;

    /**
     * Filter held by the view model; BitmapLoader has its own filterState field, which the caller
     * sets.
     */
    public final FilterItem filterState;

    public String zoneId;

    public MapElementViewModel() {
        this.bitmapData = new MutableLiveData<>();
        this.errorData = new MutableLiveData<>();
        this.elementsData = new MutableLiveData<>();

        this.filterState = new FilterItem(TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_all),
                                          TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_inspected),
                                          TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_uninspected),
                                          TranslationManager.getTranslation(StringIds.mpost_campaign_details_filter_anomalies),
                                          true);
    }

    /**
     * Inputs are public fields that the caller fills before call(). Nothing sets them at
     * construction, so pointX and pointY start at 0 and the strings at null.
     */
    public static final class BitmapLoader implements Callable {
        public String occurrenceId;
        public String mapId;
        public String elementId;

        /**
         * Receives an element's recordId, through ElementNameUpdater, when a marker from the
         * occurrence mode is tapped.
         */
        public MutableLiveData<String> bitmapData;
        public FilterItem filterState;

        public String zoneId;
        public float pointX;
        public float pointY;

        @Override
        public final Object call() {
            String occurrenceId = this.occurrenceId;
            String mapId;
            ArrayList items;
            if (!StringUtils.isEmpty(occurrenceId)) {
                // Map of an occurrence: one marker per element that passes the filter
                mapId = this.mapId;
                CampaignMap map = CampaignData.loadMap(mapId);
                Bitmap bitmap = CampaignData.loadPhotoBitmap(map.imageUrl);
                float scaleX = 1.0f;
                float scaleY = 1.0f;
                if (bitmap != null) {
                    // Scales only when the bitmap is smaller than the map's declared size in
                    // either direction. For example, a 2000 by 1000 map loaded as 1000 by 500
                    // gives 0.5 and 0.5, while a larger bitmap keeps 1. A null bitmap also keeps
                    // 1.
                    boolean resize = bitmap.getHeight() < map.height || bitmap.getWidth() < map.width;
                    if (resize) {
                        scaleY = (float)bitmap.getHeight() / (float)map.height;
                        scaleX = (float)bitmap.getWidth() / (float)map.width;
                    }
                }
                ImagePreview preview = new ImagePreview(bitmap, map.width, map.height, scaleX, scaleY);

                Context context = AppBootstrap.appContext;
                String[] args = new String[]{occurrenceId, mapId};
                // Elements on this map that have an inspection for the occurrence.
                String query = "SELECT ce.* FROM CampaignElement ce\n"
                        + "INNER JOIN CampaignElementInspection cei ON cei.FK_CampaignElement=ce.Id\n"
                        + "WHERE cei.FK_CampaignOccurrence=? AND ce.FK_CampaignMap=?";

                items = DatabaseManager.queryListRaw(context, CampaignElement.class, query, args);
                Iterator it = items.iterator();
                int total = 0;
                int inspected = 0;
                int uninspected = 0;
                int redCount = 0;
                ArrayList markers = new ArrayList();
                FilterItem filter;
                // The loop exits only through this break, which also picks the filter that
                // receives the counts.
                while (true) {
                    if (!it.hasNext()) {
                        filter = this.filterState;
                        break;
                    }
                    CampaignElement element = (CampaignElement)it.next();
                    CampaignCategory category = CampaignData.loadCategory(element.campaignCategoryId);
                    // Percent position times map size; for example, 10 percent of a 500-high map
                    // is 50.
                    float offsetX = (float)(map.width * element.mapLocationLeftPercent) / 100.0f;
                    float offsetY = (float)(map.height * element.mapLocationTopPercent) / 100.0f;
                    String status = CampaignData.getInspectionStatus(element.recordId, category, occurrenceId);
                    int anomalies = CampaignData.countOpenAnomalies(element.recordId);
                    // An inspected element shows under green or all, and an uninspected one under
                    // yellow or all; other statuses are counted only in total.
                    boolean visible2 = false;
                    if (status.equals("inspected")) {
                        inspected++;
                        if (this.filterState.greenSelected || this.filterState.allSelected) {
                            visible2 = true;
                        }
                    } else if (status.equals("uninspected")) {
                        uninspected++;
                        if (this.filterState.yellowSelected || this.filterState.allSelected) {
                            visible2 = true;
                        }
                    }
                    if (anomalies > 0) {
                        redCount++;
                        // Open anomalies make an element visible when red is selected, even if its
                        // status hides it.
                        visible2 = visible2 || this.filterState.redSelected;
                    }
                    total++;
                    if (visible2) {
                        Bitmap bitmap2 = CampaignData.loadThumbnailBitmap(CampaignData.loadIcon(category.campaignIconId).pictureUrl);

                        // Status and anomaly count are fetched again for the marker rather than
                        // reused from the values above.
                        Marker marker = new Marker(CampaignData.getInspectionStatus(element.recordId, category, occurrenceId),
                                                   CampaignData.countOpenAnomalies(element.recordId),
                                                   bitmap2,
                                                   offsetX,
                                                   offsetY,
                                                   new ElementNameUpdater(bitmapData, element));
                        markers.add(marker);
                    }
                }
                // The counts cover every queried element, shown or not, and go into the loader's
                // own filterState object.
                filter.setCounts(total, inspected, uninspected, redCount);
                filter.visible = true;
                preview.markers = markers;

                return preview;
            } else {
                // mapId holds the element id here.
                mapId = this.elementId;
                if (!StringUtils.isEmpty(mapId)) {
                    // Single element: its map with one marker at the element's position
                    CampaignElement element = CampaignData.loadElement(mapId);
                    // The element's own map is used, so the mapId field plays no part in this
                    // mode.
                    String elementMapId = element.campaignMapId;
                    CampaignMap map = CampaignData.loadMap(elementMapId);
                    Bitmap bitmap = CampaignData.loadPhotoBitmap(map.imageUrl);
                    float scaleX = 1.0f;
                    float scaleY = 1.0f;
                    if (bitmap != null) {
                        boolean resize = bitmap.getHeight() < map.height || bitmap.getWidth() < map.width;
                        if (resize) {
                            scaleY = (float)bitmap.getHeight() / map.height;
                            scaleX = (float)bitmap.getWidth() / map.width;
                        }
                    }
                    ImagePreview preview = new ImagePreview(bitmap, map.width, map.height, scaleX, scaleY);
                    CampaignCategory category = CampaignData.loadCategory(element.campaignCategoryId);
                    // Position in map units; for example, 30 percent of a 1000-wide map gives 300.
                    double left = element.mapLocationLeftPercent * (double) map.width;
                    left = (float)left / 100.0f;
                    double top = element.mapLocationTopPercent * (double) map.height;
                    top = (float)top / 100.0f;
                    Bitmap bitmap2 = CampaignData.loadThumbnailBitmap(CampaignData.loadIcon(category.campaignIconId).pictureUrl);
                    Marker marker = new Marker("none", 0, bitmap2, (float)left, (float)top, null);
                    preview.setMarker(marker);
                    return preview;
                } else {
                    // Plain map, with a marker only when a point has been given
                    mapId = this.mapId;
                    CampaignMap map = CampaignData.loadMap(mapId);
                    Bitmap bitmap = CampaignData.loadPhotoBitmap(map.imageUrl);
                    float scaleX = 1.0f;
                    float scaleY = 1.0f;
                    if (bitmap != null) {
                        boolean resize = bitmap.getHeight() < map.height || bitmap.getWidth() < map.width;
                        if (resize) {
                            scaleY = (float)bitmap.getHeight() / (float)map.height;
                            scaleX = (float)bitmap.getWidth() / (float)map.width;
                        }
                    }
                    ImagePreview preview = new ImagePreview(bitmap, map.width, map.height, scaleX, scaleY);
                    float xPos = this.pointX;
                    // yPos starts at 0 only to act as the bound in the first check, so the test
                    // means pointX >= 0; for example, pointX = -1 gives a preview with no marker.
                    float yPos = 0f;
                    if (xPos >= yPos) {
                        // Point fields default to 0 when unset, and 0 passes both checks.
                        yPos = this.pointY;
                        if (yPos >= 0f) {
                            // zoneId is used as the category id that picks the marker icon.
                            CampaignCategory category = CampaignData.loadCategory(zoneId);
                            Bitmap bitmap2 = CampaignData.loadThumbnailBitmap(CampaignData.loadIcon(category.campaignIconId).pictureUrl);
                            Marker marker = new Marker("none", 0, bitmap2, xPos, yPos, null);
                            preview.setMarker(marker);
                            return preview;
                        }
                    }
                    return preview;
                }
            }
        }
    }
}
