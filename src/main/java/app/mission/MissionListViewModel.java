/*
 * Loads the list of active, unfinished missions for display. loadMissions runs MissionListLoader
 * on a new single-thread executor through MainThreadExecutor. It toggles the inherited progress
 * flag around the load and routes errors to the inherited string LiveData. Each mission becomes a
 * ScheduleItem carrying its template and a row count.
 */
package app.mission;

import app.dispatch.DispatchRunnable;

import app.sync.TranslationManager;
import app.sync.MissionAlerts;
import app.sync.AppBootstrap;

import app.missions.ScheduleItem;

import app.model4.MissionOccurrence;
import app.model4.MissionTemplate;

import app.ids.StringIds;

import app.db.CursorAccessors;
import app.db.DatabaseManager;

import executor.MainThreadExecutor;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import app.list.ItemListTask;

import app.listeners.AsyncViewModel;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class MissionListViewModel extends AsyncViewModel {
    public final MutableLiveData<List<ScheduleItem>> missions = new MutableLiveData();
    public final MutableLiveData<String> errorMessage = new MutableLiveData();

    public final void loadMissions(final boolean showLoadProgress) {
        try {
            if (showLoadProgress) {
                booleanData.setValue(Boolean.valueOf(true));
            }
            // A fresh executor is created for each call, stored in the inherited field and shut
            // down in finally.
            executor = Executors.newSingleThreadExecutor();
            new MainThreadExecutor().runCallableOnMain(executor, new MissionListLoader(errorMessage), new CursorAccessors() {
                @Override
                public final void onException(Exception e) {
                    // These callbacks use postValue, which works from any thread, while bindItem
                    // uses setValue, which LiveData allows only on the main thread.
                    stringData.postValue(TranslationManager.getTranslation(StringIds.mpost_loading_error));
                    Log.e("LoadMissionItems", "onError: ", e);
                }

                @Override
                public final void onComplete() {
                    // The progress flag is cleared only if this call set it.
                    if (showLoadProgress) {
                        booleanData.postValue(Boolean.valueOf(false));
                    }
                }

                @Override
                public final void bindItem(Object item) {
                    missions.setValue((List) item);
                }
            });
        } finally {
            // shutdown stops new submissions but lets the load already submitted finish.
            executor.shutdown();
        }
    }

    public static final class MissionListLoader extends ItemListTask {
        public final MutableLiveData<String> titleSource;

        public MissionListLoader(MutableLiveData<String> titleSource) {
            super(1);
            this.titleSource = titleSource;
        }

        @Override
        public final ArrayList loadItems() {
            // Missions are the active ones with no real end date, earliest planned start first.
            return DatabaseManager.queryAllWith(AppBootstrap.appContext, MissionOccurrence.class, "Active=1 AND RealEndDate IS NULL", null, "PlannedStartDate ASC");
        }

        // The task count includes the extra begin and end rows.
        @Override
        public final ListItem toFilterRow(Object from) {
            MissionOccurrence missionOccurrence = (MissionOccurrence) from;
            MissionTemplate missionTemplate = MissionAlerts.loadMission(missionOccurrence.missionTemplateId);
            // Only active task templates are counted, e.g. 3 active templates give a count of 5.
            return new ScheduleItem(missionTemplate, missionOccurrence, DatabaseManager.queryInt(AppBootstrap.appContext, "SELECT Count(*)\nFROM MissionTaskTemplate mtt\nWHERE mtt.FK_MissionTemplate=? AND mtt.Active=1", missionTemplate.id) + 2, new DispatchRunnable(this, 1, missionOccurrence));
        }
    }
}
