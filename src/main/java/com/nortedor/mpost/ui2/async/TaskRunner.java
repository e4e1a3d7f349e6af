/*
 * Runs a Callable on an executor and reports the outcome to a Callback. On success, onResult and
 * then onFinish are posted to the main thread through a main-looper Handler. When the task throws,
 * the stack trace is printed and onError and then onFinish run directly on the worker thread.
 * execute uses the instance's handler, executeTask creates a handler for each run, and
 * executeSingleTask creates its own single-thread executor that shuts down after its one task.
 */
package com.nortedor.mpost.ui2.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskRunner {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public <R> void execute(Executor executor, Callable<R> task, Callback<R> callback) {
        executor.execute(() -> {

            try {
                R result = task.call();
                // Both callbacks run together on the main thread, so onFinish always follows
                // onResult.
                handler.post(() -> {
                    callback.onResult(result);
                    callback.onFinish();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // This path does not post to the handler, so error and finish handling run on the
                // executor thread.
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    // sets the callback runner to the main handler
    public static <R> void executeTask(Executor executor, Callable<R> task, Callback<R> callback) {
        executor.execute(() -> {
            Handler handler = new Handler(Looper.getMainLooper());

            try {
                R result = task.call();
                handler.post(() -> {
                    callback.onResult(result);
                    callback.onFinish();
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    public static <R> void executeSingleTask(Callable<R> task, Callback<R> callback) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            Handler handler = new Handler(Looper.getMainLooper());

            try {
                R result = task.call();
                handler.post(() -> {
                    callback.onResult(result);
                    callback.onFinish();
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(e);
                callback.onFinish();
            }
            finally {
                // Runs whether the task succeeds or fails; shutdown lets the current task finish
                // and releases the thread, because this executor is never reused.
                executorService.shutdown();
            }
        });
    }

}
