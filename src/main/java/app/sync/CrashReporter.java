/*
 * Reports an uncaught exception as one line with the thread name and message through
 * ServiceLocator.callback, then forwards it to AppBootstrap.defaultExceptionHandler.
 */
package app.sync;

import app.util.ServiceLocator;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    @Override
    public final void uncaughtException(Thread thread, Throwable t) {
        // Errors while reporting are swallowed so the forwarding below still runs.
        try {
            String s = "UNHANDLED EXCEPTION: thread " + thread.getName();
            s = s + ", " + t.getMessage();
            ServiceLocator.callback.onResult(s);
        } catch (Throwable localThrowable) {}
        if (AppBootstrap.defaultExceptionHandler != null)
            AppBootstrap.defaultExceptionHandler.uncaughtException(thread,t);
    }
}
