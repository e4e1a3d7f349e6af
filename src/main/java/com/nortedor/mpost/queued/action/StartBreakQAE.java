package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to start a break.
 */
public class StartBreakQAE extends QueuedAction {
    public String employeeId;
    public String siteId;
    public String reason;
    public int breakType;

    /**
     * Three short strings are followed by the break type, in the same order as write().
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.employeeId = in.readShortString();
        this.siteId = in.readShortString();
        this.reason = in.readShortString();
        this.breakType = in.readInt();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(employeeId);
        out.writeShortString(siteId);
        out.writeShortString(reason);
        out.writeInt(breakType);
    }

    /**
     * Arguments go out in a different order from storage: siteId, breakType, employeeId, reason.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.hasDiscount(siteId, breakType, employeeId, reason);
    }

    public StartBreakQAE() {
    }

    // the argument is ignored
    public StartBreakQAE(int ignored) {
    }

    public StartBreakQAE(String employeeId, String siteId, String reason, int breakType) {
        this.employeeId = employeeId;
        this.siteId = siteId;
        this.reason = reason;
        this.breakType = breakType;
    }
}
