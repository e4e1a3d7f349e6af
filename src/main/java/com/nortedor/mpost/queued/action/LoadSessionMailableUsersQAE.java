/*
 * Queued action that mirrors the list of user ids from the sync service into local MailUser rows.
 * It runs for a session found by its key whose user holds the MESSAGE_MODULE right. It first hands
 * the whole id list to IdSetSyncer, and only if that succeeds inserts an active MailUser for each
 * non-empty id not already stored. A null list or a failed id-set sync returns false; without the
 * right or a session it returns true.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Session;
import app.model4.MailUser;
import app.sync.QueuedAction;
import app.sync.FormSyncHelper;
import app.sync.SessionManager;
import app.sync2.IdSetSyncer;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.content.Context;

import java.io.IOException;
import java.util.List;

public class LoadSessionMailableUsersQAE
        extends QueuedAction {
    public LoadSessionMailableUsersQAE() {
    }

    public LoadSessionMailableUsersQAE(String sessionKey) {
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
            boolean userTransmissionEnabled = FormSyncHelper.hasRight("MESSAGE_MODULE");
            if (userTransmissionEnabled) {
                List<String> remoteUserIds = ServiceLocator.syncInfo.listLabelNames();
                if (remoteUserIds != null) {
                    // The id set is synced before any insert, so a failure here adds no MailUser
                    // rows.
                    boolean userIdSetApproved = IdSetSyncer.syncIdSet(appContext, remoteUserIds);
                    if (userIdSetApproved) {
                        for (String userId : remoteUserIds) {
                            boolean userIdValid = (!StringUtils.isNullOrEmpty(userId));
                            if (userIdValid) {
                                MailUser intMailUser = new MailUser();
                                // Existing users are left as they are, including their active
                                // flag. Only missing ids are inserted, so a duplicate id later in
                                // the list finds the row just inserted and is skipped.
                                boolean loadedMailUser = intMailUser.loadByStringId(appContext, userId);
                                if (!loadedMailUser) {
                                    intMailUser.id = userId;
                                    intMailUser.active = true;
                                    intMailUser.insertFromContext(appContext);
                                }
                            }
                        }
                    } else {
                        ok = false;
                    }
                } else {
                    ok = false;
                }
            }
        }
        return ok;
    }
}
