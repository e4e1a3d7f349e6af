/*
 * Queued action holding a user id and an int timestamp, written and read in that order, whose
 * execute() passes both values to syncInfo.hasSlot.
 */
package com.nortedor.mpost.queued.action;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Confirms an assignment through hasSlot, and stores userId locally as USER_ID only on success.
 */
public class AssignUserQAE extends QueuedAction {
    public String userId;
    public int timestamp;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.userId = reader.readShortString();
        this.timestamp = reader.readInt();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.userId);
        writer.writeInt(this.timestamp);
    }

    @Override
    public final boolean execute(Context context) {
        // hasSlot takes the timestamp first and the user id second, the reverse of the
        // serialization order.
        boolean assigned = ServiceLocator.syncInfo.hasSlot(this.timestamp, this.userId);
        if (assigned) {
            ServiceLocator.preferences.putStringValue(context, "USER_ID", this.userId);
        }
        // A false result leaves any earlier USER_ID in place.
        return assigned;
    }

    public AssignUserQAE() {
    }

    public AssignUserQAE(int ignored) {
    }

    public AssignUserQAE(String userId, int timestamp) {
        this.userId = userId;
        this.timestamp = timestamp;
    }
}
