/*
 * Receives the result of a campaign load started by CampaignListViewModel and publishes it through
 * that view model's LiveData. It reads the status totals the loader added up while building rows.
 * On success it caches the rows, sets the campaign filter's counts and posts the filtered list. On
 * failure it posts an error text and sets all counts to zero.
 */
package app.campaign2;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.campaign.ui.FilterItem;

import app.db.CursorAccessors;

import android.util.Log;

import java.util.List;

public final class CampaignItemsCallback extends CursorAccessors {
    public final CampaignListViewModel viewModel;
    public final CampaignListViewModel.CampaignItemsLoader loader;

    public CampaignItemsCallback(CampaignListViewModel viewModel, CampaignListViewModel.CampaignItemsLoader loader) {
        this.viewModel = viewModel;
        this.loader = loader;
    }

    @Override
    public final void onException(Exception exception) {
        viewModel.stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        Log.e("LoadCampaignItemsTask", "onError: ", exception);

        FilterItem filter = viewModel.campaignFilter;
        filter.setCounts(0, 0, 0, 0);
        // on failure the element list, filtered by the element filter, is shown
        viewModel.campaignItems.setValue(viewModel.filterElements(viewModel.elementFilter.getState(), viewModel.elements));
        viewModel.filterState.setValue(filter);
    }

    @Override
    public final void onComplete() {
        // Lowers the loading flag that loadItems raised before starting the task.
        viewModel.booleanData.setValue(false);
    }

    @Override
    public final void bindItem(Object result) {
        List data = (List) result;
        viewModel.campaigns = data;
        // Indices 0 to 3 hold the totals CampaignItemsLoader.toFilterRow summed: all active
        // campaigns, those Ready, those InProgress, and those with open anomalies.
        int totalCount = loader.counters[0];
        int readyCount = loader.counters[1];
        int inProgressCount = loader.counters[2];
        int anomalyCount = loader.counters[3];
        FilterItem filter = viewModel.campaignFilter;
        filter.setCounts(totalCount, readyCount, inProgressCount, anomalyCount);
        // The stored filter state is applied to the new rows, so a reload keeps the campaign
        // filter the user picked; filterState is posted after the list.
        viewModel.campaignItems.setValue(viewModel.filterCampaigns(filter.getState(), viewModel.campaigns));
        viewModel.filterState.setValue(filter);
    }
}
