/*
 * Queued action that creates local field checks from the reviews listed by the sync service. It
 * runs for a session found by its key whose user holds the FIELDCHECK_REPORT right. A review
 * becomes a field check only when no field check with its id exists and its field check list is
 * already stored; the session's user is recorded as supervisor. The session key is its only
 * serialized field. A null review list returns false; otherwise a field check update is broadcast.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.model4.FieldCheck;
import app.model4.FieldCheckList;
import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.FormSyncHelper;
import app.sync.SessionManager;
import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionFieldChecksQAE
        extends QueuedAction {
    public LoadSessionFieldChecksQAE() {
    }

    public LoadSessionFieldChecksQAE(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String sessionKey;

    @Override
    public final void read(ByteArrayUtils.ByteReader rdr)
            throws IOException {
        this.sessionKey = rdr.readShortString();
    }

    @Override
    public final void write(ByteArrayUtils.ByteWriter wtr) {
        wtr.writeShortString(this.sessionKey);
    }

    @Override
    public final boolean execute(Context appContext) {
        boolean ok = true;
        Session session = SessionManager.getSessionForUser(this.sessionKey);
        if (session != null) {
            boolean userAbleToReport = FormSyncHelper.hasRight("FIELDCHECK_REPORT");
            if (userAbleToReport) {
                String userId = session.userId;
                List<DataStore.Review> dataReviews = ServiceLocator.syncInfo.getReviews();
                if (dataReviews != null) {
                    for (DataStore.Review dataReview : dataReviews) {
                        String dataReviewId = dataReview.id;
                        FieldCheck existingFieldCheck = DatabaseManager.findById(appContext, FieldCheck.class, dataReviewId);
                        String fieldCheckListId = dataReview.fieldCheckListId;
                        // The list is looked up for every review, but the result is used only when
                        // the review has no field check yet.
                        FieldCheckList fieldCheckList = DatabaseManager.findById(appContext, FieldCheckList.class, fieldCheckListId);
                        boolean isValidCheck = (existingFieldCheck == null);
                        if (isValidCheck) {
                            boolean isListAssigned = (fieldCheckList != null);
                            // A review whose list is not stored locally is skipped; the list is
                            // not fetched here.
                            if (isListAssigned) {
                                FieldCheck newFieldCheck = new FieldCheck(dataReviewId);
                                newFieldCheck.scheduledDateUtc = dataReview.scheduledDateUtc;
                                newFieldCheck.fieldCheckListId = fieldCheckListId;
                                newFieldCheck.supervisorId = userId;
                                DatabaseManager.save(appContext, newFieldCheck, true);
                            }
                        }
                    }
                } else {
                    // Only a null list fails. An empty list succeeds and still broadcasts.
                    ok = false;
                }
                if (ok) {
                    // UPDATE THE SCREEN
                    StringUtils.sendBroadcast(appContext, "Broadcast.FIELDCHECK_UPDATE", null);
                }
            }
        }
        // Without the right, or without a session, the action returns true having done nothing.
        return ok;
    }
}
