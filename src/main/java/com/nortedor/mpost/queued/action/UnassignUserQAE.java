/*
 * Queued action that asks the sync service to confirm a timestamp and user id pair and, when they
 * match, clears the stored USER_ID preference. The two fields are its whole saved state, written
 * as an int followed by a short string.
 */
package com.nortedor.mpost.queued.action;

import app.sync.QueuedAction;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;

public class UnassignUserQAE extends QueuedAction {

    /**
     * Passed unchanged to checkUserMatch together with userId.
     */
    public int timestamp;
    public String userId;

    public UnassignUserQAE() {
    }

    /**
     * The argument is ignored. timestamp and userId are set on the fields directly.
     */
    public UnassignUserQAE(int ignored) {
    }

    public UnassignUserQAE(String userId, int timestamp) {
        this.userId = userId;
        this.timestamp = timestamp;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        // The order is timestamp then user id, the same as write().
        this.timestamp = reader.readInt();
        this.userId = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeInt(this.timestamp);
        writer.writeShortString(this.userId);
    }

    @Override
    public final boolean execute(Context context) {
        boolean success = ServiceLocator.syncInfo.checkUserMatch(timestamp, userId);
        // USER_ID is cleared to an empty string only after a confirmed match; a mismatch leaves it
        // in place and returns false.
        if (success) {
            ServiceLocator.preferences.putStringValue(context, "USER_ID", "");
        }

        return success;
    }
}
