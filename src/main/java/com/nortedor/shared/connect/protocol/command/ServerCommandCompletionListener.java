/*
 * Callback that notifyCompletion calls when a command finishes or is aborted.
 */
package com.nortedor.shared.connect.protocol.command;

public interface ServerCommandCompletionListener
{
    void onCommandComplete();
}
