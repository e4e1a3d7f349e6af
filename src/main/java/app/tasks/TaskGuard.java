package app.tasks;

/**
 * A guard held while a prepared task runs; DispatchRunnable releases it when the task ends,
 * whether or not the task threw.
 */
public final class TaskGuard {

    public interface Releaser {
        void release();
    }
}
