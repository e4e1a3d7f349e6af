/*
 * Queued action that settles a training-session abandon after checking it with
 * syncInfo.getStatCell. It carries the session key, timestamp and user session id, which read and
 * write handle in the same order. When the release is acquired and the user session still matches,
 * a local session whose status is Abandoned is set to Scheduled with the release's stateDate. In
 * the other cases a SynchronizeTrainingSessionsQAE upload is requested instead.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model4.TrainingSession;

import app.sync.SessionManager;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.bus.MPostHelper;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class AbandonTrainingSessionQAE extends QueuedAction {
    public String sessionKey;
    public int timestamp;
    public String userSessionId;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.sessionKey = reader.readShortString();
        this.timestamp = reader.readInt();
        this.userSessionId = reader.readShortString();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.sessionKey);
        writer.writeInt(this.timestamp);
        writer.writeShortString(this.userSessionId);
    }

    @Override
    public final boolean execute(Context context) {
        boolean needsSync = false;
        DataStore.Release release = ServiceLocator.syncInfo.getStatCell(this.timestamp, this.sessionKey);
        // With no release, the method returns false without touching local data.
        if (release == null) {
            return false;
        }
        String sessionId = SessionManager.getSessionId();
        if (sessionId == null) {
            sessionId = "";
        }
        if (sessionId.equals(this.userSessionId)) {
            if (release.acquired) {
                TrainingSession session = DatabaseManager.findById(context, TrainingSession.class, this.sessionKey);
                if (session == null) {
                    needsSync = true;
                } else {
                    String current = session.status;
                    if (current == null) {
                        current = "";
                    }
                    if (current.equals("Abandoned")) {
                        session.status = "Scheduled";
                        session.stateDate = release.stateDate;
                        DatabaseManager.save(context, session, false);
                        StringUtils.sendBroadcast(context, "Broadcast.TRAININGSESSION_CHANGE", null);
                    } else {
                        needsSync = true;
                    }
                }
            } else {
                needsSync = true;
            }
        } else {
            // For a different user session, a sync is requested only when some session is
            // currently active, meaning the id is non-empty.
            needsSync = !StringUtils.isEmpty(sessionId);
        }
        if (needsSync) {
            MPostHelper.requestUpload(new SynchronizeTrainingSessionsQAE(sessionId));
        }
        // Returns true once a release was obtained, whether or not a sync was requested.
        return true;
    }

    public AbandonTrainingSessionQAE() {
    }

    public AbandonTrainingSessionQAE(int ignored) {
    }
}
