/*
 * Forwards a Bitmap loaded in the background to an Observer, and on failure puts the translated
 * loading-error text into the detail view model's stringData.
 */
package app.campaign2;

import androidx.lifecycle.Observer;
import app.db.CursorAccessors;
import app.events.ElementDetailsBinder;
import app.ids.StringIds;
import app.sync.TranslationManager;

import android.graphics.Bitmap;

public final class BitmapCallback extends CursorAccessors {
    public final Observer callback;
    public final CampaignDetailViewModel viewModel;

    public BitmapCallback(CampaignDetailViewModel viewModel, ElementDetailsBinder callback) {
        this.viewModel = viewModel;
        this.callback = callback;
    }

    @Override
    public final void onException(Exception e) {
        // LiveData.setValue must be called on the main thread, unlike postValue, so this relies on
        // errors being delivered there.
        viewModel.stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
    }

    @Override
    public final void bindItem(Object result) {
        Bitmap bitmap = (Bitmap) result;
        callback.onChanged(bitmap);
    }
}
