/*
 * Action for the begin row (kind 0) and the end row (any other kind, 1 in the loader). It posts a
 * TaskEvent named begintask or endtask, with action begin or end, no message and success true, to
 * the loader's taskEvents.
 */
package app.mission;

public final class TaskStatusRunnable implements Runnable {
    public final int kind;
    public final MissionDetailViewModel.TaskListLoader owner;

    public TaskStatusRunnable(MissionDetailViewModel.TaskListLoader taskListLoader, int kind) {
        this.kind = kind;
        this.owner = taskListLoader;
    }

    @Override
    public final void run() {
        MissionDetailViewModel.TaskListLoader taskListLoader;
        switch (this.kind) {
            case 0:
                taskListLoader = this.owner;
                taskListLoader.getClass();
                taskListLoader.taskEvents.postValue(new MissionDetailViewModel.TaskEvent("begintask", "begin", null, true));
                return;
            default:
                taskListLoader = this.owner;
                taskListLoader.getClass();
                taskListLoader.taskEvents.postValue(new MissionDetailViewModel.TaskEvent("endtask", "end", null, true));
                return;
        }
    }
}
