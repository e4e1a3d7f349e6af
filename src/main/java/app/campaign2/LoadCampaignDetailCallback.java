/*
 * Handles the CampaignDetail produced in the background. It publishes the detail to the view model
 * and immediately starts the map image load on a new single-thread executor, whose result goes to
 * CampaignDetailCallback. A failed detail load becomes the translated loading-error string.
 */
package app.campaign2;

import app.db.CursorAccessors;
import executor.MainThreadExecutor;
import app.ids.StringIds;
import app.sync.TranslationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoadCampaignDetailCallback extends CursorAccessors {
    public final CampaignDetailViewModel viewModel;

    public LoadCampaignDetailCallback(CampaignDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void onException(Exception e) {
        viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
    }

    @Override
    public final void bindItem(Object result) {
        CampaignDetailViewModel.CampaignDetail detail = (CampaignDetailViewModel.CampaignDetail) result;
        CampaignDetailViewModel vm = viewModel;
        // The detail is published before the map image starts loading, so observers receive the
        // text data before any image exists.
        vm.details.postValue(detail);
        try {
            vm.executor3 = Executors.newSingleThreadExecutor();
            MainThreadExecutor mainThreadExecutor = new MainThreadExecutor();
            ExecutorService executor = vm.executor3;
            String campaignId = detail.campaignId;
            String mapId = detail.text;
            double latitude = detail.latitude;
            double longitude = detail.longitude;
            CampaignDetailViewModel.MapImageLoader loader = new CampaignDetailViewModel.MapImageLoader();
            // loadMap receives the element's map id, and loadIcon receives the category icon id
            // stored in text; the left and top percents become the marker ratios.
            loader.elementId = campaignId;
            loader.mapId = mapId;
            loader.xRatio = latitude;
            loader.yRatio = longitude;
            mainThreadExecutor.runCallableOnMain(executor, loader, new CampaignDetailCallback(vm));
        } finally {
            // Shutting down right after submission still lets the loader finish; a later call
            // replaces executor3 with a fresh executor.
            vm.executor3.shutdown();
        }
    }
}
