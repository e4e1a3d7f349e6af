/*
 * Reacts to the element edit screen's observed values, with the constructor's kind choosing one of
 * ten handlers. Some kinds start background loads of lookup items, active entries or child entries
 * on a fresh single-thread executor and hand the results to callback objects. Others write a
 * picked choice into the attribute row at the view model's current index and reload, validate the
 * form, refresh the attribute list, or launch the barcode, photo or map screen with its own
 * request code. All handlers share the screen's edit view model, whose itemsLive list and sizeLive
 * index identify the row being edited.
 */
package app.events;

import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.campaign2.ElementEditViewModel;

import app.items.EditableItem;
import app.items.MultiTextRow;

import app.campaign.ui.CampaignRepository;
import app.campaign.ui.ListViewModel;
import app.campaign.ui.LoadDataTask;

import app.ids.StringIds;

import app.messages.TaskCallback;

import app.sync.CampaignData;

import executor.MainThreadExecutor;

import app.campaign.ui.ChoiceItem;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.campaign.frm_campaign_map;
import com.nortedor.mpost.ui2.campaign.frm_element_edit;
import com.nortedor.mpost.ui2.frm_media_photo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;


public final class ElementEditObserver implements Observer {

    public final int              kind;
    public final frm_element_edit      screen;

    public ElementEditObserver(frm_element_edit activity, int kind) {
        this.kind = kind;
        this.screen = activity;
    }

    @Override // Observer
    public final void onChanged(Object obj) {
        boolean enabled = true;
        frm_element_edit frm_element_edit = this.screen;
        switch (this.kind) {
            case 0:
                List loadedItems = (List) obj;
                ListViewModel listViewModel = frm_element_edit.lookupViewModel;
                // This expects modeLive to hold a value. The extra attribute ids go to ItemLoader
                // together with the loaded items.
                ArrayList extraAttributeIds = frm_element_edit.editViewModel.modeLive.getValue().extraAttributeIds;
                listViewModel.getClass();
                try {
                    // The executor is stored on the view model and shut down in finally even after
                    // the return. A task already handed to it still finishes.
                    listViewModel.executor = Executors.newSingleThreadExecutor();
                    // TaskCallback with kind 4 receives the loader's result for the list view
                    // model.
                    new MainThreadExecutor().runCallableOnMain(listViewModel.executor, new ListViewModel.ItemLoader(loadedItems, extraAttributeIds), new TaskCallback(4, listViewModel));
                    return;
                } finally {
                    listViewModel.executor.shutdown();
                }
            case 1:
                ElementEditViewModel.ElementEditData elementEditData = (ElementEditViewModel.ElementEditData) obj;
                View view = frm_element_edit.cancelButton;
                frm_element_edit.editViewModel.getClass();
                // Every text field must be non-empty and both percents must be non-negative. The
                // test is written as !(x >= 0), so NaN also fails: a heightPercent of NaN gives
                // false for >= 0 and disables the view, while 0.0 passes.
                if (StringUtils.isEmpty(elementEditData.name) || StringUtils.isEmpty(elementEditData.categoryId) || StringUtils.isEmpty(elementEditData.comment) || StringUtils.isEmpty(elementEditData.locationComment) || StringUtils.isEmpty(elementEditData.mapData) || StringUtils.isEmpty(elementEditData.qrCode) || StringUtils.isEmpty(elementEditData.photoUrl) || !(elementEditData.heightPercent >= 0.0f) || !(elementEditData.widthPercent >= 0.0f)) {
                    enabled = false;
                }
                // Only the enabled state of the view held in cancelButton changes here.
                view.setEnabled(enabled);
                return;
            case 2:
                ChoiceItem editEntry = (ChoiceItem) obj;
                ElementEditViewModel elementEditViewModel = frm_element_edit.editViewModel;
                // When there is no row list yet, nothing is written, but the adapter is still
                // refreshed.
                List<ListItem> rows = elementEditViewModel.itemsLive.getValue();
                if (rows != null) {
                    // sizeLive holds the index of the row being edited. It must hold a value
                    // inside the list, or the unboxing or the get call throws.
                    MultiTextRow multiTextRow = (MultiTextRow) rows.get(elementEditViewModel.sizeLive.getValue().intValue());
                    multiTextRow.getClass();
                    // A single choice leaves the row with one key and the trimmed value.
                    multiTextRow.setSingleEntry(editEntry.key, editEntry.value.trim());
                    LiveData liveData = elementEditViewModel.commentLive;
                    // The view model reloads only when commentLive reads "zone" or "category".
                    // commentLive must hold a non-null string here.
                    if (((String) liveData.getValue()).equals("zone") || ((String) liveData.getValue()).equals("category")) {
                        elementEditViewModel.load();
                    }
                }
                frm_element_edit.attributeAdapter.notifyDataSetChanged();
                return;
            case 3:
                List<ChoiceItem> entries = (List) obj;
                ElementEditViewModel editViewModel = frm_element_edit.editViewModel;
                List<ListItem> currentRows = editViewModel.itemsLive.getValue();
                if (currentRows != null) {
                    MultiTextRow multiRow = (MultiTextRow) currentRows.get(editViewModel.sizeLive.getValue().intValue());
                    // A multiple choice clears keys and values and refills them in the same order,
                    // so position n in each list belongs to the same entry. Values are trimmed,
                    // keys are not.
                    List<String> values = multiRow.values;
                    values.clear();
                    List<String> keys = multiRow.keys;
                    keys.clear();
                    for (ChoiceItem entry : entries) {
                        keys.add(entry.key);
                        values.add(entry.value.trim());
                    }
                }
                // Unlike the single-choice case, this always reloads, even when no row list
                // exists.
                editViewModel.load();
                frm_element_edit.attributeAdapter.notifyDataSetChanged();
                return;
            case 4:
                // The adapter's rows are replaced and the list is redrawn.
                frm_element_edit.attributeAdapter.setItems((List) obj);
                frm_element_edit.attributeList.invalidate();
                return;
            case 5:
                Boolean saved = (Boolean) obj;
                frm_element_edit.getClass();
                // Only a true result shows the saved toast. False does nothing, and a null Boolean
                // would throw on unboxing.
                if (saved.booleanValue()) {
                    Toast.makeText(frm_element_edit, StringIds.mpost_campaign_element_edit_saved, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 6:
                String selectedKey = (String) obj;
                MutableLiveData<List<ListItem>> itemsLive = frm_element_edit.editViewModel.itemsLive;
                List<ListItem> allItems = itemsLive.getValue();
                // Every editable row whose key differs from the selected one stops editing and
                // collapses. Rows of other types are left untouched.
                for (ListItem listItem : allItems) {
                    if (listItem instanceof EditableItem) {
                        EditableItem editableItem = (EditableItem) listItem;
                        if (!editableItem.key.equals(selectedKey)) {
                            editableItem.editing = false;
                            editableItem.expanded = false;
                        }
                    }
                }
                // Setting the same list again makes LiveData notify its observers so the change
                // shows. setValue must run on the main thread.
                itemsLive.setValue(allItems);
                return;
            case 7:
                String type = (String) obj;
                frm_element_edit.getClass();
                switch (type) {
                    case "type_barcode":
                        Intent intent = new Intent(frm_element_edit, frm_barcode.class);
                        intent.putExtra("ScanQrCodeTfID", true);
                        intent.putExtra("ScanQrCodeSha1B32", true);
                        intent.putExtra("Scan1DBarcodes", true);
                        // The barcode scanner result comes back with request code 1.
                        frm_element_edit.startActivityForResult(intent, 1);
                        return;
                    case "category":
                        CampaignRepository campaignRepository = frm_element_edit.mapPicker;
                        // Resets the title and loads active entries into selectedLive on a fresh
                        // executor. LoadDataTask with kind 2 handles the result, and the executor
                        // is shut down in finally.
                        campaignRepository.title = "";
                        campaignRepository.executor = Executors.newSingleThreadExecutor();
                        try {
                            new MainThreadExecutor().runCallableOnMain(campaignRepository.executor, new CampaignRepository.ActiveLoader(campaignRepository.selectedLive), new LoadDataTask(campaignRepository, 2));
                            return;
                        } finally {
                            campaignRepository.executor.shutdown();
                        }
                    case "type_photo":
                        Intent photoIntent = new Intent(frm_element_edit, frm_media_photo.class);
                        // The photo screen is limited to 640 by 640.
                        photoIntent.putExtra("MaxWidth", 640);
                        photoIntent.putExtra("MaxHeight", 640);
                        String compressFormat = Bitmap.CompressFormat.JPEG.toString();
                        // PictureHolder is a byte blob written in a fixed order: the JPEG format
                        // name, the int 90, a null byte array, a null string and a zero byte.
                        ByteArrayUtils.ByteWriter byteWriter = new ByteArrayUtils.ByteWriter();
                        byteWriter.writeVarString(compressFormat);
                        byteWriter.writeVarInt(90);
                        byteWriter.writeVarBytes(null);
                        byteWriter.writeVarString(null);
                        byteWriter.writeByte(0);
                        photoIntent.putExtra("PictureHolder", byteWriter.buffer.toByteArray());
                        // If no activity handles the intent, the exception is ignored and control
                        // falls through to the default return. Any other type string also does
                        // nothing.
                        try {
                            frm_element_edit.startActivityForResult(photoIntent, 3);
                            return;
                        } catch (ActivityNotFoundException ignored) {
                        }
                    default:
                        return;
                }
            case 8:
                // Loads the children of the given parent id into selectedLive. Executor handling
                // matches the category branch, with LoadDataTask kind 0.
                String parentId = (String) obj;
                CampaignRepository repository = frm_element_edit.mapPicker;
                repository.getClass();
                repository.executor = Executors.newSingleThreadExecutor();
                repository.title = "";
                try {
                    new MainThreadExecutor().runCallableOnMain(repository.executor, new CampaignRepository.ChildrenLoader(parentId, repository.selectedLive), new LoadDataTask(repository, 0));
                    return;
                } finally {
                    repository.executor.shutdown();
                }
            default:
                // Any kind above 8 treats the value as map coordinates, with index 0 as x and
                // index 1 as y. The array therefore needs at least two non-null entries.
                Float[] coordinates = (Float[]) obj;
                String mapId = CampaignData.loadMap(frm_element_edit.editViewModel.modeLive.getValue().mapData).id;
                String categoryId = frm_element_edit.editViewModel.modeLive.getValue().categoryId;
                float x = coordinates[0].floatValue();
                float y = coordinates[1].floatValue();
                Intent mapIntent = new Intent(frm_element_edit, frm_campaign_map.class);
                // The map screen opens on the element's current map and category with the point
                // preset. Its result comes back with request code 2.
                mapIntent.putExtra("key_campaign_map_id", mapId);
                mapIntent.putExtra("key_category_id", categoryId);
                mapIntent.putExtra("key_edit_map_coordinates", new float[]{x, y});
                frm_element_edit.startActivityForResult(mapIntent, 2);
                return;
        }
    }
}
