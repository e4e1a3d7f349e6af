package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;

import app.sync2.ItemSyncer;

import app.sync.SessionManager;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

import android.content.Context;

import java.io.IOException;

/**
 * Queued action to synchronize guardroom materials
 */
public class SynchronizeGuardroomMaterialsQAE extends QueuedAction {
    public String sessionKey;

    public SynchronizeGuardroomMaterialsQAE() {
    }

    public SynchronizeGuardroomMaterialsQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public final void read(ByteReader in) throws IOException {
        this.sessionKey = in.readShortString();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(sessionKey);
    }

    /**
     * Items are synced only when the session for sessionKey exists; otherwise this returns true
     * without syncing.
     */
    @Override
    public final boolean execute(Context ctx) {
        boolean hasSession = SessionManager.getSessionForUser(sessionKey) != null;
        return hasSession ? ItemSyncer.syncItems(ctx) : true;
    }
}
