/*
 * Holds the live data for one campaign element's detail screen and the background jobs that fill
 * it. CampaignDetailLoader collects the element, its category, map name, instruction, attributes
 * and the campaigns that inspected it into one CampaignDetail. LoadCampaignDetailCallback then
 * publishes that detail to details and passes its map id, icon id and position percents to
 * MapImageLoader, whose ImagePreview ends up in imageResult. Both loaders do blocking database and
 * image work inside call().
 */
package app.campaign2;

import app.items.ImagePreview;
import app.listeners.AsyncViewModel;
import app.markup.Marker;
import app.model2.InstructionEntity;
import app.model2.SectionEntry;
import app.model4.CampaignCategory;
import app.model4.CampaignElement;
import app.model4.CampaignHierarchyNode;
import app.model4.CampaignIcon;
import app.model4.CampaignMap;
import app.model4.Campaign;
import app.model4.InstructionRecord;
import app.bus.MPostHelper;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.CampaignData;
import app.sync.EventQueries;
import app.sync.SyncedEntity;
import app.util.Pair;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

public final class CampaignDetailViewModel extends AsyncViewModel {
    public String inputId;
    public String inputName;
    public final MutableLiveData<CampaignDetail> details = new MutableLiveData();
    public final MutableLiveData<String> errorMessage = new MutableLiveData();
    /**
     * Single-thread executor that LoadCampaignDetailCallback creates anew for each map image load
     * and shuts down right after submitting the loader.
     */
    public ExecutorService executor3;
    /**
     * Filled by CampaignDetailCallback with the map photo and its single marker.
     */
    public final MutableLiveData<ImagePreview> imageResult = new MutableLiveData();

    public static final class CampaignDetail {
        public int count;
        public String name;
        public String description;
        public String code;
        public String label;
        public String uniqueId;
        public String shortName;
        public String summary;
        public double latitude;
        public double longitude;
        public String text;
        public String campaignId;
        public String note;
        public Pair<String, String> typeMap;
        public Pair<String, String> attachment;
        public List<String> attributes;
        public String categoryName;
        public List<Pair<String, Runnable>> occurrences;
        public boolean enabled;

        // Not meant to be called; instances are made with the int constructor.
        public CampaignDetail() {
            throw null;
        }

        /**
         * The int argument is ignored, and every field keeps its Java default (null, 0 or false)
         * until the loader assigns it.
         */
        public CampaignDetail(int i) {}
    }

    public static final class CampaignDetailLoader implements Callable {
        public final String categoryId;
        public final String elementId;
        /**
         * Live data that each PlannedStartLoader created for this element writes its result into.
         */
        public final MutableLiveData<String> plannedStart;

        public CampaignDetailLoader(String elementId, String categoryId, MutableLiveData<String> plannedStart) {
            this.elementId = elementId;
            this.categoryId = categoryId;
            this.plannedStart = plannedStart;
        }

        @Override
        public final Object call() {
            String instructionId = "";
            String elementId = this.elementId;
            // Every later lookup starts from the element row: its category, map id, comments,
            // position and photo URL all come from it.
            CampaignElement element = CampaignData.loadElement(elementId);
            String categoryId = element.campaignCategoryId;
            CampaignCategory category = CampaignData.loadCategory(categoryId);
            Long persistentId = category.eventPersistentId;
            // section may be null, and then attachment below stays null.
            SectionEntry section = EventQueries.findEventByPersistentId(persistentId);
            String elementName = element.name;
            String mapName = "";
            // Any failure here, including finding no hierarchy node for the map, leaves mapName
            // empty and does not fail the whole load.
            try {
                String mapId = element.campaignMapId;
                CampaignHierarchyNode node = DatabaseManager.queryOne(AppBootstrap.appContext, CampaignHierarchyNode.class, "FK_CampaignMap=?", mapId, null);
                mapName = node.name;
            } catch (Exception e) {
            }
            String categoryInstructionId = category.instructionId;
            // When the category has no instruction, an empty id is used to build the InstructionEntity.
            if (categoryInstructionId != null) {
                instructionId = categoryInstructionId;
            }
            SyncedEntity instruction = (InstructionEntity) MPostHelper.instantiateWithString(InstructionEntity.class, instructionId);
            // Inspection status computed from the element id, its category and the categoryId
            // given to this loader.
            String eventId = CampaignData.getInspectionStatus(elementId, category, this.categoryId);
            String description = element.comment;
            String note = element.locationComment;
            double latitude = element.mapLocationLeftPercent;
            double longitude = element.mapLocationTopPercent;
            String text = category.campaignIconId;
            String campaignId = element.campaignMapId;
            // The instruction's title becomes the second half of typeMap, paired with the
            // instruction id, which may be empty.
            InstructionRecord record = (InstructionRecord) instruction.entity;
            String instructionTitle = record.title;
            Pair<String, String> typeMap = new Pair<String, String>(instructionId, instructionTitle);
            Pair<String, String> attachment = null;
            if (section != null) {
                attachment = new Pair<String, String>(section.getRecordKey(), section.getCode());
            }
            String[] categoryIds = new String[]{categoryId};
            Context context = AppBootstrap.appContext;
            // Attribute names linked to the element come first, followed by those linked to its
            // category; addAll keeps any duplicates.
            ArrayList<String> list = DatabaseManager.queryStrings(context,
                    "SELECT ca.Name FROM CampaignAttribute ca\nINNER JOIN CampaignElementToCampaignAttribute cetca ON cetca.FK_CampaignAttribute = ca.Id\nWHERE cetca.FK_CampaignElement=?\n ",
                    new String[]{elementId});
            list.addAll(DatabaseManager.queryStrings(context,
                    "SELECT ca.Name FROM CampaignAttribute ca\nINNER JOIN CampaignCategoryToCampaignAttribute cctca ON cctca.FK_CampaignAttribute = ca.Id\nWHERE cctca.FK_CampaignCategory=?\n ",
                    categoryIds));
            Context context2 = AppBootstrap.appContext;
            String[] elementIds = new String[]{elementId};
            // Campaigns that have at least one occurrence with an inspection of this element, each
            // listed once because of DISTINCT.
            ArrayList<Campaign> campaigns = DatabaseManager.queryListRaw(context2, Campaign.class,
                    "SELECT DISTINCT c.*\nFROM Campaign c\nINNER JOIN CampaignOccurrence co ON co.FK_Campaign = c.Id\nINNER JOIN CampaignElementInspection cei ON co.Id = cei.FK_CampaignOccurrence\nWHERE cei.FK_CampaignElement=?",
                    elementIds);
            ArrayList<Pair<String, Runnable>> occurrenceItems = new ArrayList<Pair<String, Runnable>>();
            for (Campaign campaign : campaigns) {
                String occurrenceName = campaign.name;
                // The runnable is only created here and not run; whoever runs it gets its result
                // in plannedStart.
                PlannedStartLoader loader = new PlannedStartLoader(this, campaign);
                occurrenceItems.add(new Pair<String, Runnable>(occurrenceName, loader));
            }
            String categoryName = category.name;
            // Number of open anomalies for the element, exposed as detail.count.
            int count = CampaignData.countOpenAnomalies(elementId);
            boolean enabled = element.elementActive;
            String photoUrl = element.photoUrl;
            // Field mapping: name gets the inspection status, description the element name, code
            // the map name, shortName the comment, summary the location comment, latitude and
            // longitude the left and top percents, text the category icon id, campaignId the map
            // id and note the photo URL.
            CampaignDetail detail = new CampaignDetail(0);
            detail.name = eventId;
            detail.description = elementName;
            detail.code = mapName;
            detail.label = "TODO: INPUT";
            detail.uniqueId = "TODO: UNIQUE ID";
            detail.shortName = description;
            detail.summary = note;
            detail.latitude = latitude;
            detail.longitude = longitude;
            detail.text = text;
            detail.campaignId = campaignId;
            detail.note = photoUrl;
            detail.typeMap = typeMap;
            detail.attachment = attachment;
            detail.attributes = list;
            detail.categoryName = categoryName;
            detail.count = count;
            detail.occurrences = occurrenceItems;
            detail.enabled = enabled;
            return detail;
        }
    }

    /**
     * Builds the map preview: it loads the category icon and the map, converts the element's
     * percent position into map units and places one marker there on top of the map photo.
     */
    public static final class MapImageLoader implements Callable {
        /**
         * Treated as a percent of the map width; LoadCampaignDetailCallback sets it from
         * CampaignDetail.latitude, the left percent.
         */
        public double xRatio;
        public double yRatio;
        /**
         * Passed to CampaignData.loadMap; LoadCampaignDetailCallback fills it with the element's
         * map id.
         */
        public String elementId;
        /**
         * Passed to CampaignData.loadIcon; LoadCampaignDetailCallback fills it with the category
         * icon id.
         */
        public String mapId;

        @Override
        public final Object call() {
            CampaignIcon icon = CampaignData.loadIcon(mapId);
            CampaignMap map = CampaignData.loadMap(elementId);
            // Converts a percent to map units: for a map 2000 wide and an xRatio of 25 this gives
            // 2000 × 25 / 100 = 500, and height is computed the same way from yRatio.
            float width = (float) (map.width * xRatio) / 100.0F;
            float height = (float) (map.height * yRatio) / 100.0F;
            // The marker uses the icon's thumbnail, while the background is the full map photo.
            Bitmap markerBitmap = CampaignData.loadThumbnailBitmap(icon.pictureUrl);
            Marker marker = new Marker(markerBitmap, width, height);
            Bitmap imageBitmap = CampaignData.loadPhotoBitmap(map.imageUrl);
            ImagePreview preview = new ImagePreview(0);
            preview.image = imageBitmap;
            // Capacity 1 because the preview carries exactly this one marker.
            ArrayList<Marker> markers = new ArrayList<>(1);
            preview.markers = markers;
            markers.add(marker);
            return preview;
        }
    }
}
