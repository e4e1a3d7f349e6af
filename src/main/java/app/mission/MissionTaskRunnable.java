/*
 * Click action for one task row, bound to the loader's LiveData. Kind 0 posts a TaskEvent of
 * occurrence id, template type, object id and mandatory flag. Any other kind posts a TaskFlagEvent
 * of occurrence id and mandatory flag. postValue lets it run from any thread.
 */
package app.mission;

import app.model4.MissionTaskOccurrence;
import app.model4.MissionTaskTemplate;

public final class MissionTaskRunnable implements Runnable {
    public final int kind;
    public final MissionDetailViewModel.TaskListLoader owner;
    public final MissionTaskOccurrence occurrence;
    public final MissionTaskTemplate template;

    public MissionTaskRunnable(MissionDetailViewModel.TaskListLoader taskListLoader, MissionTaskOccurrence missionTaskOccurrence, MissionTaskTemplate missionTaskTemplate, int kind) {
        this.kind = kind;
        this.owner = taskListLoader;
        this.occurrence = missionTaskOccurrence;
        this.template = missionTaskTemplate;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MissionDetailViewModel.TaskListLoader taskListLoader = this.owner;
                taskListLoader.getClass();
                // The argument order matches TaskEvent's constructor: event name, action name,
                // message, success.
                taskListLoader.taskEvents.postValue(new MissionDetailViewModel.TaskEvent(this.occurrence.id, this.template.type, this.template.objectId, this.template.mandatory));
                return;
            default:
                MissionDetailViewModel.TaskListLoader taskListLoader2 = this.owner;
                taskListLoader2.getClass();
                taskListLoader2.statusEvents.postValue(new MissionDetailViewModel.TaskFlagEvent(this.occurrence.id, this.template.mandatory));
                return;
        }
    }
}
