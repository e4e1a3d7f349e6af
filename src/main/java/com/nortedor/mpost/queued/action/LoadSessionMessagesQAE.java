/*
 * Queued action that, for a session found by its key, syncs mailboxes when the user holds the
 * MESSAGE_MODULE right. It then marks the session paused and saves it. The session key is its only
 * serialized field. Without the right, the sync is skipped but the session is still flagged and
 * saved. The message change broadcast goes out only when the right is held.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.FormSyncHelper;
import app.sync.SessionManager;
import app.sync2.MailboxSyncer;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;

public class LoadSessionMessagesQAE
        extends QueuedAction {
    public LoadSessionMessagesQAE() {
    }

    public LoadSessionMessagesQAE(String sessionKey) {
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
            boolean isMessageModuleAllowed = FormSyncHelper.hasRight("MESSAGE_MODULE");
            // Starts as true so that a user without the right still reaches the session update.
            boolean mailboxesSynced = true;
            if (isMessageModuleAllowed) {
                mailboxesSynced = MailboxSyncer.syncMailboxes(appContext);
            }
            // A failed mailbox sync returns false and leaves isPaused unchanged.
            ok = mailboxesSynced;
            if (ok) {
                session.isPaused = true; // Flag the user session as paused.
                session.updateFromContext(appContext);

                if (isMessageModuleAllowed) {
                    StringUtils.sendBroadcast(appContext, "Broadcast.MESSAGE_CHANGE", null);
                }
            }
        }
        return ok;
    }
}
