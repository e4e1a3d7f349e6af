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
    public String guardroomId;
    public String breakTemplateId;
    public int timestamp;

    /**
     * Three short strings are followed by the timestamp, in the same order as write().
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.employeeId = in.readShortString();
        this.guardroomId = in.readShortString();
        this.breakTemplateId = in.readShortString();
        this.timestamp = in.readInt();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(employeeId);
        out.writeShortString(guardroomId);
        out.writeShortString(breakTemplateId);
        out.writeInt(timestamp);
    }

    /**
     * Arguments go out in a different order from storage: guardroomId, timestamp, employeeId,
     * breakTemplateId.
     */
    @Override
    public final boolean execute(Context ctx) {
        return ServiceLocator.syncInfo.hasDiscount(guardroomId, timestamp, employeeId, breakTemplateId);
    }

    public StartBreakQAE() {
    }

    // the argument is ignored
    public StartBreakQAE(int ignored) {
    }

    public StartBreakQAE(String employeeId, String guardroomId, String breakTemplateId, int timestamp) {
        this.employeeId = employeeId;
        this.guardroomId = guardroomId;
        this.breakTemplateId = breakTemplateId;
        this.timestamp = timestamp;
    }
}
