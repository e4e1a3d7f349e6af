/*
 * Queued action that, for a session found by its key and with the campaign module enabled, syncs
 * campaign occurrences and then the element hierarchy. Once both succeed it marks the session
 * public and saves it. The session key is its only serialized field. It returns true when the
 * session is missing or the module is off, and false only when a sync fails.
 */
package com.nortedor.mpost.queued.action;

import app.model4.Session;
import app.sync.QueuedAction;
import app.sync.CampaignData;
import app.sync.SessionManager;
import app.sync2.CampaignSyncService;
import app.util.ByteArrayUtils;

import android.content.Context;

import java.io.IOException;

public class InitializeSessionCampaignsQAE
        extends QueuedAction {
    public InitializeSessionCampaignsQAE() {
    }

    public InitializeSessionCampaignsQAE(String sessionKey) {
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
            boolean enabled = CampaignData.isCampaignModuleEnabled(appContext);
            if (enabled) {
                boolean occurrencesSynced = CampaignSyncService.OccurrenceSync.syncOccurrences(appContext, true);
                // The && short-circuits, so elements are synced only after the occurrence sync
                // succeeds. If either fails, the session is left unchanged.
                ok = occurrencesSynced && CampaignSyncService.ElementHierarchySync.syncElements(appContext);
                if (ok) {
                    session.isPublic = true;
                    session.updateFromContext(appContext);
                }
            }
        }
        return ok;
    }
}
