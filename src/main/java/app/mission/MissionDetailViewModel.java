/*
 * Backs a mission detail screen with LiveData for the task rows, row events, mission info and task
 * flag events. TaskListLoader reads one mission occurrence's task occurrences and builds a row per
 * task with two click runnables. In onResult it places begin and end rows around them.
 * updateTaskTimes copies a task's stored complete or skip date into its row and moves the row to
 * the end. endMission stamps the occurrence's real end date and queues an upload of that end.
 */
package app.mission;

import app.missions.MissionTaskItem;

import app.sync.AppBootstrap;
import app.sync.MissionAlerts;
import app.sync.TranslationManager;

import app.model4.MissionOccurrence;
import app.model4.MissionTaskOccurrence;
import app.model4.MissionTaskTemplate;
import app.model4.MissionTemplate;

import app.util.StringUtils;

import app.ids.StringIds;

import app.db.DatabaseManager;

import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;

import app.list.ItemListTask;

import app.bus.MPostHelper;

import app.listeners.AsyncViewModel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.nortedor.mpost.queued.action.EndMissionQAE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MissionDetailViewModel extends AsyncViewModel {
    public String missionId;
    public final MutableLiveData<List<MissionTaskItem>> taskItems = new MutableLiveData();
    public final MutableLiveData<TaskEvent> taskEvent = new MutableLiveData();
    public final MutableLiveData<MissionSnapshot> missionInfo = new MutableLiveData();
    public final MutableLiveData<TaskFlagEvent> taskFlagEvent = new MutableLiveData();

    /**
     * Returns false without touching LiveData when the record has no id or has neither date set.
     * If the row is not found, it sets a translated error on stringData. It uses setValue, so it
     * must run on the main thread.
     */
    public final boolean updateTaskTimes(String taskId, boolean skipped) {
        Context context = AppBootstrap.appContext;
        MissionTaskOccurrence dbRecord = new MissionTaskOccurrence();
        dbRecord.loadByStringId(context, taskId);
        if (dbRecord.id == null || dbRecord.id.isEmpty() || (dbRecord.completeDate == null && dbRecord.skipDate == null)) {
            return false;
        }
        boolean updated = false;
        MutableLiveData<List<MissionTaskItem>> items = this.taskItems;
        List<MissionTaskItem> tasks = (List) items.getValue();
        if (tasks != null && !tasks.isEmpty()) {
            for (int i = 0; i < tasks.size(); i++) {
                MissionTaskItem item = tasks.get(i);
                if (item.taskKey.equals(taskId)) {
                    // Only the date for the given kind is copied, and the other date on the row is
                    // left as it was.
                    if (skipped) {
                        item.skippedDate = dbRecord.skipDate;
                    } else {
                        item.completedDate = dbRecord.completeDate;
                    }
                    // Move the updated task to the end of the list.
                    tasks.remove(i);
                    tasks.add(item);
                    updated = true;
                    break;
                }
            }
        }
        if (updated) {
            // The same list instance is set again. LiveData notifies observers on every setValue,
            // so the reorder reaches them.
            items.setValue(tasks);
        } else {
            this.stringData.setValue(TranslationManager.getTranslation(StringIds.mpost_error));
        }
        return updated;
    }

    public final void endMission(String missionNote) {
        // missionInfo must already hold a snapshot, and its title field is the value used to load
        // the occurrence.
        MissionSnapshot missionSnapshot = this.missionInfo.getValue();
        String missionTitle = missionSnapshot.title;
        Context context = AppBootstrap.appContext;
        MissionOccurrence dbRecord = new MissionOccurrence();
        dbRecord.loadByStringId(context, missionTitle);
        // Proceeds only for a mission that has started and not yet ended, so a second call after a
        // successful end does nothing.
        if (!(dbRecord.realStartDate == null || dbRecord.realEndDate != null)) {
            Date endDate = StringUtils.currentDate(context);
            dbRecord.realEndDate = endDate;
            // The end date is saved locally before the upload action is queued with the same
            // timestamp.
            dbRecord.updateFromContext(context);
            EndMissionQAE action = new EndMissionQAE(0);
            action.missionId = dbRecord.id;
            action.missionNote = missionNote;
            action.endTime = endDate;
            MPostHelper.requestUpload(action);
        }
    }

    public static final class TaskFlagEvent {
        public final Boolean flag;
        public final String taskId;

        public TaskFlagEvent(String taskId, Boolean flag) {
            this.taskId = taskId;
            this.flag = flag;
        }
    }

    /**
     * Task rows fill it with occurrence id, template type, object id and mandatory flag. The begin
     * and end rows use fixed names with success true.
     */
    public static final class TaskEvent {
        public final String actionName;
        public final String eventName;
        public final String message;
        public final boolean success;

        public TaskEvent(String eventName, String actionName, String message, boolean success) {
            this.eventName = eventName;
            this.actionName = actionName;
            this.message = message;
            this.success = success;
        }
    }

    public static final class MissionSnapshot {
        public final Date endDate;
        public final String missionId;
        public final Date startDate;
        public final String title;

        public MissionSnapshot(String missionId, Date startDate, Date endDate, String title) {
            this.missionId = missionId;
            this.startDate = startDate;
            this.endDate = endDate;
            this.title = title;
        }
    }

    /**
     * Loads and orders the detail rows. The constructor reads the occurrence and its template
     * synchronously, and canStart is true once the mission has a real start date. items collects
     * the rows that go after the end row.
     */
    public static final class TaskListLoader extends ItemListTask {
        public final ArrayList items = new ArrayList();
        public final boolean canStart;
        public final String occurrenceId;
        public final MissionOccurrence mission;
        public final MutableLiveData<TaskEvent> taskEvents;
        public final MissionTemplate template;
        public final MutableLiveData<TaskFlagEvent> statusEvents;

        public TaskListLoader(String occurrenceId, MutableLiveData<TaskEvent> taskEvents, MutableLiveData<TaskFlagEvent> statusEvents) {
            super(1);
            this.occurrenceId = occurrenceId;
            this.taskEvents = taskEvents;
            this.statusEvents = statusEvents;
            Context context = AppBootstrap.appContext;
            MissionOccurrence occurrence = new MissionOccurrence();
            occurrence.loadByStringId(context, occurrenceId);
            this.mission = occurrence;
            this.template = MissionAlerts.loadMission(occurrence.missionTemplateId);
            this.canStart = occurrence.realStartDate != null;
        }

        @Override
        public final ArrayList loadItems() {
            String newline = "\n";

            // Only tasks whose template is active are returned, ordered by template rank, with the
            // occurrence id bound to the placeholder.
            return DatabaseManager.queryListRaw(AppBootstrap.appContext, MissionTaskOccurrence.class,
                    new StringBuilder().append("SELECT mto.*").append(newline).append("FROM MissionTaskOccurrence mto").append(newline).append("INNER JOIN MissionTaskTemplate mtt ON mto.FK_MissionTaskTemplate = mtt.Id AND mtt.Active=1").append(newline).append("WHERE mto.FK_MissionOccurrence=? ORDER BY mtt.Rank ASC").toString(), new String[]{this.occurrenceId});
        }

        // Finished or skipped tasks are held back and appended after the begin/end rows.
        @Override
        public final ListItem toFilterRow(Object from) {
            MissionTaskOccurrence occurrence = (MissionTaskOccurrence) from;
            String missionTaskTemplateId = occurrence.missionTaskTemplateId;
            Context context = AppBootstrap.appContext;
            MissionTaskTemplate dbRecord = new MissionTaskTemplate();
            dbRecord.loadByStringId(context, missionTaskTemplateId);
            // Each row gets a kind 0 runnable that posts a TaskEvent and a kind 1 runnable that
            // posts a TaskFlagEvent. The template is loaded once per task.
            MissionTaskItem missionTaskItem = new MissionTaskItem(dbRecord, occurrence, new MissionTaskRunnable(this, occurrence, dbRecord, 0), new MissionTaskRunnable(this, occurrence, dbRecord, 1), this.canStart);
            if (occurrence.completeDate == null && occurrence.skipDate == null) {
                return missionTaskItem;
            }
            this.items.add(missionTaskItem);
            return null;
        }

        @Override
        public final void onResult(ArrayList arrayList) {
            MissionOccurrence missionOccurrence = this.mission;
            Date date = missionOccurrence.realStartDate;
            TaskStatusRunnable taskStatusRunnable = new TaskStatusRunnable(this, 0);
            // True when no active mission is currently started and unended, so a mission can be
            // begun only when none is running.
            boolean disable = DatabaseManager.queryOneWith(AppBootstrap.appContext, MissionOccurrence.class, "Active = 1 AND RealEndDate IS NULL AND RealStartDate IS NOT NULL", null, "PlannedStartDate ASC") == null;
            boolean inStartWindow = false;

            // The mission may only be started within its tolerance window around the planned dates.
            if (disable) {
                Date startDate = missionOccurrence.plannedStartDate;
                Date endDate = missionOccurrence.plannedEndDate;
                int tolerance = this.template.startTolerance;
                int endTolerance = this.template.endTolerance;
                Date now = StringUtils.currentDate(AppBootstrap.appContext);

                // Tolerances are minutes. Planned 10:00 to 11:00 with start tolerance 15 and end
                // tolerance 30 allows a start from 9:45 through 11:30.
                inStartWindow = now.getTime() >= (startDate.getTime() - ((long) tolerance) * 60000) && now.getTime() <= ((long) endTolerance) * 60000 + endDate.getTime();
            }
            MissionTaskItem missionTaskItem = new MissionTaskItem(date, taskStatusRunnable, inStartWindow);
            MissionTaskItem missionTaskItem2 = new MissionTaskItem(new TaskStatusRunnable(this, 1), this.canStart);
            // If not started, the order is begin row, open tasks, end row, then finished tasks. If
            // started, it is open tasks, end row, finished tasks, then the begin row last.
            if (this.mission.realStartDate == null) {
                arrayList.add(0, missionTaskItem);
            } else {
                this.items.add(missionTaskItem);
            }
            arrayList.add(missionTaskItem2);
            arrayList.addAll(this.items);
        }
    }
}
