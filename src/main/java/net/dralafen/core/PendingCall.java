/*
 * Tracks one call's code, token, status flags and result, and runs its CompletionListener when
 * complete is called.
 */
package net.dralafen.core;

import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;

/**
 * Holds the state of a call and notifies its listener once it completes.
 */
public final class PendingCall {
    public final short code;
    public final Object token;
    public boolean started = false;
    public boolean finished = false;
    public boolean success = false;
    public boolean cancelled;
    public CompletionListener listener;
    public ServerConnectionIncomingReply handle;
    public Object result;
    public long timestamp;

    public PendingCall(short code, Object token, CompletionListener listener) {
        this.code = code;
        this.token = token;
        this.listener = listener;
    }

    /**
     * finished and success are set before the listener runs, so the listener sees the final state.
     * Nothing prevents repeated calls, and each call runs the listener again.
     */
    public final void complete(boolean failure) {
        this.success = !failure;
        this.finished = true;

        CompletionListener listener = this.listener;
        if (listener != null) {
            try {
                // Any Throwable from the listener is swallowed, so complete always returns
                // normally.
                listener.run();
            } catch (Throwable ignore) {
                // listener errors are ignored
            }
        }
    }
}
