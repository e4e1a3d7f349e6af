package com.nortedor.mpost.queued.action;

import app.queue.QueuedAction;
import app.util.Platform;
import app.util.ProtoCodec;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action whose result is whether the server reports traceId as existing.
 */
public class TraceQAE extends QueuedAction {

    public String traceId;

    public TraceQAE() {
    }

    public TraceQAE(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public final void readFrom(ProtoCodec.ProtoReader r) throws IOException {
        // Uses var-length strings, not short strings. readFrom and writeTo must match.
        traceId = r.readVarString();
    }

    @Override
    public final void writeTo(ProtoCodec.ProtoWriter w) {
        w.writeVarString(traceId);
    }

    @Override
    public final boolean execute(Context context) {
        return Platform.syncInfo.exists(traceId);
    }
}
