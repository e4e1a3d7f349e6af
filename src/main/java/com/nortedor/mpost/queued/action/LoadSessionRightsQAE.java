/*
 * Queued action that refreshes the user's rights for the session named by its serialized key. It
 * fetches the tag names for the session's user, replaces the in-memory right set in
 * FormSyncHelper, broadcasts the change, then replaces that user's UserRightCache row. A null list
 * returns false and leaves current rights untouched; a missing session returns true.
 */
package com.nortedor.mpost.queued.action;

import app.sync.FormSyncHelper;
import app.sync.SessionManager;

import app.db.DatabaseManager;

import app.model4.Session;
import app.model4.UserRightCache;

import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionRightsQAE extends QueuedAction {

    public String sessionId;

    public LoadSessionRightsQAE() {
    }

    public LoadSessionRightsQAE(String sessionId) {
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
            String userProfileId = session.userId;
            // The tag names listed for the session's user id are used directly as right names.
            List<String> rights = ServiceLocator.syncInfo.listTagNames(userProfileId);
            if (rights != null) {
                // Clearing before adding makes the set match the list exactly; an empty list
                // leaves no rights at all.
                FormSyncHelper.clearRights();
                for (String right : rights) {
                    FormSyncHelper.addRight(right);
                }
                StringUtils.sendBroadcast(context, "Broadcast.RIGHTS_CHANGE", null);
                // The old cache row is deleted first so the user keeps one cache row rather than
                // gaining another.
                DatabaseManager.deleteWhere(context, UserRightCache.class, "Id=?", new String[]{userProfileId});
                UserRightCache cache = new UserRightCache();
                cache.id = userProfileId;
                cache.rights.addAll(rights);
                cache.insertFromContext(context);
                return true;
            }
            return false;
        }
        return true;
    }

}
