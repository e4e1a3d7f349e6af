package app.listeners;

import com.nortedor.mpost.ui2.frm_trip_job;

/**
 * Runnable that pushes one stored progress value into the countdown task's progress bar when it
 * runs.
 */
public final class ProgressUpdater implements Runnable {
    public final long progress;
    public final com.nortedor.mpost.ui2.frm_trip_job.CountdownTask holder;

    public ProgressUpdater(com.nortedor.mpost.ui2.frm_trip_job.CountdownTask holder, long progress) {
        this.holder = holder;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The long is cast to int, so values beyond the int range wrap instead of saturating.
        holder.progressBar.setProgress((int) progress);
    }
}
