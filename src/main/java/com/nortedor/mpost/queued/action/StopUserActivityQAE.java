package com.nortedor.mpost.queued.action;

import app.model4.ActionLog;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to stop a user activity.
 */
public class StopUserActivityQAE extends QueuedAction {
    public String actionLogId;

    public StopUserActivityQAE() {
    }

    public StopUserActivityQAE(String actionLogId) {
        this.actionLogId = actionLogId;
    }

    @Override
    public final void read(ByteReader in) throws IOException {
        this.actionLogId = in.readShortString();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(actionLogId);
    }

    /**
     * This sends the serverId and endDate held by the local log for actionLogId. Nothing local is
     * updated.
     */
    @Override
    public final boolean execute(Context ctx) {
        ActionLog log = new ActionLog();
        log.loadByStringId(ctx, actionLogId);
        return ServiceLocator.syncInfo.hasPlan(log.serverId, log.endDate);
    }
}
