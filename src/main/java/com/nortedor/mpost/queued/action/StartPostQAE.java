package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to start a post
 */
public class StartPostQAE extends QueuedAction {
    public String employeeId;
    public String postId;
    public int timestamp;

    public StartPostQAE() {
    }

    // the argument is ignored
    public StartPostQAE(int ignored) {
    }

    /**
     * Two short strings are followed by the timestamp. Keep this in step with write().
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.employeeId = in.readShortString();
        this.postId = in.readShortString();
        this.timestamp = in.readInt();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(employeeId);
        out.writeShortString(postId);
        out.writeInt(timestamp);
    }

    /**
     * timestamp is passed between employeeId and postId, not in field order.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.isSubscribed(employeeId, timestamp, postId);
    }
}
