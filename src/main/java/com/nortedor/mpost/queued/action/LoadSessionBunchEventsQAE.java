/*
 * Queued action that, for a session found by its key and flagged private, syncs bunch events. On
 * success it marks the session ready, saves it and broadcasts the change. The session key is its
 * only serialized field. A missing or non-private session returns true without syncing.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.BunchEventSyncer;
import app.sync.SessionManager;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

public class LoadSessionBunchEventsQAE
        extends QueuedAction {
    public LoadSessionBunchEventsQAE() {
    }

    public LoadSessionBunchEventsQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String sessionKey;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = true;
        Session session = SessionManager.getSessionForUser(this.sessionKey);
        if (session != null) {
            if (session.isPrivate) {
                // The sync result becomes the action result. On failure the session stays not
                // ready and no broadcast is sent.
                ok = BunchEventSyncer.syncBunchEvents(appContext);
                if (ok) {
                    session.isReady = true; // Flag the user session as ready.
                    session.updateFromContext(appContext);
                    StringUtils.sendBroadcast(appContext, "Broadcast.BUNCHEVENTLOAD_CHANGE", null);
                }
            }
        }
        return ok;
    }
}
