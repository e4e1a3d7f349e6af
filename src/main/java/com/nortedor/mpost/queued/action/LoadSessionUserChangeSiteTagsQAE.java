/*
 * Queued action that, for a session whose user holds the CAN_CHANGE_GUARDROOM right, stores the
 * user's milestone records as StripRecord rows of type SetControllerGuardroom inside one database
 * transaction. Records whose strip id is already stored are skipped, so reruns add only new ones
 * and never modify existing rows. A null record list returns false; a missing session or missing
 * right returns true without work.
 */
package com.nortedor.mpost.queued.action;

import app.sync.FormSyncHelper;
import app.sync.SessionManager;

import app.db.DatabaseManager;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.model4.Session;
import app.model4.StripRecord;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionUserChangeSiteTagsQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionUserChangeSiteTagsQAE() {
    }

    public LoadSessionUserChangeSiteTagsQAE(String sessionId) {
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
        // The right is read from FormSyncHelper's in-memory set, so the outcome depends on rights
        // loaded before this action runs.
        if (session != null && FormSyncHelper.hasRight("CAN_CHANGE_GUARDROOM")) {
            List<DataStore.Milestone> records = ServiceLocator.syncInfo.getMilestones(session.userId);
            if (records != null) {
                SupportSQLiteDatabase database = DatabaseManager.getDatabase(context);
                database.beginTransaction();
                try {
                    for (DataStore.Milestone record : records) {
                        StripRecord item = new StripRecord();
                        if (item.findByStringId(database, record.stripId)) continue;
                        item.stripId = record.stripId;
                        item.reference = record.reference;
                        item.stripType = "SetControllerGuardroom";
                        item.objectId = record.objectId;
                        item.insert(database);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    // An exception from an insert passes through this finally, which ends the
                    // transaction without the success mark so every insert of this run is rolled
                    // back, and the exception then leaves execute.
                    database.endTransaction();
                }
                return true;
            }
            return false;
        }
        return true;
    }

}
