/*
 * Queued action that loads training data for the session named by its serialized key and writes it
 * in one transaction: reminders are added by record id, and acknowledgement entries replace the
 * whole TrainingReminderToAck table. A broadcast follows only when the transaction body ran
 * without an exception; a null bundle returns false and a missing session returns true.
 */
package com.nortedor.mpost.queued.action;

import app.sync.SessionManager;

import app.db.DatabaseManager;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.model4.Session;
import app.model4.TrainingReminder;
import app.model4.TrainingReminderToAck;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionUserTrainingDataQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionUserTrainingDataQAE() {
    }

    public LoadSessionUserTrainingDataQAE(String sessionId) {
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
            DataStore.Lane bundle = ServiceLocator.syncInfo.getLimit();
            if (bundle != null) {
                //
                // insert data
                //
                boolean failure = false;
                SupportSQLiteDatabase database = DatabaseManager.getDatabase(context);
                database.beginTransaction();
                try {
                    // A null reminder list skips straight to the ack step.
                    List<DataStore.Ruleset> items = bundle.reminders;
                    if (items != null) {
                        for (DataStore.Ruleset item : items) {
                            TrainingReminder trainingReminder = new TrainingReminder();
                            // Reminders already stored under the same record id are kept as they
                            // are, and stored reminders missing from the bundle are never deleted.
                            if (trainingReminder.findByStringId(database, item.recordId)) continue;
                            trainingReminder.recordId = item.recordId;
                            trainingReminder.name = item.name;
                            trainingReminder.location = item.location;
                            trainingReminder.comment = item.comment;
                            trainingReminder.date = item.date;
                            trainingReminder.insert(database);
                        }
                    }
                    // Acks, unlike reminders, are cleared first, so after a successful run the
                    // table holds exactly the bundle's acks, or none when that list is null.
                    DatabaseManager.deleteWhereWith(database, TrainingReminderToAck.class, null, null);
                    // The items variable is reused for the second list, which shares the Ruleset
                    // element type.
                    items = bundle.acks;
                    if (items != null) {
                        for (DataStore.Ruleset item : items) {
                            TrainingReminderToAck trainingReminderToAck = new TrainingReminderToAck();
                            trainingReminderToAck.recordId = item.recordId;
                            trainingReminderToAck.name = item.name;
                            trainingReminderToAck.date = item.date;
                            trainingReminderToAck.insert(database);
                        }
                    }
                    try {
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // a failed commit mark is ignored
                    }
                } catch (Exception e) {
                    // Any exception thrown while inserting skips the success mark, so
                    // endTransaction rolls back both the reminder inserts and the ack wipe,
                    // leaving the old acks in place.
                    failure = true;
                } finally {
                    database.endTransaction();
                }
                //
                // finalize
                //
                if (!failure)
                    StringUtils.sendBroadcast(context, "Broadcast.USERTRAININGDATA_CHANGE", null);
                return !failure;
            }
            return false;
        }
        return true;
    }

}
