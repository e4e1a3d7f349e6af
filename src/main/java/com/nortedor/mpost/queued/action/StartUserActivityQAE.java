/*
 * Queued action that registers a started user activity: it loads the local ActionLog for
 * actionLogId, sends its logged action and start date to findCode, and writes the returned
 * serverId back into that log.
 */
package com.nortedor.mpost.queued.action;

import app.model4.ActionLog;

import app.sync.QueuedAction;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Code;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to start a user activity.
 */
public class StartUserActivityQAE extends QueuedAction {
    public String actionLogId;

    public StartUserActivityQAE() {
    }

    public StartUserActivityQAE(String actionLogId) {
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

    @Override
    public final boolean execute(Context ctx) {
        ActionLog log = new ActionLog();
        log.loadByStringId(ctx, actionLogId);
        Code status = ServiceLocator.syncInfo.findCode(log.loggedAction, log.startDate);
        boolean success = status != null;
        if (success) {
            // A code with a blank serverId still counts as success but leaves the log untouched.
            if (!StringUtils.isBlank(status.serverId)) {
                // The log is reloaded after the server call, so the update starts from the row's
                // current state, not the copy loaded before the call.
                log.loadByStringId(ctx, actionLogId);
                log.serverId = status.serverId;
                log.updateFromContext(ctx);
            }
        }
        return success;
    }
}
