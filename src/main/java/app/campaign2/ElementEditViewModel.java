/*
 * Builds the rows of an element edit form from an ElementEditData value and publishes them in
 * itemsLive. load runs ElementEditItemsCallable on a new single-thread executor. The callable
 * reads the current modeLive value, looks up the category, attribute names, map hierarchy and map
 * image in the database, and returns the rows in display order. Each interactive row is given the
 * list index it will take, so later rows shift with the number of hierarchy levels and with
 * whether a map preview is present. modeLive must hold data before load runs, because the callable
 * reads its fields without a null check.
 */
package app.campaign2;

import app.sync.TranslationManager;

import app.model2.CachedBitmap;

import app.model4.CampaignAttribute;
import app.model4.CampaignCategory;
import app.model4.CampaignHierarchyLevel;
import app.model4.CampaignHierarchyNode;
import app.model4.CampaignMap;

import app.util.StringUtils;

import app.ids.StringIds;

import app.db.CursorAccessors;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.sync.CampaignData;
import app.listeners.AsyncViewModel;
import app.listeners.PositionRunnable;
import executor.MainThreadExecutor;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import app.items.EditableItem;
import app.items.ImageCard;
import app.items.ImagePreview;
import app.items.MultiTextRow;
import app.items.ToggleRow;
import app.items.DescriptionItem;

import app.markup.Marker;
import app.audio.ChannelCallback;

import androidx.lifecycle.MutableLiveData;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public final class ElementEditViewModel extends AsyncViewModel {
    public String elementId;
    /**
     * Replaced with the finished row list each time a load completes.
     */
    public final MutableLiveData<List<ListItem>> itemsLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loadingLive = new MutableLiveData<>();
    public final MutableLiveData<String> nameLive = new MutableLiveData<>();
    public final MutableLiveData<String> commentLive = new MutableLiveData<>();
    public final MutableLiveData<List<String>> attributeIdsLive = new MutableLiveData<>();
    public final MutableLiveData<Integer> sizeLive = new MutableLiveData<>();
    /**
     * Holds the element being edited; this is the only value the row builder reads.
     */
    public final MutableLiveData<ElementEditData> modeLive = new MutableLiveData<>();
    public final MutableLiveData<Float[]> scaleLive = new MutableLiveData<>();
    public final MutableLiveData<String> locationLive = new MutableLiveData<>();

    /**
     * Editable state of one element. mapData holds the id of the selected hierarchy node, and the
     * two percentages place the marker on that node's map.
     */
    public static final class ElementEditData {
        public List<String> attributeIds = new ArrayList<>();
        public ArrayList<String> extraAttributeIds = new ArrayList<>();
        public String categoryId;
        public String name;
        public String comment;
        public String mapData;
        public String photoUrl;
        public String qrCode;
        public String locationComment;
        /**
         * -1 means no marker position yet; any negative coordinate keeps the marker off the
         * preview.
         */
        public float widthPercent = -1.0f;
        public float heightPercent = -1.0f;
        /**
         * Photo held as a CachedBitmap using JPEG compression at quality 90.
         */
        public CachedBitmap photo = new CachedBitmap(Bitmap.CompressFormat.JPEG, 90);
    }

    public static final class ElementEditItemsCallable implements Callable {
        public final MutableLiveData<ElementEditData> elementLive;
        public final MutableLiveData<String> nameLive;
        public final MutableLiveData<List<String>> attributeIdsLive;
        public final MutableLiveData<String> commentLive;
        public final MutableLiveData<Integer> sizeLive;
        public final MutableLiveData<Float[]> scaleLive;
        public final MutableLiveData<String> locationLive;

        public ElementEditItemsCallable(MutableLiveData<ElementEditData> elementLive, MutableLiveData<String> nameLive, MutableLiveData<String> commentLive, MutableLiveData<Integer> sizeLive, MutableLiveData<List<String>> attributeIdsLive, MutableLiveData<Float[]> scaleLive, MutableLiveData<String> locationLive) {
            this.nameLive = nameLive;
            this.elementLive = elementLive;
            this.attributeIdsLive = attributeIdsLive;
            this.commentLive = commentLive;
            this.sizeLive = sizeLive;
            this.scaleLive = scaleLive;
            this.locationLive = locationLive;
        }

        @Override
        public final Object call() {
            ArrayList items = new ArrayList();
            // Read at run time on the worker thread, so the form shows whatever modeLive holds
            // when the task starts, not when load was called.
            ElementEditData data = this.elementLive.getValue();
            items.add(new DescriptionItem(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_name_attributes)));
            items.add(new EditableItem("1", TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_name), data.name, new CampaignStateConsumer(this, 0), this.nameLive));
            CampaignCategory category = CampaignData.loadCategory(data.categoryId);
            // items.size() before the add is the index this row takes, which the updater needs to
            // find its row. The loaded category is read without a null check.
            items.add(new MultiTextRow(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_category), category.recordId, category.name, new ElementTypeUpdater(this, items.size(), 2), new CampaignStateConsumer(this, 6)));
            // Names are looked up for the ids in attributeIds and extraAttributeIds together.
            ArrayList allAttributeIds = new ArrayList();
            allAttributeIds.addAll(data.attributeIds);
            allAttributeIds.addAll(data.extraAttributeIds);
            List<CampaignAttribute> attributes = new ArrayList(0);
            StringBuilder sb = new StringBuilder();
            ArrayList selectionArgs = new ArrayList();
            // Builds one OR clause with a placeholder per id: two ids give "Id=? OR Id=?" with
            // both ids as arguments. With no ids the query is skipped and the name list stays
            // empty.
            if (!allAttributeIds.isEmpty()) {
                Iterator it = allAttributeIds.iterator();
                while (it.hasNext()) {
                    selectionArgs.add(it.next());
                    sb.append("Id=? OR ");
                }
                // drop the trailing " OR "
                sb.setLength(sb.length() - 4);
                attributes = DatabaseManager.queryAllWith(AppBootstrap.appContext, CampaignAttribute.class, sb.toString(), (String[]) selectionArgs.toArray(new String[0]), null);
            }
            ArrayList attributeNames = new ArrayList();
            for (CampaignAttribute attribute : attributes) {
                attributeNames.add(attribute.name);
            }
            items.add(new MultiTextRow(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_attributes), data.attributeIds, attributeNames, new PositionRunnable(this, data, items.size(), 3), new CampaignStateConsumer(this, 7)));
            items.add(new DescriptionItem(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_comment)));
            items.add(new EditableItem("4", TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_comment), data.comment, new CampaignStateConsumer(this, 1), this.nameLive));
            items.add(new DescriptionItem(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_map)));
            String nodeId = data.mapData;
            HashMap nodesByLevel = new HashMap();
            // A null mapData is looked up as an empty id.
            if (nodeId == null) {
                nodeId = "";
            }
            // collect the selected node and its ancestors, keyed by hierarchy level
            while (true) {
                // The walk climbs through parentId and stops at the first lookup whose node has an
                // empty id, so an unset mapData leaves the map empty and every level row without a
                // selection.
                CampaignHierarchyNode ancestor = CampaignData.loadHierarchyNode(nodeId);
                if (StringUtils.isEmpty(ancestor.id)) {
                    break;
                }
                nodesByLevel.put(ancestor.hierarchyLevelId, ancestor);
                nodeId = ancestor.parentId;
            }
            // Levels are walked from the top one, which has no parent, down through each level's
            // child level, with one row per level, until a lookup returns null or an empty level
            // id.
            CampaignHierarchyLevel level = DatabaseManager.queryOneWith(AppBootstrap.appContext, CampaignHierarchyLevel.class, "FK_Parent IS NULL", new String[0], null);
            boolean firstLevel = true;
            CampaignHierarchyNode previousNode = null;
            while (level != null && !StringUtils.isEmpty(level.levelId)) {
                int position = items.size();
                CampaignHierarchyNode levelNode = (CampaignHierarchyNode) nodesByLevel.get(level.levelId);
                // The previous level's selected node is this row's parent; if that level had
                // nothing selected the parent is empty. Example: with nothing chosen at the top
                // level, the second-level row gets parent "" and is disabled, while the top-level
                // row is always enabled.
                String parentId = previousNode != null ? previousNode.id : "";
                String levelName = level.name;
                String selectedId = levelNode != null ? levelNode.id : "";
                String selectedName = levelNode != null ? levelNode.name : "";
                PositionRunnable positionRunnable = new PositionRunnable(this, parentId, position, 2);
                CampaignStateConsumer setValidator = new CampaignStateConsumer(this, 2);
                // a level is selectable when its parent has children, or when it is the top level
                boolean enabled = !StringUtils.isEmpty(parentId) && DatabaseManager.countRecords(AppBootstrap.appContext, CampaignHierarchyNode.class, "FK_Parent=?", new String[]{parentId}) > 0 ? true : firstLevel;
                items.add(new MultiTextRow(levelName, selectedId, selectedName, positionRunnable, setValidator, enabled));
                firstLevel = false;
                previousNode = levelNode;
                level = DatabaseManager.queryOne(AppBootstrap.appContext, CampaignHierarchyLevel.class, "FK_Parent=?", level.levelId, null);
            }
            // A map preview row is added only when the selected node points to a map.
            CampaignHierarchyNode elementNode = CampaignData.loadHierarchyNode(data.mapData);
            if (!StringUtils.isEmpty(elementNode.campaignMapId)) {
                // The marker icon comes from the element's category; the background image comes
                // from the map's image URL.
                Bitmap iconBitmap = CampaignData.loadThumbnailBitmap(CampaignData.loadIcon(category.campaignIconId).pictureUrl);
                CampaignMap campaignMap = CampaignData.loadMap(elementNode.campaignMapId);
                Bitmap mapBitmap = CampaignData.loadPhotoBitmap(campaignMap.imageUrl);
                // Percentages are scaled to map pixels: a width of 800 and widthPercent 25 give x
                // 200, while the default -1 gives -8, which the check below turns into no marker.
                float x = campaignMap.width * data.widthPercent / 100.0f;
                float y = campaignMap.height * data.heightPercent / 100.0f;
                int position = items.size();
                Marker marker = new Marker(iconBitmap, x, y);
                MapTypeUpdater markerCallback = new MapTypeUpdater(this, position, x, y);
                ChannelCallback mapCallback = new ChannelCallback(this, 2, campaignMap);
                ImagePreview preview = new ImagePreview(0);
                preview.image = mapBitmap;
                ArrayList<Marker> markers = new ArrayList<>();
                preview.markers = markers;
                // only a marker with a known position is shown
                if (marker.x >= 0.0f && marker.y >= 0.0f) {
                    markers.add(marker);
                }
                // Taps go to MapTypeUpdater with this row's index and the marker's current
                // coordinates; point events go to the ChannelCallback holding the map.
                preview.onTap = markerCallback;
                preview.pointListener = mapCallback;
                items.add(preview);
            }
            // This row and those after it follow the hierarchy rows and the optional preview, so
            // their indexes vary from element to element.
            items.add(new EditableItem("9", TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_location_comment), data.locationComment, new CampaignStateConsumer(this, 3), this.nameLive));
            items.add(new DescriptionItem(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_photo)));
            items.add(new ImageCard(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_photo), data.photo.getBitmap(), new ElementTypeUpdater(this, items.size(), 0), new CampaignStateConsumer(this, 4)));
            items.add(new DescriptionItem(TranslationManager.getTranslation(StringIds.mpost_campaign_element_edit_qrcode)));
            items.add(new ToggleRow(data.qrCode, new ElementTypeUpdater(this, items.size(), 1), new CampaignStateConsumer(this, 5)));
            return items;
        }
    }

    /**
     * Each call creates its own executor and hands the callable to MainThreadExecutor. bindItem
     * writes the returned rows to itemsLive. shutdown refuses new tasks but lets submitted ones
     * finish.
     */
    public final void load() {
        try {
            this.executor = Executors.newSingleThreadExecutor();
            new MainThreadExecutor().runCallableOnMain(this.executor, new ElementEditItemsCallable(this.modeLive, this.nameLive, this.commentLive, this.sizeLive, this.attributeIdsLive, this.scaleLive, this.locationLive), new CursorAccessors() {
                @Override
                public final void bindItem(Object result) {
                    List data = (List) result;
                    ElementEditViewModel.this.itemsLive.setValue(data);
                }
            });
        } finally {
            this.executor.shutdown();
        }
    }
}
