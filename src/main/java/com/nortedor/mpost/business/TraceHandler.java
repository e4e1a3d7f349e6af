/*
 * Implements tracing by queueing one TraceQAE per non-empty method name; empty or null names are
 * dropped.
 */
package com.nortedor.mpost.business;

import com.nortedor.mpost.queued.action.TraceQAE;
import com.nortedor.shared.ITraceHandler;
import com.nortedor.shared.Tools;

public class TraceHandler implements ITraceHandler
{
    @Override
    public void trace(String methodName)
    {
        if (!Tools.Strings.isEmpty(methodName))
            ActionQueue.enqueueAction(new TraceQAE(methodName));
    }

}
