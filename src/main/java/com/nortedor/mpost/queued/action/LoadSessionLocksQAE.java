/*
 * Queued action that, for a session found by its key and marked submitted, syncs chapters. On
 * success it marks the session approved, saves it and sends the lock change and lock initialized
 * broadcasts, in that order. The session key is its only serialized field. A missing or
 * unsubmitted session returns true without syncing.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.SessionManager;
import app.sync2.ChapterSyncer;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

public class LoadSessionLocksQAE
        extends QueuedAction {
    public LoadSessionLocksQAE() {
    }

    public LoadSessionLocksQAE(String sessionKey) {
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
            if (session.isSubmitted) {
                // The sync result is returned directly. A failure leaves isApproved unchanged and
                // sends neither broadcast.
                ok = ChapterSyncer.syncChapters(appContext);
                if (ok) {
                    session.isApproved = true;
                    session.updateFromContext(appContext);
                    StringUtils.sendBroadcast(appContext, "Broadcast.LOCK_CHANGE", null);
                    StringUtils.sendBroadcast(appContext, "Broadcast.LOCK_INITIALIZED", null);
                }
            }
        }
        return ok;
    }
}
