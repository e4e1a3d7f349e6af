package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model4.TrainingSession;

import app.sync.QueuedAction;

import app.sync.AppBootstrap;
import app.sync.SessionManager;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore.Release;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

/**
 * Queued action to start a training session
 */
public class StartTrainingSessionQAE extends QueuedAction {
    public String trainingSessionKey;
    public String userSessionId;
    public int timestamp;

    /**
     * timestamp sits between the two strings on the wire, and write() must keep the same order.
     */
    @Override
    public final void read(ByteReader in) throws IOException {
        this.trainingSessionKey = in.readShortString();
        this.timestamp = in.readInt();
        this.userSessionId = in.readShortString();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(trainingSessionKey);
        out.writeInt(timestamp);
        out.writeShortString(userSessionId);
    }

    @Override
    public final boolean execute(Context ctx) {
        Release slot = ServiceLocator.syncInfo.getSlot(this.timestamp, this.trainingSessionKey);
        boolean success = slot != null;
        if (success) {
            String sessionId = SessionManager.getSessionId();
            // The local row is updated only when the current session id equals userSessionId; a
            // null session id counts as an empty one.
            if ((sessionId == null ? "" : sessionId).equals(this.userSessionId)) {
                TrainingSession ts = StringUtils.isBlank(this.trainingSessionKey) ? null : DatabaseManager.findById(ctx, TrainingSession.class, this.trainingSessionKey);
                Date stateDate = slot.stateDate;
                String trainingId = ts != null ? ts.key : null;
                // A missing row or blank key skips the update. Only the SQL statement writes
                // stateDate to the table.
                if (!StringUtils.isBlank(trainingId)) {
                    ts.stateDate = stateDate;
                    // A null state date is written as SQL NULL; otherwise it is formatted and
                    // quoted.
                    String quotedDate = stateDate != null ? "'" + StringUtils.formatSqlDate(stateDate) + "'" : "NULL";
                    String columnName = "StateDate";
                    DatabaseManager.execute(AppBootstrap.appContext, "UPDATE TrainingSession SET " + columnName + "=" + quotedDate + " WHERE Id='" + trainingId + "'");
                }
            }
        }
        // Success depends only on getSlot returning a slot.
        return success;
    }

    public StartTrainingSessionQAE() {
    }

    // the argument is ignored
    public StartTrainingSessionQAE(int ignored) {
    }
}
