package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;

public class UnassignUserQAE extends QueuedAction {

    public int userId;
    public String sessionToken;

    public UnassignUserQAE() {
    }

    /**
     * The argument is ignored. userId and sessionToken are set on the fields directly.
     */
    public UnassignUserQAE(int ignored) {
    }

    public UnassignUserQAE(String sessionToken, int userId) {
        this.sessionToken = sessionToken;
        this.userId = userId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        // The order is userId then token, the same as write().
        this.userId = reader.readInt();
        this.sessionToken = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeInt(this.userId);
        writer.writeShortString(this.sessionToken);
    }

    @Override
    public final boolean execute(Context context) {
        boolean success = ServiceLocator.syncInfo.checkUserMatch(userId, sessionToken);
        if (success) {
            // USER_ID is cleared only after the server confirms the unassignment.
            ServiceLocator.preferences.putStringValue(context, "USER_ID", "");
        }

        return success;
    }
}
