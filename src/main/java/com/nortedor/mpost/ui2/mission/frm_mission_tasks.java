package com.nortedor.mpost.ui2.mission;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;
import app.bus.MPostHelper;
import app.ui.callbacks.MissionTaskObserver;
import com.nortedor.mpost.R;
import executor.MainThreadExecutor;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.messages.TaskCallback;
import app.mission.MissionDetailViewModel;
import app.missions.MissionTaskItem;
import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.MissionTemplate;
import app.guard.GuardManager;
import app.sync.AppBootstrap;
import app.sync.MissionAlerts;
import app.sync.MissionAlerts.MissionNotifications;
import app.sync.TranslationManager;
import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.snackbar.Snackbar;
import com.nortedor.mpost.queued.action.SkipMissionTaskQAE;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Task list for one mission occurrence, chosen by the "mission_occurrence_id" extra. Request code
 * 2 opens the skip-reason screen for a single task, 3 opens it to end the mission, and 1 reports a
 * task completion.
 */
public class frm_mission_tasks extends StatusBarActivity {
    public static final int NO_RESULT = RESULT_CANCELED;

    public MissionDetailViewModel viewModel;

    public TextView occurrenceView, titleView, statusView;
    public ListView taskList;
    public View emptyView, progressView;

    public ListItemAdapter3<MissionTaskItem> taskAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_mission_tasks);

        super.onCreate(savedInstanceState);

        setStatusResource(StringIds.mpost_menu_leftdrawer_missions);

        featureFlags.mission = false;

        occurrenceView = findViewById(R.id.mission_title_text_view);
        titleView = findViewById(R.id.mission_occurrence_title_text_view);
        statusView = findViewById(R.id.mission_status_text_view);
        taskList = findViewById(R.id.mission_task_list);
        emptyView = findViewById(R.id.empty_list_placeholder);
        progressView = findViewById(R.id.view_progress_bar);

        taskAdapter = new ListItemAdapter3<MissionTaskItem>();
        taskList.setAdapter(taskAdapter);

        viewModel = new ViewModelProvider(this).get(MissionDetailViewModel.class);

        // The same id is loaded into a MissionOccurrence twice. Here it fills the header info, and
        // below it drives acknowledgement.
        String missionId = savedExtras.getString("mission_occurrence_id");
        MissionDetailViewModel model = this.viewModel;
        Context context = AppBootstrap.appContext;
        MissionOccurrence occurrence = new MissionOccurrence();
        occurrence.loadByStringId(context, missionId);
        MissionTemplate template = MissionAlerts.loadMission(occurrence.missionTemplateId);
        GuardManager session = GuardManager.instance;
        MutableLiveData<MissionDetailViewModel.MissionSnapshot> missionInfo = model.missionInfo;
        String templateTitle = template.name;
        // keepAlive is called only when a session exists.
        if (session != null) {
            session.keepAlive();
        }
        Date startDate = occurrence.plannedStartDate;
        Date endDate = occurrence.plannedEndDate;
        String occurrenceId = occurrence.id;
        missionInfo.setValue(new MissionDetailViewModel.MissionSnapshot(templateTitle, startDate, endDate, occurrenceId));
        try {
            model.booleanData.setValue(Boolean.TRUE);
            // One single-thread executor per load. shutdown() in the finally block stops further
            // submissions but lets the submitted LoadTasksTask finish.
            model.executor = Executors.newSingleThreadExecutor();
            MainThreadExecutor runner = new MainThreadExecutor();
            ExecutorService executor = model.executor;
            MutableLiveData<MissionDetailViewModel.TaskEvent> taskEvent = model.taskEvent;
            MutableLiveData<MissionDetailViewModel.TaskFlagEvent> taskFlagEvent = model.taskFlagEvent;
            runner.runCallableOnMain(executor, new MissionDetailViewModel.TaskListLoader(missionId, taskEvent, taskFlagEvent),
                    new TaskCallback(1, model));
        } finally {
            model.executor.shutdown();
        }

        // Flag the pending alert for this mission and mark the mission as acknowledged.
        if (!StringUtils.isNullOrEmpty(missionId)) {
            Context appCtx = AppBootstrap.appContext;
            if (appCtx != null) {
                MissionOccurrence mo = new MissionOccurrence();
                if (mo.loadByStringId(appCtx, missionId)) {
                    if (!StringUtils.isNullOrEmpty(missionId)) {
                        // toStartMissions is shared with notification code, so read it and flag the
                        // alert only while holding MissionNotifications.stateLock.
                        synchronized (MissionNotifications.stateLock) {
                            MissionNotifications.ActiveMissionAlert alert =
                                    MissionNotifications.toStartMissions.get(missionId);
                            if (alert != null) {
                                alert.dismissed = true;
                            }
                        }
                    } else {
                        int alertId = MissionNotifications.notificationIdCounter;
                    }
                    // Only the first opening writes acknowledged and forces a notification
                    // refresh. Later openings find it already true and skip both.
                    if (!mo.acknowledged) {
                        mo.acknowledged = true;
                        mo.updateFromContext(appCtx);
                        MissionNotifications.refreshMissionNotifications(appCtx, /*forceUpdate=*/true);
                    }
                }
            }
        }

        viewModel.taskEvent.observe(this, new MissionTaskObserver(this, 0));
        viewModel.taskFlagEvent.observe(this, new MissionTaskObserver(this, 1));
        viewModel.taskItems.observe(this, new MissionTaskObserver(this, 2));
        viewModel.missionInfo.observe(this, new MissionTaskObserver(this, 3));
        viewModel.booleanData.observe(this, new MissionTaskObserver(this, 4));
        viewModel.stringData.observe(this, new MissionTaskObserver(this, 5));
    }

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    /**
     * Finishes with RESULT_OK. The "mission_occurrence_id" extra carries missionInfo's title, or
     * "" when missionInfo holds no value.
     */
    public final void returnOccurrenceResult() {
        Intent intent = new Intent();
        String result = "";
        if (this.viewModel.missionInfo.getValue() != null) {
            result = this.viewModel.missionInfo.getValue().title;
        }
        intent.putExtra("mission_occurrence_id", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void showTaskCompleted(String taskId) {
        View content = findViewById(2131232052);
        // The boolean from updateTaskTimes picks the message: true shows the completed text, false
        // the not-completed text.
        boolean completedAll = this.viewModel.updateTaskTimes(taskId, false);
        String message = TranslationManager.getTranslation(completedAll ?
                StringIds.mpost_missions_task_complete :
                    StringIds.mpost_missions_task_not_complete);
        Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * viewModel.missionId carries the id across the child screen. onActivityResult reads it, then
     * clears it. endTask selects request 3, otherwise 2.
     */
    public final void startSkipReason(String missionId, boolean reasonRequired, boolean endTask) {
        this.viewModel.missionId = missionId;
        Intent intent = new Intent(this, frm_mission_skip_reason.class);
        intent.putExtra("mission_skip_reason_required_key", reasonRequired);
        startActivityForResult(intent, endTask ? 3 : 2);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        View content = findViewById(2131232052);
        switch (requestCode) {
            case 1: {
                showTaskCompleted(this.viewModel.missionId);
                break;
            }
            case 2: {
                if (resultCode == RESULT_OK) {
                    String taskId = this.viewModel.missionId;
                    String skipReason = null;
                    if (data != null) {
                        Bundle params = data.getExtras();
                        skipReason = params.getString("skip_reason_key");
                    }
                    Context appCtx = AppBootstrap.appContext;
                    MissionTaskOccurrence taskOccurrence = new MissionTaskOccurrence();
                    // A skip is stored only for a task that loads and is neither completed nor
                    // skipped. Repeated results therefore keep the first skip time and enqueue no
                    // second action.
                    if (taskOccurrence.loadByStringId(appCtx, taskId)
                            && taskOccurrence.completeDate == null && taskOccurrence.skipDate == null) {
                        // The same timestamp is saved locally and sent in the queued action, so
                        // both records agree.
                        Date skippedAt = taskOccurrence.skipDate = StringUtils.currentDate(appCtx);
                        taskOccurrence.skipComment = skipReason;
                        taskOccurrence.updateFromContext(appCtx);
                        String taskOccurrenceId = taskOccurrence.id;
                        SkipMissionTaskQAE action = new SkipMissionTaskQAE(0);
                        action.taskOccurrenceId = taskOccurrenceId;
                        action.skipReason = skipReason;
                        action.skipDate = skippedAt;
                        MPostHelper.requestUpload(action);
                    }
                    // updateTaskTimes runs even when nothing was stored above. The snackbar
                    // appears only when it returns true.
                    boolean skipped = this.viewModel.updateTaskTimes(taskId, true);
                    if (skipped) {
                        String message = TranslationManager.getTranslation(StringIds.mpost_missions_task_skipped);
                        Snackbar.make(content, message, Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 3: {
                if (resultCode == RESULT_OK) {
                    String skipReason = null;
                    if (data != null) {
                        Bundle params = data.getExtras();
                        skipReason = params.getString("skip_reason_key");
                    }
                    // The reason may be null when the result carries no data. After ending the
                    // mission, the screen closes with RESULT_OK.
                    this.viewModel.endMission(skipReason);
                    returnOccurrenceResult();
                }
                break;
            }
        }
        // Cleared after every request code and result, cancelled ones included, so a later result
        // cannot act on a stale id.
        this.viewModel.missionId = "";
    }
}
