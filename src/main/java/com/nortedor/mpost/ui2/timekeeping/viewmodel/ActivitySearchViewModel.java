/*
 * Runs contract searches off the calling thread and publishes the resulting list rows, along with
 * the contract id that a row click or an explicit call asks to confirm. filterList bumps a
 * generation counter and hands a LoadUserActivitiesTask to TaskRunner on a fresh single-thread
 * executor. Its callback publishes rows only when no newer search has started since. The task
 * reads either filtered or all active contracts and turns each into a SearchResultItem whose click
 * listener writes into the same confirmation LiveData the view model exposes.
 */
package com.nortedor.mpost.ui2.timekeeping.viewmodel;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.UserActivityManager;
import com.nortedor.mpost.dataaccess.dom.ActivityClientDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityContractDAE;
import com.nortedor.mpost.dataaccess.dom.ActivityDAE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;
import com.nortedor.mpost.ui2.listitem.listitemadapter.CreateListItemsTask;
import com.nortedor.mpost.ui2.timekeeping.listitem.SearchResultItem;

import java.util.List;
import java.util.concurrent.Executors;

public class ActivitySearchViewModel extends MPostViewModel {

    private final MutableLiveData<List<SearchResultItem>> activityResultsLiveData =
            new MutableLiveData<>();
    private final MutableLiveData<String> startConfirmationActivityIdLiveData =
            new MutableLiveData<>();
    /**
     * Incremented by each filterList call; a callback compares its captured value against this to
     * tell whether its search is still the latest one.
     */
    private int searchGeneration;

    public void filterList(String contractName) {
        try {
            final int generation = ++searchGeneration;
            // A new executor is created per search; shutting it down in the finally block stops it
            // taking more work while letting the already submitted task run to completion, so its
            // thread ends once that search is done.
            exeggutor = Executors.newSingleThreadExecutor();
            new TaskRunner().execute(exeggutor,
                    new LoadUserActivitiesTask(
                            contractName,
                            startConfirmationActivityIdLiveData),
                    new Callback<List<SearchResultItem>>() {
                        @Override
                        public void onResult(List<SearchResultItem> items) {
                            // Drops stale results: typing "a" then "ab" gives generations 1 and 2,
                            // and if the "a" search finishes last its rows are ignored instead of
                            // overwriting the "ab" rows.
                            if (generation != searchGeneration) {
                                return;
                            }
                            activityResultsLiveData.setValue(items);
                        }

                        @Override
                        public void onError(Exception e) {
                            errorMessageLiveData.setValue(TranslationManager.getString(R.string.mpost_loading_error));
                        }
                    });
        } finally {
            exeggutor.shutdown();
        }
    }

    public void startConfirmationActivity(String contractId) {
        startConfirmationActivityIdLiveData.setValue(contractId);
    }

    public LiveData<List<SearchResultItem>> getActivityResultsLiveData() {
        return activityResultsLiveData;
    }

    public LiveData<String> getStartConfirmationActivityIdLiveData() {
        return startConfirmationActivityIdLiveData;
    }

    private static class LoadUserActivitiesTask extends CreateListItemsTask<ActivityContractDAE,
            SearchResultItem> {
        /**
         * Shared with the outer view model, so a row click and startConfirmationActivity publish
         * through the same LiveData.
         */
        private final MutableLiveData<String> startConfirmationActivityLiveData;
        private final String filter;

        private LoadUserActivitiesTask(String filter,
                                  MutableLiveData<String> startConfirmationActivityLiveData) {
            this.startConfirmationActivityLiveData = startConfirmationActivityLiveData;
            this.filter = filter;
        }

        @Override
        protected SearchResultItem getItem(ActivityContractDAE contract) {
            // A contract whose activity or client can't be looked up still yields a row, with an
            // empty string in place of the missing name.
            ActivityDAE activity =
                    UserActivityManager.getActivityFromId(contract.getActivityId());
            ActivityClientDAE client = UserActivityManager.getClientFromId(contract.getClientId());
            return new SearchResultItem(
                    contract.getId(),
                    activity != null ? activity.getName() : "",
                    client != null ? client.getName() : "",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each listener captures the contract of its own row, so a click
                            // reports that row's id.
                            startConfirmationActivityLiveData.setValue(contract.getId());
                        }
                    });
        }

        @Override
        protected List<ActivityContractDAE> getDataSource() {
            // A null, empty or whitespace-only filter such as "  " falls back to every active
            // contract instead of running a filtered search.
            if (filter != null && !filter.trim().isEmpty()) {
                return UserActivityManager.getFilteredContracts(filter);
            }
            return UserActivityManager.getActiveContracts();
        }
    }
}
