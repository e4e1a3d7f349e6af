/*
 * Queued action, serialized as one short string holding the session key, that looks up the session
 * and, when it is closed, syncs parking vehicles and then parking violations before marking the
 * session synced and saving it; a missing session counts as success.
 */
package com.nortedor.mpost.queued.action;

import app.sync.ParkingVehicleSync;
import app.sync.ParkingViolationSync;
import app.sync.SessionManager;

import app.model4.Session;

import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class LoadSessionParkingVehiclesQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionParkingVehiclesQAE() {
    }

    public LoadSessionParkingVehiclesQAE(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        sessionId = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(sessionId);
    }

    @Override
    public final boolean execute(Context context) {
        Session session = SessionManager.getSessionForUser(sessionId);
        if (session != null) {
            boolean success = true;
            // The violations sync runs only if the vehicle sync returned true, because &&
            // short-circuits.
            if (session.isClosed)
                success = success && ParkingVehicleSync.syncParkingVehicles(context) && ParkingViolationSync.syncParkingViolations(context);
            // An open session skips both syncs yet is still marked synced and saved.
            if (success) {
                session.isSynced = true;
                session.updateFromContext(context);
            }
            return success;
        }
        return true;
    }
}
