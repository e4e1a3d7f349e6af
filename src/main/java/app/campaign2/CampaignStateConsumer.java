/*
 * Applies one kind of edit, chosen by the kind number fixed at construction, to the element being
 * edited. Every case reads the current ElementEditData from the callable's elementLive, changes it
 * in place and publishes the same object again. elementLive must therefore already hold a value,
 * because getValue returns null otherwise and the update throws. Kinds 4 and 5 use setValue and so
 * must run on the main thread, the others use postValue, and kind 6 also queries the database on
 * the calling thread.
 */
package app.campaign2;

import common.ValueCallback;
import app.db.DatabaseManager;
import app.sync.AppBootstrap;
import app.util.Pair;
import app.util.StringUtils;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

public final class CampaignStateConsumer implements ValueCallback {
    public final int kind;
    public final ElementEditViewModel.ElementEditItemsCallable viewModel;

    public CampaignStateConsumer(ElementEditViewModel.ElementEditItemsCallable viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object input) {
        // Kinds: 0 sets the name, 1 the comment, 2 the map from a list's first item, 3 the
        // location comment, 4 the photo bitmap, 5 the QR code and photo URL pair, 6 the category
        // from a list's first item, and any other kind replaces the attribute id list.
        switch (kind) {
            case 0: {
                String value = (String) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                data.name = value;
                live.postValue(data);
                return;
            }
            case 1: {
                String value = (String) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                data.comment = value;
                live.postValue(data);
                return;
            }
            case 2: {
                List list = (List) input;
                ElementEditViewModel.ElementEditItemsCallable callable = viewModel;
                // Only the first item is used, and an empty list makes get(0) throw.
                String value = (String) list.get(0);
                // A blank map choice is ignored; any other choice resets both position percents to
                // -1.0 in place of the earlier position.
                if (!StringUtils.isBlank(value)) {
                    MutableLiveData<ElementEditViewModel.ElementEditData> live = callable.elementLive;
                    ElementEditViewModel.ElementEditData data = live.getValue();
                    data.mapData = value;
                    data.widthPercent = -1.0F;
                    data.heightPercent = -1.0F;
                    live.postValue(data);
                }
                return;
            }
            case 3: {
                String value = (String) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                data.locationComment = value;
                live.postValue(data);
                return;
            }
            case 4: {
                Bitmap bitmap = (Bitmap) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                // The bitmap is stored in the existing photo object, and the data object itself is
                // not replaced.
                data.photo.setBitmap(bitmap);
                live.setValue(data);
                return;
            }
            case 5: {
                Pair pair = (Pair) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                // pair.first is stored as the QR code and pair.second as the photo URL.
                data.qrCode = (String) pair.first;
                data.photoUrl = (String) pair.second;
                live.setValue(data);
                return;
            }
            case 6: {
                String[] categoryIds = new String[1];
                List list = (List) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                // The chosen category id both updates the data and becomes the query argument.
                categoryIds[0] = data.categoryId = (String) list.get(0);
                // Changing the category clears the chosen attribute ids and reloads
                // extraAttributeIds with the ids linked to the new category.
                data.attributeIds.clear();
                data.extraAttributeIds = DatabaseManager.queryStrings(AppBootstrap.appContext,
                        "SELECT ca.Id FROM CampaignAttribute ca\nINNER JOIN CampaignCategoryToCampaignAttribute cctca ON cctca.FK_CampaignAttribute = ca.Id\nWHERE cctca.FK_CampaignCategory=?\n ",
                        categoryIds);
                live.postValue(data);
                return;
            }
            default: {
                List list = (List) input;
                MutableLiveData<ElementEditViewModel.ElementEditData> live = viewModel.elementLive;
                ElementEditViewModel.ElementEditData data = live.getValue();
                // The incoming list replaces attributeIds itself and is not copied, so later
                // changes to that list show up in the data.
                data.attributeIds = list;
                live.postValue(data);
            }
        }
    }
}
