package app.compat2;

@Deprecated
public final class CancellationSignal {
    public boolean canceled;
    public boolean cancelInProgress;
    public OnCancelListener onCancelListener;

    /**
     * Listens for cancellation.
     */
    public interface OnCancelListener {
        /**
         * Called when {@link CancellationSignal#cancel} is invoked.
         */
        void onCancel();
    }

    /**
     * Request to cancel the operation.
     * <p>
     * Only the first call has an effect. The current {@link OnCancelListener}, if any,
     * is invoked outside the lock; threads waiting in {@link #setOnCancelListener}
     * are woken up afterwards.
     * </p>
     */
    public final void cancel() {
        OnCancelListener listener;
        synchronized (this) {
            if (canceled) return;
            canceled = true;
            // While this flag is set, setOnCancelListener waits. A listener must not call
            // setOnCancelListener from onCancel, because the flag clears only after onCancel
            // returns.
            cancelInProgress = true;
            listener = this.onCancelListener;
        }
        try {
            if (listener != null) listener.onCancel();
        } finally {
            // The finally block clears the flag even if the listener throws, so waiting threads
            // are released.
            synchronized (this) {
                this.cancelInProgress = false;
                this.notifyAll();
            }
        }
    }

    /**
     * Sets the cancellation listener to be called when canceled.
     * <p>
     * Waits while a cancellation is in progress. If {@link CancellationSignal#cancel}
     * has already been called, then the provided listener is invoked immediately.
     * </p>
     *
     * @param listener The cancellation listener.
     */
    public final void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            while (cancelInProgress) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }

            // Passing the current listener again does nothing, so after a cancel it is not invoked
            // twice.
            if (onCancelListener == listener) return;
            onCancelListener = listener;
            if (!canceled || listener == null) return;
        }
        listener.onCancel();
    }
}
