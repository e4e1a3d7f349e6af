/*
 * Receives the map preview built by MapImageLoader and publishes it, or the translated loading
 * error, to the detail view model.
 */
package app.campaign2;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.sync.TranslationManager;
import app.items.ImagePreview;

public final class CampaignDetailCallback extends CursorAccessors {
    public final CampaignDetailViewModel viewModel;

    public CampaignDetailCallback(CampaignDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onException(Exception e) {
        viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
    }

    @Override
    public final void bindItem(Object result) {
        ImagePreview image = (ImagePreview) result;
        // postValue can be called from any thread, and observers of imageResult receive the
        // preview later on the main thread.
        viewModel.imageResult.postValue(image);
    }
}
