/*
 * Mirrors a user's training sessions and their course contents from the server into the local
 * TrainingSession and TrainingSessionContent tables. execute() maps each server session id to its
 * last change date, deletes local sessions whose date no longer matches along with their contents,
 * and takes matching ones out of the map so that only the remaining ids are downloaded. Each
 * downloaded session is stored with its summed course duration, followed by its content rows.
 * read() and write() persist only the user id.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.model4.Session;
import app.model4.TrainingSession;
import app.model4.TrainingSessionContent;
import app.sync.QueuedAction;
import app.sync.FormSyncHelper;
import app.sync.SessionManager;
import app.util.StringUtils;
import app.util.DataStore;
import app.util.Pair;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SynchronizeTrainingSessionsQAE extends QueuedAction {

    public String userId;

    public SynchronizeTrainingSessionsQAE() {
    }

    public SynchronizeTrainingSessionsQAE(String sessionId) {
        this.userId = sessionId;
    }

    @Override
    public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
        userId = reader.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter writer) {
        writer.writeShortString(userId);
    }

    @Override
    public final boolean execute(Context context) {
        Session session = SessionManager.getSessionForUser(userId);
        // A missing session, or a missing TRAININGSESSION_STARTSTOP right, completes the action
        // with true rather than failing it for a retry.
        if (session == null) {
            return true;
        }

        if (!FormSyncHelper.hasRight("TRAININGSESSION_STARTSTOP")) {
            return true;
        }

        boolean ok = true;
        // A null list takes the else branch, which returns false so that the action runs again.
        List<Pair<String, Date>> lastSyncDates = ServiceLocator.syncInfo.getLastSyncDates();
        if (lastSyncDates != null) {
            // If an id appears twice, the later date overwrites the earlier one.
            HashMap<String, Date> serverDates = new HashMap<String, Date>();
            for (Pair<String, Date> item : lastSyncDates) {
                serverDates.put(item.first, item.second);
            }
            // Drop local sessions that are outdated; keep the up-to-date ones out of the download set
            for (TrainingSession localSession : (List<TrainingSession>) DatabaseManager.queryList(
                    context,
                    TrainingSession.class,
                    "SELECT * FROM TrainingSession")) {
                String id = localSession.key;
                Date serverDate = serverDates.get(id);
                // A session whose date matches stays and is removed from the map so it is not
                // downloaded again; any other local session is deleted together with its contents.
                if (StringUtils.datesMatch(serverDate, localSession.stateDate)) {
                    serverDates.remove(id);
                } else {
                    // Contents are deleted first, with single quotes doubled inside the literal,
                    // e.g. id O'B becomes 'O''B'; a null id becomes the text "null".
                    DatabaseManager.execute(
                            context,
                            "DELETE FROM TrainingSessionContent WHERE FK_TrainingSession='"
                                    + String.valueOf(id).replace("'", "''") + "'");
                    DatabaseManager.deleteRecord(context, localSession);
                }
            }
            for (String sessionId : serverDates.keySet()) {
                TrainingSession existing = DatabaseManager.findById(
                        context,
                        TrainingSession.class,
                        sessionId);
                // An id already present locally is left as it is.
                if (existing != null) {
                    continue;
                }
                DataStore.Session remoteSession =
                        ServiceLocator.syncInfo.getTrainingSession(sessionId);
                // A failed fetch stops the loop; sessions saved earlier in this run remain, and
                // the broadcast is skipped because ok is false.
                if (remoteSession == null) {
                    ok = false;
                    break;
                }
                TrainingSession localSession = new TrainingSession(remoteSession.id);
                localSession.serverId = remoteSession.serverId;
                localSession.stateDate = remoteSession.stateDate;
                localSession.scheduledDate = remoteSession.scheduledDate;
                localSession.status = remoteSession.status;
                localSession.participantGuid = remoteSession.participantGuid;
                localSession.officerId = remoteSession.officerId;
                localSession.officerName = remoteSession.officerName;
                // Total of the course minutes, e.g. courses of 30 and 45 give 75, and no courses
                // give 0.
                int totalDuration = 0;
                if (remoteSession.courses != null) {
                    for (DataStore.Preference course : remoteSession.courses) {
                        totalDuration += course.durationMinutes;
                    }
                }
                localSession.coursesDurationMinutes = totalDuration;
                // The session row is saved before its contents, which refer to it through
                // trainingSessionId.
                DatabaseManager.save(context, localSession, true);
                if (remoteSession.courses != null) {
                    for (DataStore.Preference remoteCourse : remoteSession.courses) {
                        TrainingSessionContent local = DatabaseManager.findById(
                                context,
                                TrainingSessionContent.class,
                                remoteCourse.id);
                        // Content rows that already exist under the same id are not overwritten.
                        if (local != null) {
                            continue;
                        }
                        local = new TrainingSessionContent(remoteCourse.id);
                        local.serverId = remoteCourse.serverId;
                        local.trainingSessionId = remoteSession.id;
                        local.courseId = remoteCourse.courseId;
                        local.courseGuid = remoteCourse.courseGuid;
                        local.courseTitle = remoteCourse.courseTitle;
                        local.courseDescription = remoteCourse.courseDescription;
                        local.courseDurationMinutes = remoteCourse.durationMinutes;
                        DatabaseManager.save(context, local, true);
                    }
                }
            }
            if (ok) {
                StringUtils.sendBroadcast(context, "Broadcast.TRAININGSESSION_CHANGE", null);
            }
        } else {
            return false;
        }
        return ok;
    }
}
