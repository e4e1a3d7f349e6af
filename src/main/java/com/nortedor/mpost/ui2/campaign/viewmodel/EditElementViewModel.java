/*
 * Backs a form screen that creates or edits a campaign element, holding all form state in one
 * EditElementModel and publishing the form rows through LiveData. loadElementData fills the model,
 * either from the stored element or with defaults, and then rebuilds the rows on a background
 * executor with LoadCreateElementListItemsTask. Each row gets an open callback, which records a
 * selector type and the row's own list index in shared LiveData fields, and a value callback,
 * which writes the picked value back into the model. The set*Result methods use that stored index
 * to find and update the matching row, and rebuild the whole list when the change affects other
 * rows. save turns the model into a queued add or update action.
 */
package com.nortedor.mpost.ui2.campaign.viewmodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.ActionQueue;
import com.nortedor.mpost.business.CampaignManager;
import com.nortedor.mpost.business.DOMServices;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.business.dom.ScannedTagBSE;
import com.nortedor.mpost.dataaccess.dom.CampaignAttributeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignCategoryDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignElementDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyLevelDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignHierarchyNodeDAE;
import com.nortedor.mpost.dataaccess.dom.CampaignMapDAE;
import com.nortedor.mpost.dataaccess.dom.StripDAE;
import com.nortedor.mpost.queued.action.AddCampaignElementQAE;
import com.nortedor.mpost.queued.action.UpdateCampaignElementQAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.campaign.listitem.EditTextFieldListItem;
import com.nortedor.mpost.ui2.campaign.listitem.ImageFieldItem;
import com.nortedor.mpost.ui2.campaign.listitem.PreviewMapItem;
import com.nortedor.mpost.ui2.campaign.listitem.QRCodeFieldItem;
import com.nortedor.mpost.ui2.campaign.listitem.TextFieldItem;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.tools.SelectorResult;
import com.nortedor.mpost.ui2.listitem.HeaderItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.shared.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class EditElementViewModel extends MPostViewModel {

    /**
     * Selector type values posted by the map, photo and barcode rows; the zone and category rows
     * post the literal strings "zone" and "category" instead, which setSelectorResult checks for.
     */
    public static final String TYPE_MAP = "type_map";
    public static final String TYPE_PHOTO = "type_photo";
    public static final String TYPE_BARCODE = "type_barcode";

    /**
     * Set only when loadElementData receives a non-empty id; while it stays empty, save enqueues
     * an add action instead of an update.
     */
    private String elementId;

    private final MutableLiveData<List<ListItem>> listItemsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> saveElementResultLiveData = new MutableLiveData<>();
    /**
     * Handed to every text input row so they all share one editing indicator.
     */
    private final MutableLiveData<String> listItemEditingLiveData = new MutableLiveData<>();
    /**
     * Type of the selector opened last; setSelectorResult reads it to decide whether the whole row
     * list has to be rebuilt.
     */
    private final MutableLiveData<String> selectorTypeLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> selectedAttributeIds = new MutableLiveData<>();
    /**
     * Position in the row list of the row whose selector was opened last. Every set*Result method
     * casts the row at this index, so the row's open callback must have posted it before the
     * result arrives.
     */
    private final MutableLiveData<Integer> selectorResultIndex = new MutableLiveData<>();
    private final MutableLiveData<EditElementModel> editElementModelLiveData = new MutableLiveData<>();
    /**
     * Map pixel coordinates of the current marker, posted when the map preview is opened so the
     * map editor can start from them.
     */
    private final MutableLiveData<Float[]> editMapCoordinatesLiveData = new MutableLiveData<>();
    /**
     * Id of the node chosen one level above the zone row being edited, or an empty string for the
     * top level, so the zone selector can limit its choices.
     */
    private final MutableLiveData<String> parentHierarchyNodeLiveData = new MutableLiveData<>();

    /**
     * With an empty or null id the model keeps its defaults: null strings, empty attribute lists
     * and coordinates of -1, meaning not placed. With an id, every field is copied from the stored
     * element, its attributes, its zone and its tag strip.
     */
    public void loadElementData(String elementId) {
        EditElementModel model = new EditElementModel();

        if (!Tools.Strings.isEmpty(elementId)) {
            this.elementId = elementId;

            CampaignElementDAE element = CampaignManager.getElement(elementId);
            model.linkedCategoryId = element.getCampaignCategoryID();

            List<CampaignAttributeDAE> attributeList = CampaignManager.getAttributesForElement(elementId);
            List<String> ids = new ArrayList<>(attributeList.size());
            for (CampaignAttributeDAE attribute : attributeList) {
                ids.add(attribute.getId());
            }
            model.selectedAttributeIds = ids;
            // Kept apart from the selected ids so the attribute row can show both the element's
            // choices and what its category offers.
            model.categoryAttributeIds = CampaignManager.getAttributeIdsForCategory(element.getCampaignCategoryID());

            model.name = element.getName();
            model.comment = element.getComment();
            model.locationComment = element.getLocationComment();
            // Stored left and top percentages become the model's x and y percentages.
            model.xPercent = element.getMapLocationLeftPercent().floatValue();
            model.yPercent = element.getMapLocationTopPercent().floatValue();
            model.pictureHolder.setBitmap(CampaignManager.getElementPhoto(element.getPhotoUrl()));
			model.pictureHolder.setPictureUrl(element.getPhotoUrl());

            // The zone is the hierarchy node linked to the element's map; an empty string stands
            // for no zone.
            CampaignHierarchyNodeDAE hierarchyNode = CampaignManager.getZoneForMap(element.getCampaignMapID());
            model.zoneId = hierarchyNode != null ? hierarchyNode.getId() : "";

            // The tag strip is looked up by the element id together with the object type
            // "CampaignElement".
            StripDAE strip = DOMServices.Strip.getByObjectId(elementId, "CampaignElement");
            model.stripId = strip.getId();
            model.stripTechnology = strip.getTechnology();
        }

        // The model must be published before loadListItems runs, because the task reads it back
        // from this LiveData rather than receiving it as an argument.
        editElementModelLiveData.setValue(model);

        loadListItems();
    }

    /**
     * Clears the editing flag on every text input row except the one whose id equals exceptId (the
     * rows use ids "1", "4" and "9"). The same list instance is set again so observers are
     * notified and redraw.
     */
    public void unselectListItems(String exceptId) {
        List<ListItem> listItems = listItemsLiveData.getValue();
        for (ListItem listItem : listItems) {
            if (listItem instanceof EditTextFieldListItem) {
                EditTextFieldListItem editTextFieldListItem = (EditTextFieldListItem) listItem;

                if (!editTextFieldListItem.getId().equals(exceptId)) {
                    editTextFieldListItem.setEditing(false);
                }
            }
        }

        listItemsLiveData.setValue(listItems);
    }

    /**
     * Complete only when all seven text fields are non-empty and both coordinates are at least 0.
     * The -1 default, and the -1 reset after a new zone is picked, both fail, so the element must
     * be placed on the map. The negated form also fails for NaN, because any comparison with NaN
     * is false.
     */
    public boolean isFormComplete(EditElementModel element) {
        return !(Tools.Strings.isEmpty(element.name) ||
                Tools.Strings.isEmpty(element.linkedCategoryId) ||
                Tools.Strings.isEmpty(element.comment) ||
                Tools.Strings.isEmpty(element.locationComment) ||
                Tools.Strings.isEmpty(element.zoneId) ||
                Tools.Strings.isEmpty(element.stripId) ||
                Tools.Strings.isEmpty(element.stripTechnology) ||
                !(element.yPercent >= 0) ||
                !(element.xPercent >= 0));
    }

    /**
     * Builds the form rows away from the main thread. It receives the LiveData fields through its
     * constructor, and the callbacks it creates talk back to the view model only through them.
     */
    private static class LoadCreateElementListItemsTask implements Callable<List<ListItem>> {

        private final MutableLiveData<String> listItemEditingLiveData;
        private final MutableLiveData<EditElementModel> editElementModelLiveData;
        private final MutableLiveData<List<String>> selectedAttributeIds;
        private final MutableLiveData<String> selectorTypeLiveData;
        private final MutableLiveData<Integer> selectorResultIndex;
        private final MutableLiveData<Float[]> editMapCoordinatesLiveData;
        private final MutableLiveData<String> parentHierarchyNodeLiveData;

        public LoadCreateElementListItemsTask(MutableLiveData<EditElementModel> editElementModelLiveData,
                                              MutableLiveData<String> listItemEditingLiveData,
                                              MutableLiveData<String> selectorTypeLiveData,
                                              MutableLiveData<Integer> selectorResultIndex,
                                              MutableLiveData<List<String>> selectedAttributeIds,
                                              MutableLiveData<Float[]> editMapCoordinatesLiveData,
                                              MutableLiveData<String> parentHierarchyNodeLiveData) {
            this.listItemEditingLiveData = listItemEditingLiveData;
            this.editElementModelLiveData = editElementModelLiveData;
            this.selectedAttributeIds = selectedAttributeIds;
            this.selectorTypeLiveData = selectorTypeLiveData;
            this.selectorResultIndex = selectorResultIndex;
            this.editMapCoordinatesLiveData = editMapCoordinatesLiveData;
            this.parentHierarchyNodeLiveData = parentHierarchyNodeLiveData;
        }

        @Override
        public List<ListItem> call() throws Exception {
            List<ListItem> listItems = new ArrayList<>();
            EditElementModel model = editElementModelLiveData.getValue();

            // Name and attributes
            listItems.add(new HeaderItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_name_attributes)));
            // Id "1" is what unselectListItems compares against exceptId.
            listItems.add(new EditTextFieldListItem("1",
                    TranslationManager.getString(R.string.mpost_campaign_element_edit_name),
                    model.name,
                    true,
                    name -> {
                        EditElementModel element = editElementModelLiveData.getValue();
                        element.name = name;
                        editElementModelLiveData.postValue(element);
                    },
                    listItemEditingLiveData));

            CampaignCategoryDAE category = CampaignManager.getCategory(model.linkedCategoryId);
            // Equals the position of the category row, because it is read just before the add.
            int categoryIndex = listItems.size();
            listItems.add(new TextFieldItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_category),
                    category.getId(),
                    category.getName(),
                    () -> {
                        selectorTypeLiveData.postValue("category");
                        selectorResultIndex.postValue(categoryIndex);
                    },
                    ids -> {
                        EditElementModel element = editElementModelLiveData.getValue();

                        // Only the first picked id is used; picking a new category clears the
                        // chosen attributes and reloads the category's attribute ids, since the
                        // old ones belong to another category.
                        String categoryId = ids.get(0);
                        element.linkedCategoryId = categoryId;
                        element.selectedAttributeIds.clear();
                        element.categoryAttributeIds = CampaignManager.getAttributeIdsForCategory(categoryId);

                        editElementModelLiveData.postValue(element);
                    },
                    true, true));

            // Attributes
            List<String> ids = new ArrayList<>();
            // The names shown are built from the selected ids followed by the category's ids.
            ids.addAll(model.selectedAttributeIds);
            ids.addAll(model.categoryAttributeIds);

            List<CampaignAttributeDAE> attributes = CampaignManager.getAttributes(ids);
            List<String> items = new ArrayList<>();
            for (CampaignAttributeDAE attribute : attributes) {
                items.add(attribute.getName());
            }

            int attributeIndex = listItems.size();
            listItems.add(new TextFieldItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_attributes),
                    model.selectedAttributeIds,
                    items,
                    () -> {
                        // Posts the current selection so the attribute selector can show it as
                        // already chosen.
                        selectedAttributeIds.postValue(model.selectedAttributeIds);
                        selectorResultIndex.postValue(attributeIndex);
                    }, attributeIds -> {
                EditElementModel element = editElementModelLiveData.getValue();
                element.selectedAttributeIds = attributeIds;
                editElementModelLiveData.postValue(element);
            }, true, false));

            // Comment
            listItems.add(new HeaderItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_comment)));
            listItems.add(new EditTextFieldListItem("4",
                    TranslationManager.getString(R.string.mpost_campaign_element_edit_comment),
                    model.comment,
                    true,
                    comment -> {
                        EditElementModel element = editElementModelLiveData.getValue();
                        element.comment = comment;
                        editElementModelLiveData.postValue(element);
                    },
                    listItemEditingLiveData));

            // Location
            listItems.add(new HeaderItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_map)));

            // Maps each hierarchy level id to the node on the path from the current zone up to the
            // root, so each level row can show its chosen node.
            Map<String, CampaignHierarchyNodeDAE> levelNodes = getLevelNodesMap(model.zoneId);

            CampaignHierarchyLevelDAE levelTop = CampaignManager.getTopHierarchyLevel();
			CampaignHierarchyNodeDAE parentNode = null;
            boolean isFirstLevel = true;
			// Walks the levels from the top down, adding one row per level, until a level is null
			// or has an empty id.
			while (levelTop != null && !Tools.Strings.isEmpty(levelTop.getId())) {
                int hierarchyLevelIndex = listItems.size();
                CampaignHierarchyNodeDAE node = levelNodes.get(levelTop.getId());

				// The parent is the node shown on the previous level's row; it is null on the
				// first pass, so the top level gets an empty parent id.
				String parentNodeId = parentNode != null ? parentNode.getId() : "";

                listItems.add(new TextFieldItem("zone", levelTop.getName(),
                        node != null ? node.getId() : "",
                        node != null ? node.getName() : "",
                        () -> {
                            selectorTypeLiveData.postValue("zone");
                            parentHierarchyNodeLiveData.postValue(parentNodeId);
                            selectorResultIndex.postValue(hierarchyLevelIndex);
                        },
                        zoneIds -> {
                            // Only the first id is used and an empty id is ignored. A new zone
                            // resets both coordinates to -1 because the old position belonged to
                            // another map. postValue hands over the same model instance, so fields
                            // set after it are still seen by readers of the LiveData.
                            String zoneId = zoneIds.get(0);
                            if (!Tools.Strings.isEmpty(zoneId)) {
                                EditElementModel element = editElementModelLiveData.getValue();

                                editElementModelLiveData.postValue(element);

                                element.zoneId = zoneId;
                                element.xPercent = -1;
                                element.yPercent = -1;
                            }
                        },
						(!Tools.Strings.isEmpty(parentNodeId) && CampaignManager.getChildNodesCount(parentNodeId) > 0) || isFirstLevel, false));

                // The node of this level becomes the parent for the next level's row.
                levelTop = CampaignManager.getChildHierarchyLevelForParent(levelTop.getId());
				parentNode = node;
                isFirstLevel = false;
            }

            CampaignHierarchyNodeDAE node = CampaignManager.getHierarchyNode(model.zoneId);
            // The map preview appears only when the chosen zone node is linked to a map.
            boolean editMap = node != null && !Tools.Strings.isEmpty(node.getCampaignMapID());
            if (editMap) {
                Bitmap icon = CampaignManager.getElementIcon(CampaignManager
                        .getCampaignIconData(category.getCampaignIconID()).getPictureUrl());
                CampaignMapDAE map = CampaignManager.getCampaignMap(node.getCampaignMapID());
				Bitmap mapImage = CampaignManager.getCampaignMapImage(map.getImageUrl());

                // Stored percentages become map pixels: with a width of 2000 and xPercent 25, x =
                // 2000 * 25 / 100 = 500.
                float x = map.getWidth() * model.xPercent / 100;
                float y = map.getHeight() * model.yPercent / 100;

                int previewMapIndex = listItems.size();
                listItems.add(new PreviewMapItem(mapImage,
                        new CampaignMapElementModel(icon, x, y),
                        () -> {
                            selectorTypeLiveData.postValue(TYPE_MAP);
                            selectorResultIndex.postValue(previewMapIndex);
                            // Posts the coordinates computed when the list was built, so the
                            // editor opens at the marker's current spot.
                            editMapCoordinatesLiveData.postValue(new Float[]{x, y});
                        },
                        coords -> {
                            EditElementModel element = editElementModelLiveData.getValue();

                            float x1 = coords[0];
                            float y1 = coords[1];

                            // Inverse of the conversion above: x1 = 500 on a map 2000 wide gives
                            // xPercent = 100 * 500 / 2000 = 25.
                            element.xPercent = 100 * x1 / map.getWidth();
                            element.yPercent = 100 * y1 / map.getHeight();

                            editElementModelLiveData.postValue(element);
                        }, true));
            }

            // Id "9" is another id that unselectListItems compares against.
            listItems.add(new EditTextFieldListItem("9",
                    TranslationManager.getString(R.string.mpost_campaign_element_edit_location_comment),
                    model.locationComment,
                    true,
                    locationComment -> {
                        EditElementModel element = editElementModelLiveData.getValue();
                        element.locationComment = locationComment;
                        editElementModelLiveData.postValue(element);
                    },
                    listItemEditingLiveData));

            // Photo
            listItems.add(new HeaderItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_photo)));
            int photosItemIndex = listItems.size();
            listItems.add(new ImageFieldItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_photo),
                    model.pictureHolder.getBitmap(),
                    () -> {
                        selectorTypeLiveData.postValue(TYPE_PHOTO);
                        selectorResultIndex.postValue(photosItemIndex);
                    },
                    bitmap -> {
                        EditElementModel element = editElementModelLiveData.getValue();
                        element.pictureHolder.setBitmap(bitmap);
                        // Uses setValue rather than postValue, so this callback must run on the
                        // main thread.
                        editElementModelLiveData.setValue(element);
                    }, false));

            // Barcode
            listItems.add(new HeaderItem(TranslationManager.getString(R.string.mpost_campaign_element_edit_qrcode)));
            int barcodeItemIndex = listItems.size();
            listItems.add(new QRCodeFieldItem(model.stripId, model.stripTechnology,
                    () -> {
                        selectorTypeLiveData.postValue(TYPE_BARCODE);
                        selectorResultIndex.postValue(barcodeItemIndex);
                    },
                    id -> {
                        EditElementModel element = editElementModelLiveData.getValue();
                        // The picked value is a pair holding the strip id first and the tag
                        // technology second.
                        element.stripId = id.first;
                        element.stripTechnology = id.second;
                        editElementModelLiveData.setValue(element);
                    }, true));

            return listItems;
        }

		/**
		 * Climbs from the zone node through each parent, keying every node by its hierarchy level
		 * id, and stops at a null node or one with an empty id. A null zone id is turned into an
		 * empty string before the first lookup.
		 */
		private Map<String, CampaignHierarchyNodeDAE> getLevelNodesMap(String zoneId) {
			Map<String, CampaignHierarchyNodeDAE> result = new HashMap<>();
			CampaignHierarchyNodeDAE node = CampaignManager.getHierarchyNode(Tools.Strings.emptyIfNull(zoneId));
			while (node != null && !Tools.Strings.isEmpty(node.getId())) {
				result.put(node.getHierarchyLevelID(), node);
				node = CampaignManager.getHierarchyNode(node.getParentID());
			}
			return result;
		}
	}

    /**
     * Mutable form state shared by the rows' callbacks and by save. Coordinates of -1 mean the
     * element has not been placed on the map, and the picture holder compresses to JPEG at quality
     * 90.
     */
    public static class EditElementModel {
        public String id;
        public String linkedCategoryId;
        public List<String> selectedAttributeIds = new ArrayList<>();
        public List<String> categoryAttributeIds = new ArrayList<>();
        public String name;
        public String comment;
        public String locationComment;
        public String zoneId;

        public float xPercent = -1;
        public float yPercent = -1;
        public PictureHolderBSE pictureHolder = new PictureHolderBSE(Bitmap.CompressFormat.JPEG, 90);

        public String stripId;
        public String stripTechnology;

        EditElementModel() {}
    }

    /**
     * Each call makes a new single-thread executor. shutdown in the finally block lets the task
     * already submitted finish while refusing new ones, and the result reaches the rows through
     * postValue, so the callback thread does not matter.
     */
    private void loadListItems() {
        try {
            exeggutor = Executors.newSingleThreadExecutor();
            new TaskRunner().execute(exeggutor, new LoadCreateElementListItemsTask(editElementModelLiveData,
                    listItemEditingLiveData,
                    selectorTypeLiveData,
                    selectorResultIndex,
                    selectedAttributeIds,
                    editMapCoordinatesLiveData,
                    parentHierarchyNodeLiveData), new Callback<List<ListItem>>() {
                @Override
                public void onResult(List<ListItem> listItems) {
                    listItemsLiveData.postValue(listItems);
                }
            });
        } finally {
            exeggutor.shutdown();
        }
    }

    /**
     * An empty elementId means a new element, so an add action is queued; otherwise an update for
     * that id. Both actions get the map id of the current zone's node and the model's attributes
     * and tag strip.
     */
    public void save() {
        EditElementModel model = editElementModelLiveData.getValue();

        if (Tools.Strings.isEmpty(elementId)) {
            ActionQueue.enqueueAction(new AddCampaignElementQAE(model.name,
                    model.linkedCategoryId,
                    model.comment,
                    model.locationComment,
                    model.pictureHolder,
                    true,
                    CampaignManager.getHierarchyNode(model.zoneId).getCampaignMapID(),
                    (double) model.yPercent,
                    (double) model.xPercent,
                    model.selectedAttributeIds, new ScannedTagBSE(model.stripId, model.stripTechnology)));
            Log.d("EditElementViewModel", "save: Element Created");
        } else {
            ActionQueue.enqueueAction(new UpdateCampaignElementQAE(elementId,
                    model.name,
                    model.linkedCategoryId,
                    model.comment,
                    model.locationComment,
                    model.pictureHolder,
                    true,
                    CampaignManager.getHierarchyNode(model.zoneId).getCampaignMapID(),
                    (double) model.yPercent,
                    (double) model.xPercent,
                    model.selectedAttributeIds,
                    new ScannedTagBSE(model.stripId, model.stripTechnology)));
            Log.d("EditElementViewModel", "save: Element Updated id=" + elementId);
        }
    }

    /**
     * Writes the result into the TextFieldItem at the stored index. A zone or category change
     * alters other rows (levels, map preview, attribute choices), so the list is then rebuilt from
     * the model. Nothing happens before the rows have loaded.
     */
    public void setSelectorResult(SelectorResult result) {
        List<ListItem> listItems = listItemsLiveData.getValue();
        if (listItems != null) {
            TextFieldItem textFieldItem = ((TextFieldItem) listItems.get(selectorResultIndex.getValue()));
            textFieldItem.setValue(result);

            String selectorType = selectorTypeLiveData.getValue();
            if (selectorType.equals("zone") || selectorType.equals("category")) {
                loadListItems();
            }
        }
    }

    /**
     * Returns true when no strip carries this reference. If one does, it returns true only when
     * the element named by that strip's object id has an empty id.
     */
    public boolean isQrCodeValid(String value) {
        StripDAE strip = DOMServices.Strip.findByReference(value);
        return strip != null ? TextUtils.isEmpty(CampaignManager.getElement(strip.getObjectID()).getId()) : true;
    }

    /**
     * Returns false and changes nothing when the rows have not loaded yet.
     */
    public boolean setBarcodeResult(String id, String technology) {
        boolean result = false;
        List<ListItem> listItems = listItemsLiveData.getValue();
        if (listItems != null) {
            QRCodeFieldItem qrCodeFieldItem = ((QRCodeFieldItem) listItems.get(selectorResultIndex.getValue()));
            qrCodeFieldItem.setStripInfo(id, technology);
            result = true;
        }
        return result;
    }

    /**
     * x and y are map pixels; the marker at the stored index is redrawn with the category's icon,
     * and then the whole list is rebuilt.
     */
    public void setMapCoordinatesResult(float x, float y) {
        List<ListItem> listItems = listItemsLiveData.getValue();
        EditElementModel model = editElementModelLiveData.getValue();
        if (listItems != null && model != null) {
            Bitmap icon = CampaignManager.getElementIcon(CampaignManager
                    .getCampaignIconData(CampaignManager.getCategory(model.linkedCategoryId).getCampaignIconID()).getPictureUrl());
            PreviewMapItem previewMapItem = ((PreviewMapItem) listItems.get(selectorResultIndex.getValue()));
            previewMapItem.setMapElement(new CampaignMapElementModel(icon, x, y));

            loadListItems();
        }
    }

    /**
     * The list is rebuilt even when the rows have not loaded yet.
     */
    public void setAttributesResult(List<SelectorResult> results) {
        List<ListItem> listItems = listItemsLiveData.getValue();
        if (listItems != null) {
            TextFieldItem textFieldItem = ((TextFieldItem) listItems.get(selectorResultIndex.getValue()));
            textFieldItem.setValue(results);
        }
        loadListItems();
    }

    /**
     * Replaces the model's picture holder. When the holder has no bitmap but does have a URL, the
     * image shown is read from the work picture file named after that URL.
     */
    public void setElementPicture(Context context, PictureHolderBSE pictureHolder) {
        EditElementModel model = editElementModelLiveData.getValue();
        model.pictureHolder = pictureHolder;

        List<ListItem> listItems = listItemsLiveData.getValue();
        if (listItems != null) {
            ImageFieldItem imageFieldItem = ((ImageFieldItem) listItems.get(selectorResultIndex.getValue()));
            Bitmap image = pictureHolder.getBitmap();
			if (image == null) {
				String pictureUrl = pictureHolder.getPictureUrl();
				if (!Tools.Strings.isEmpty(pictureUrl)) {
					image = FileManager.getWorkPicture(context, Tools.URLs.getUriFilename(pictureUrl));
				}
			}
            imageFieldItem.setImage(image);
        }
    }

    /**
     * Map id of the node for the model's current zone.
     */
    public String getMapId() {
        EditElementModel value = editElementModelLiveData.getValue();
        return CampaignManager.getHierarchyNode(value.zoneId).getCampaignMapID();
    }

    public String getCategoryId() {
        return editElementModelLiveData.getValue().linkedCategoryId;
    }

    /**
     * Attribute ids offered by the current category, as loaded at start or when the category
     * changed.
     */
    public List<String> getCategoryAttributeIds() {
        return editElementModelLiveData.getValue().categoryAttributeIds;
    }

    public LiveData<List<ListItem>> getListItemsLiveData() {
        return listItemsLiveData;
    }

    public LiveData<Boolean> getSaveElementResultLiveData() {
        return saveElementResultLiveData;
    }

    public LiveData<String> getListItemEditingLiveData() {
        return listItemEditingLiveData;
    }

    public LiveData<EditElementModel> getEditElementModelLiveData() {
        return editElementModelLiveData;
    }

    public LiveData<String> getSelectorTypeLiveData() {
        return selectorTypeLiveData;
    }

    public LiveData<List<String>> getSelectedAttributeIds() {
        return selectedAttributeIds;
    }

    public LiveData<Float[]> getEditMapCoordinatesLiveData() {
        return editMapCoordinatesLiveData;
    }

	public LiveData<String> getParentHierarchyNodeLiveData() {
		return parentHierarchyNodeLiveData;
	}

	public void cancel() {
	}
}
