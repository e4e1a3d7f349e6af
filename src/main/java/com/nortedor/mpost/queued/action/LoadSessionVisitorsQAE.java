/*
 * Runs a chain of four sync calls for the session found by sessionKey, and marks that session
 * verified once all of them succeed. Only the key is serialized, and the session is looked up
 * again each time execute runs.
 */
package com.nortedor.mpost.queued.action;

import app.sync.SessionManager;
import app.sync.PlannedVisitSync;
import app.sync.VisitSync;
import app.sync.VisitPermissionSync;
import app.sync.VisitorTagSync;

import app.model4.Session;

import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class LoadSessionVisitorsQAE extends QueuedAction {
  public String sessionKey;

  public LoadSessionVisitorsQAE() {
    /* No-op. */
  }

  public LoadSessionVisitorsQAE(String sessionKey) {
    this.sessionKey = sessionKey;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.sessionKey = reader.readShortString();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.sessionKey);
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed = true;

    // Load the specified session object...
    final Session vehicleSession = SessionManager.getSessionForUser(this.sessionKey);
    // A missing session, or one whose isMuted is false, leaves executed true, so the action
    // finishes without syncing anything.
    if (vehicleSession != null && vehicleSession.isMuted) {
      // The && chain stops at the first sync that fails, so the later syncs are skipped and false
      // is returned.
      executed = VisitorTagSync.syncVisitorTags(context) && PlannedVisitSync.syncPlannedVisits(context)
        && VisitSync.syncVisits(context) && VisitPermissionSync.syncVisitPermissions(context);
      if (executed) {
        vehicleSession.isVerified = true;
        vehicleSession.updateFromContext(context);
        StringUtils.sendBroadcast(context, "Broadcast.VISITORLOAD_CHANGE", null);
      }
    }
    return executed;
  }
}
