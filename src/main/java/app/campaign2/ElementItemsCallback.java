/*
 * Receives the result of an element load and publishes it through CampaignListViewModel, in the
 * same way CampaignItemsCallback does for campaigns. On success it caches the rows in elements,
 * posts them filtered by the element filter, and copies the loader's four counts into that filter.
 * On failure it posts an error text and sets the counts to zero, leaving the displayed list
 * unchanged.
 */
package app.campaign2;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.campaign.InspectionItemFactory;
import app.campaign.ui.FilterItem;

import app.db.CursorAccessors;

import android.util.Log;

import java.util.List;

public final class ElementItemsCallback extends CursorAccessors {
    public final CampaignListViewModel viewModel;
    public final InspectionItemFactory loader;

    public ElementItemsCallback(CampaignListViewModel viewModel, CampaignListViewModel.ElementItemsLoader loader) {
        this.viewModel = viewModel;
        this.loader = loader;
    }

    @Override
    public final void onException(Exception exception) {
        viewModel.stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        Log.e("LoadElementItemsTask", "onError: ", exception);

        FilterItem filter = viewModel.elementFilter;
        filter.setCounts(0, 0, 0, 0);
        viewModel.filterState.setValue(filter);
    }

    @Override
    public final void onComplete() {
        // Lowers the loading flag raised in loadItems.
        viewModel.booleanData.setValue(false);
    }

    @Override
    public final void bindItem(Object result) {
        List data = (List) result;
        viewModel.elements = data;
        // The selected element filter state is applied, so a reload keeps the user's current
        // filter.
        viewModel.campaignItems.setValue(viewModel.filterElements(viewModel.elementFilter.getState(), data));
        // The four counts come from the InspectionItemFactory that built the rows and go to
        // setCounts in index order 0 to 3; they are set after the list is posted.
        int totalCount = loader.counts[0];
        int readyCount = loader.counts[1];
        int inProgressCount = loader.counts[2];
        int anomalyCount = loader.counts[3];
        FilterItem filter = viewModel.elementFilter;
        filter.setCounts(totalCount, readyCount, inProgressCount, anomalyCount);
        viewModel.filterState.setValue(filter);
    }
}
