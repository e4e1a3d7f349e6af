/*
 * Queued action that, once the sync service confirms a badge for the stored timestamp and session
 * key, removes the matching local training session and the signature pair of each of its content
 * rows. write saves the three fields in a fixed order (session key, timestamp, user id), and read
 * restores them in that same order. execute deletes only when the signed-in user matches the user
 * recorded in the action. Its result comes from the badge check alone, so skipping the cleanup
 * still counts as success.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.model2.SignaturePair;
import app.model4.TrainingSession;
import app.model4.TrainingSessionContent;
import app.sync.QueuedAction;
import app.sync.AppBootstrap;
import app.sync.SessionManager;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class EndTrainingSessionQAE
        extends QueuedAction {
    public EndTrainingSessionQAE() {
    }

    /**
     * Takes an int and discards it. The fields stay null or zero until read or direct assignment
     * fills them.
     */
    public EndTrainingSessionQAE(int ignored) {
    }

    public String sessionKey;
    public int timestamp;
    public String userId;

    /**
     * The reader consumes values by position, so this order must match write exactly; any other
     * order would misread bytes written by write.
     */
    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
        this.timestamp = rdr.readInt();
        this.userId = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
        wtr.writeInt(this.timestamp);
        wtr.writeShortString(this.userId);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = ServiceLocator.syncInfo.hasBadge(this.timestamp, this.sessionKey);
        if (ok) {
            String userId = SessionManager.getUserId();
            // A null signed-in user becomes an empty string so equals cannot throw. An action
            // recorded with a null userId still never matches, because "".equals(null) is false.
            String currentUserId = ((userId == null) ? "" : userId);
            if (currentUserId.equals(this.userId)) {
                String sessionKey = this.sessionKey;
                Context bootstrapContext = AppBootstrap.appContext;
                boolean hasItem = (!StringUtils.isNullOrEmpty(sessionKey));
                // A null or empty key skips the lookup instead of querying with it.
                TrainingSession trainingSession = ((hasItem) ? DatabaseManager.findById(bootstrapContext, TrainingSession.class, sessionKey) : null);
                if (trainingSession != null) {
                    String trainingSessionKey = trainingSession.key;
                    boolean hasSession = (!StringUtils.isNullOrEmpty(trainingSessionKey));
                    // Contents are fetched by the stored session's own key and ordered by
                    // CourseID, so the signature pairs are removed in course order.
                    List<TrainingSessionContent> contentArray = ((hasSession) ? DatabaseManager.queryList(AppBootstrap.appContext, TrainingSessionContent.class, "SELECT * FROM TrainingSessionContent WHERE FK_TrainingSession=? ORDER BY CourseID ASC", trainingSessionKey) : null);
                    if (contentArray != null) {
                        Iterator<TrainingSessionContent> arrayIterator = contentArray.iterator();
                        while (arrayIterator.hasNext()) {
                            TrainingSessionContent content = arrayIterator.next();
                            // Each content row is wrapped in a SignaturePair only to delete it.
                            // All of these deletes run before the session row itself is removed
                            // below.
                            SignaturePair sig = new SignaturePair(content);
                            sig.delete();
                        }
                    }
                    // The session row is deleted even when it had no content rows or its key was
                    // empty.
                    DatabaseManager.deleteRecord(bootstrapContext, trainingSession);
                }
            }
        }
        // Only the badge check decides the result. A user mismatch or a missing session still
        // returns true.
        return ok;
    }
}
