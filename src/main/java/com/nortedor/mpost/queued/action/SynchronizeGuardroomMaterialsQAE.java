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
    public String guardroomId;

    public SynchronizeGuardroomMaterialsQAE() {
    }

    public SynchronizeGuardroomMaterialsQAE(String guardroomId) {
        this.guardroomId = guardroomId;
    }

    @Override
    public final void read(ByteReader in) throws IOException {
        this.guardroomId = in.readShortString();
    }

    @Override
    public final void write(ByteWriter out) {
        out.writeShortString(guardroomId);
    }

    /**
     * guardroomId is used as the session key. Items are synced only when that session exists;
     * otherwise this returns true without syncing.
     */
    @Override
    public final boolean execute(Context ctx) {
        boolean amGuest = SessionManager.getSessionForUser(guardroomId) != null;
        return amGuest ? ItemSyncer.syncItems(ctx) : true;
    }
}
