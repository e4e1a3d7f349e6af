/*
 * Queued action that loads the reminder queue for the session named by its serialized key in three
 * steps. It inserts a ScheduledEvent for each reminder id not yet stored, then downloads what each
 * reminder points at (courses for type Round, an event for type Event), and finally marks the
 * session active, saves it and broadcasts the change. A null queue returns false, a missing
 * session returns true, and a failed download returns false without activating the session.
 */
package com.nortedor.mpost.queued.action;

import app.sync.SessionManager;

import app.db.DatabaseManager;

import app.model4.ScheduledEvent;
import app.model4.Session;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import app.sync2.CourseSync;
import app.sync2.EventSync;

import android.content.Context;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class LoadSessionScheduledEventsQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionScheduledEventsQAE() {
    }

    public LoadSessionScheduledEventsQAE(String sessionId) {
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
            List<DataStore.Reminder> reminders = ServiceLocator.syncInfo.getQueues();
            if (reminders != null) {
                //
                // data insert
                //
                boolean failure = false;
                for (DataStore.Reminder item : reminders) {
                    ScheduledEvent other = DatabaseManager.findById(context, ScheduledEvent.class, item.id);
                    // Reminders whose id is already stored are left as they are, so a rerun keeps
                    // the started value and other local changes of existing events.
                    if (other == null) {
                        //
                        // insert
                        //
                        other = new ScheduledEvent(item.id);
                        other.name = item.name;
                        other.scheduledDateUtc = item.scheduledDateUtc;
                        other.type = item.type;
                        other.objectId = item.objectId;
                        other.started = 0;
                        DatabaseManager.save(context, other, true);
                    }
                }
                //
                // data sync
                //
                for (DataStore.Reminder item : reminders) {
                    // A null type is treated as empty so the equals checks cannot throw; reminders
                    // of any other type are skipped.
                    String type = item.type == null ? "" : item.type;
                    if (type.equals("Round")) {
                        String roundId = item.objectId;
                        HashSet<String> ids = new HashSet<String>();
                        // A blank object id yields an empty set, which is still passed to the
                        // course fetch.
                        if (!StringUtils.isBlank(roundId)) ids.add(roundId);
                        if (!CourseSync.fetchMissingCourses(context, ids))
                            failure = true;
                    } else if (type.equals("Event")) {
                        if (!EventSync.downloadEvent(context, item.objectId))
                            failure = true;
                    }
                    // The loop stops at the first failed download; events inserted in the first
                    // pass stay in the database even then.
                    if (failure) break;
                }
                //
                // finalize
                //
                if (!failure) {
                    session.isActive = true;
                    session.updateFromContext(context);
                    StringUtils.sendBroadcast(context, "Broadcast.SCHEDULEDEVENT_CHANGE", null);
                }
                return !failure;
            }
            return false;
        }
        return true;
    }

}
