package net.dralafen.core;

/**
 * Told when a PendingCall completes; the call's success and result are set before it runs.
 */
public interface CompletionListener {
    void run();
}
