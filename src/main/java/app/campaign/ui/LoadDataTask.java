/*
 * Delivers background load results and errors to a CampaignRepository, with kind choosing how.
 * bindItem writes the TextRow list to itemsLive. Kind 0 uses postValue, which may be called from
 * any thread; every other kind uses setValue, which must run on the main thread. onException posts
 * a translated loading-error text to titleLive and logs the exception.
 */
package app.campaign.ui;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.items.TextRow;
import app.sync.TranslationManager;

import android.util.Log;

import java.util.List;

public final class LoadDataTask extends CursorAccessors {
    public final CampaignRepository repository;

    public LoadDataTask(CampaignRepository repository, int kind) {
        this.kind = kind;
        this.repository = repository;
    }

    @Override
    public final void bindItem(Object item) {
        switch (kind) {
            case 0:
                List<TextRow> adapter = (List<TextRow>) item;

                this.repository.itemsLive.postValue(adapter);

                break;
            case 1:
                List<TextRow> list = (List<TextRow>) item;

                this.repository.itemsLive.setValue(list);
                break;
            default:
                List<TextRow> items = (List<TextRow>) item;

                this.repository.itemsLive.setValue(items);
                break;
        }
    }

    /**
     * Values other than 0 and 1 behave like 1 in bindItem.
     */
    public final int kind;

    @Override
    public final void onException(Exception e) {
        switch (kind) {
            case 0:
            case 1:
                // postValue lets the error reach titleLive observers even when it is reported off
                // the main thread.
                this.repository.titleLive.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                Log.e("LoadMapsData", "onError: ", e);
                break;
            default:
                this.repository.titleLive.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                // Only the log tag separates kinds 0 and 1 from the rest; the posted text is the
                // same.
                Log.e("LoadCategoriesData", "onError: ", e);
                break;
        }
    }
}
