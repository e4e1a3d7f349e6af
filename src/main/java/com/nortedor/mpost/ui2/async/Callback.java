/*
 * Receives a task's result, or its error, and then a final notification.
 */
package com.nortedor.mpost.ui2.async;

public abstract class Callback<R> {
    public abstract void onResult(R result);
    public void onError(Exception e) {

    }

    public void onFinish() {
    }
}
