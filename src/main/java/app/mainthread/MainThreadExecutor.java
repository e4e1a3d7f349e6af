/*
 * Singleton that runs Runnables on the main thread through a Handler on the main Looper; the
 * Handler is made the first time post is called and reused after that.
 */
package app.mainthread;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor extends app.db.CursorAccessors {
    // Section: static - Static state and accessors
    public static volatile MainThreadExecutor instance;

    public final AppState handlerHolder = new AppState();

    // Section: accessors - Static accessor for singleton instance
    public static MainThreadExecutor getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = new MainThreadExecutor();
            }
        }

        return instance;
    }

    public final void post(Runnable runnable) {
        AppState holder = handlerHolder;

        Handler mainHandler = holder.mainHandler;
        // Checked again under holder.lock, so concurrent first posts create only one handler.
        if (mainHandler == null) {
            synchronized (holder.lock) {
                mainHandler = holder.mainHandler;
                if (mainHandler == null) {
                    mainHandler = AppState.create(Looper.getMainLooper());
                    holder.mainHandler = mainHandler;
                }
            }
        }

        // Handler.post queues the runnable, so it runs later on the main thread, not inline, even
        // when called from there.
        mainHandler.post(runnable);
    }
}
