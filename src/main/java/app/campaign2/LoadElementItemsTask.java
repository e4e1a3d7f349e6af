/*
 * Callback for an ElementsByOccurrenceLoader run. On success it keeps the raw items in the view
 * model, copies the loader's counts into the shared filterState, and posts both the filtered items
 * and the filter. On failure it posts an error text and zeroed counts.
 */
package app.campaign2;

import app.sync.TranslationManager;

import app.ids.StringIds;

import app.campaign.InspectionItemFactory;
import app.campaign.ui.FilterItem;

import android.util.Log;

import java.util.List;

public final class LoadElementItemsTask extends app.db.CursorAccessors {

    public final InspectionItemFactory loader;
    public final CampaignDetailsViewModel viewModel;

    public LoadElementItemsTask(CampaignDetailsViewModel viewModel, CampaignDetailsViewModel.ElementsByOccurrenceLoader loader) {
        this.viewModel = viewModel;
        this.loader = loader;
    }

    @Override
    public final void onException(Exception e) {
        viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));

        Log.e("LoadElementItemsTask", "onError: ", e);

        // Counts are reset and the filter is still posted, so observers do not keep counts from an
        // earlier load.
        viewModel.filterState.setCounts(0, 0, 0, 0);
        viewModel.selectedZoneData.postValue(viewModel.filterState);
    }

    @Override
    public final void bindItem(Object result) {
        List items = (List)result;
        viewModel.elements = items;

        // Read from the same loader that produced the result, in the order total, inspected,
        // uninspected, anomalies; the array needs at least four entries.
        int[] counts = loader.counts;
        int total = counts[0];
        int inspected = counts[1];
        int uninspected = counts[2];
        int anomalies = counts[3];

        FilterItem filter = viewModel.filterState;
        filter.setCounts(total, inspected, uninspected, anomalies);

        viewModel.filteredData.postValue(
                CampaignDetailsViewModel.filterElements(filter.getState(),
                viewModel.elements));
        viewModel.selectedZoneData.postValue(filter);
    }
}
