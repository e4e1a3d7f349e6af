package app.async;

import app.db.CursorAccessors;

/**
 * Hands a background task's result to its callback; DispatchRunnable posts it to the main looper
 * once the task has returned. Kind 1 binds the result, then tells the callback the task is done.
 */
public final class ResultRunnable implements Runnable {
    public final CursorAccessors callback;
    public final Object result;
    public final int kind;

    public ResultRunnable(CursorAccessors callback, Object result, int kind) {
        this.callback = callback;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            callback.bindItem(result);
            callback.onComplete();
        }
    }
}
