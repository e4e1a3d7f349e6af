/*
 * Queued action holding one trace id, serialized as a var-length string, that succeeds when the
 * sync service reports that id as existing.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;

public class TraceQAE extends QueuedAction {

    public String traceId;

    public TraceQAE() {
    }

    public TraceQAE(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader r) throws IOException {
        // Uses var-length strings, not short strings. read() and write() must match.
        traceId = r.readVarString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter w) {
        w.writeVarString(traceId);
    }

    @Override
    public final boolean execute(Context context) {
        // A false result marks the action as not yet done.
        return ServiceLocator.syncInfo.exists(traceId);
    }
}
