/*
 * Base ViewModel that owns an optional ExecutorService for background work, plus a Boolean and a
 * String LiveData for results. replaceExecutor installs a new executor only when none is live, and
 * onCleared shuts the current one down when the ViewModel is discarded.
 */
package app.listeners;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AsyncViewModel extends ViewModel {
    public ExecutorService executor;
    public final MutableLiveData<Boolean> booleanData = new MutableLiveData<>();
    public final MutableLiveData<String> stringData = new MutableLiveData<>();

    /**
     * Shuts the executor down, waiting up to one second before forcing it.
     */
    @Override
    public final void onCleared() {
        final ExecutorService executor = this.executor;
        if (executor != null) {
            executor.shutdown();
            try {
                // Queued tasks get at most one second to finish; if they are still running, or the
                // wait is interrupted, shutdownNow interrupts them.
                if (!executor.awaitTermination(1000L, TimeUnit.MILLISECONDS))
                    executor.shutdownNow();
            } catch (InterruptedException ex) {
                executor.shutdownNow();
            }
        }
    }

    public final ExecutorService replaceExecutor(ExecutorService executor) {
        final ExecutorService oldExecutor = this.executor;
        // The argument is kept only when no executor is set or the old one is shut down, so
        // callers must use the return value: two calls with fresh pools keep the first pool and
        // return it both times.
        if (
            (oldExecutor == null)
            || oldExecutor.isShutdown()
            || oldExecutor.isTerminated()
        ) {
            this.executor = executor;
        }
        return this.executor;
    }
}
