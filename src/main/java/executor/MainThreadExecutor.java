/*
 * Submits a callable together with its CursorAccessors callback to a caller-supplied executor,
 * wrapped in app.dispatch.DispatchRunnable with kind 7.
 */
package executor;

import app.db.CursorAccessors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class MainThreadExecutor {
  public final Handler mainHandler;

  public MainThreadExecutor() {
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * The instance and static forms submit the same runnable, and neither one uses mainHandler.
   */
  public final <R> void runCallableOnMain(Executor executor, Callable<R> listener, CursorAccessors callback) {
    executor.execute(new app.dispatch.DispatchRunnable(listener, 7, callback));
  }

  public static <R> void runCallable(Executor executor, Callable<R> listener, CursorAccessors callback) {
    executor.execute(new app.dispatch.DispatchRunnable(listener, 7, callback));
  }
}
