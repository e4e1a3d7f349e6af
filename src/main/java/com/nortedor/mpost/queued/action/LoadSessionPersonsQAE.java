/*
 * Queued action that reloads persons for the session named by its serialized key, but only when
 * that session is muted or private; the person sync's result becomes the action's result, and
 * every other case, including a missing session, returns true.
 */
package com.nortedor.mpost.queued.action;

import app.sync.PersonSync;
import app.sync.SessionManager;

import app.model4.Session;

import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class LoadSessionPersonsQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionPersonsQAE() {
    }

    public LoadSessionPersonsQAE(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        // read and write must stay symmetric: both handle exactly one short string.
        sessionId = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(sessionId);
    }

    @Override
    public final boolean execute(Context context) {
        Session session = SessionManager.getSessionForUser(sessionId);
        if (session != null) {
            if (session.isMuted || session.isPrivate) return PersonSync.syncPersons(context, false);
        }
        return true;
    }

}
