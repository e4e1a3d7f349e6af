package app.tasks;

import com.nortedor.mpost.ui2.frm_break;
import com.nortedor.mpost.ui2.frm_trip_job;

/**
 * Runs on the UI thread once a timer task has reached its end. Kind 10 takes a frm_break and
 * refreshes its break view; kind 11 takes a frm_trip_job.CountdownTask, fills its progress bar
 * and enables its button.
 */
public final class PostLayoutTask implements Runnable {
    public final int kind;
    public final Object target;

    public PostLayoutTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10: {
                ((frm_break) this.target).updateBreakView();
                break;
            }
            case 11: {
                frm_trip_job.CountdownTask task = (frm_trip_job.CountdownTask) this.target;
                task.progressBar.setProgress(task.progressBar.getMax());
                task.button.setEnabled(true);
                break;
            }
            default:
                break;
        }
    }
}
