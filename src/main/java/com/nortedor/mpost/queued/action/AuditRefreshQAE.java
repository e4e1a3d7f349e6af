/*
 * Queued action that refreshes the audit tree through AuditDataSync when the session found for its
 * stored key is archived, and sends the AUDIT_CHANGE broadcast after a successful sync.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Session;

import app.sync.SessionManager;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import app.sync.QueuedAction;

import app.sync2.AuditDataSync;

import android.content.Context;

import java.io.IOException;

public class AuditRefreshQAE extends QueuedAction {
    public String sessionKey;

    public AuditRefreshQAE() {
    }

    public AuditRefreshQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public final void read(ByteReader protoReader) throws IOException {
        this.sessionKey = protoReader.readShortString();
    }

    @Override
    public final void write(ByteWriter protoWriter) {
        protoWriter.writeShortString(this.sessionKey);
    }

    @Override
    public final boolean execute(Context context) {
        boolean synced = true;
        Session session = SessionManager.getSessionForUser(this.sessionKey);
        // A missing or non-archived session needs no refresh, so the method returns true.
        if (session != null && session.isArchived) {
            if (AuditDataSync.AuditTreeSync.syncAuditTree(context)) {
                StringUtils.sendBroadcast(context, "Broadcast.AUDIT_CHANGE", null);
            } else {
                // Only a failed tree sync makes the method return false.
                synced = false;
            }
        }
        return synced;
    }
}
