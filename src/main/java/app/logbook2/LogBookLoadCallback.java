/*
 * Acts as the load callback for the logbook screen, writing its outcome into the shared
 * LogBookViewModel and reporting failures as translated text on its stringData.
 */
package app.logbook2;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;

import app.db.CursorAccessors;
import app.ids.StringIds;
import app.sync.TranslationManager;

/**
 * Receives the logbook's start-up load (GuardroomSyncTask): a search state starts the first
 * fetch; no state or a failure ends the load with the loading error.
 */
public final class LogBookLoadCallback extends CursorAccessors {
    public final LogBookViewModel viewModel;
    public final Context context;
    public final ExecutorService service;

    public LogBookLoadCallback(LogBookViewModel viewModel, Context context, ExecutorService service) {
        this.viewModel = viewModel;
        this.context = context;
        this.service = service;
    }

    @Override
    public final void bindItem(Object result) {
        if (result != null) {
            // The state is stored on the view model before fetchLogs is called with the saved
            // context.
            viewModel.searchState = (LogBookViewModel.SearchState) result;
            viewModel.fetchLogs(context);
        } else {
            viewModel.resetLoading();
            viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        }
    }

    @Override
    public final void onException(Exception e) {
        // Posts the error, logs it, clears the loading state and then stops the executor, so it
        // accepts no more work.
        viewModel.stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
        Log.e("GuardroomSyncTask", "onError: ", e);
        viewModel.resetLoading();
        service.shutdown();
    }
}
