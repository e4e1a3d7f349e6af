/*
 * Queued action that carries a tag, a mode, a level and an optional timeout, saves them in a fixed
 * byte layout and, when run, passes them to syncInfo.updateQuota and returns its result.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

public class SetTimerProtectionStateQAE extends QueuedAction {
    public int mode;
    public int level;
    public String tag;
    public Integer timeoutMillis;

    public SetTimerProtectionStateQAE() {
    }

    public SetTimerProtectionStateQAE(String tag, int mode, Integer timeoutMillis, int level) {
        this.tag = tag;
        this.mode = mode;
        this.timeoutMillis = timeoutMillis;
        this.level = level;
    }

    /**
     * Fields are read in the order write() emits them: mode, level, tag, then timeout.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.mode = in.readInt();
        this.level = in.readInt();
        // Tag and timeout are read only while bytes remain, so a record holding just mode and
        // level loads with both null.
        this.tag = in.hasRemaining() ? in.readShortString() : null;
        this.timeoutMillis = in.hasRemaining() ? in.readNullableInt() : null;
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeInt(mode);
        out.writeInt(level);
        out.writeShortString(tag);
        // The nullable encoding lets a null timeout survive a write and read.
        out.writeNullableInt(timeoutMillis);
    }

    @Override
    public final boolean execute(Context ctx) {
        // Arguments go out as tag, mode, timeout, level, which is neither field order nor wire
        // order.
        return ServiceLocator.syncInfo.updateQuota(tag, mode, timeoutMillis, level);
    }
}
