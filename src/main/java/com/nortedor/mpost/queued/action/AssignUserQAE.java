package com.nortedor.mpost.queued.action;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Confirms an assignment through hasSlot, and stores userName locally as USER_ID only on success.
 */
public class AssignUserQAE extends QueuedAction {
    public String userName;
    public int userId;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.userName = reader.readShortString();
        this.userId = reader.readInt();
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.userName);
        writer.writeInt(this.userId);
    }

    @Override
    public final boolean execute(Context context) {
        DataStore dataStore = ServiceLocator.syncInfo;
        boolean assigned = dataStore.hasSlot(this.userId, this.userName);
        if (assigned) {
            // USER_ID receives the name string, not the numeric userId.
            ServiceLocator.preferences.putStringValue(context, "USER_ID", this.userName);
        }
        return assigned;
    }

    public AssignUserQAE() {
    }

    public AssignUserQAE(int ignored) {
    }

    public AssignUserQAE(String userName, int userId) {
        this.userName = userName;
        this.userId = userId;
    }
}
