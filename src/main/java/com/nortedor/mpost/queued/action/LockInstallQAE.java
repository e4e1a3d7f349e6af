/*
 * Replays a queued lock installation. The fields are serialized in a fixed order, and execute
 * sends them through attachStatus. Only when that succeeds does it replace the local rows, and
 * that step also needs pendingRowId to point at a LockInstallationAdded row that still exists.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model4.LockInstallationAdded;
import app.model4.LockInstallation;

import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

/**
 * Sends a lock installation with its comment and five level texts, then turns the matching
 * pending local record into a stored LockInstallation.
 */
public class LockInstallQAE extends QueuedAction {
  public String lockId;
  public Date lockDate;
  public String comment;
  public String level1;
  public String level2;
  public String level3;
  public String level4;
  public String level5;
  /**
   * Row id of the local LockInstallationAdded record that execute loads, takes the level id from
   * and then deletes.
   */
  public long pendingRowId;

  public LockInstallQAE() {
    /* No-op. */
  }

  public LockInstallQAE(int ignored) {
    /* No-op. */
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    // The field order here must mirror write(): id, date, comment, the five levels, then the row
    // id. Reordering either side misreads data written in the other order.
    this.lockId = reader.readShortString();
    this.lockDate = reader.readDate();
    this.comment = reader.readVarString();
    this.level1 = reader.readVarString();
    this.level2 = reader.readVarString();
    this.level3 = reader.readVarString();
    this.level4 = reader.readVarString();
    this.level5 = reader.readVarString();
    this.pendingRowId = reader.readVarLong();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.lockId);
    writer.writeDate(this.lockDate);
    writer.writeVarString(this.comment);
    writer.writeVarString(this.level1);
    writer.writeVarString(this.level2);
    writer.writeVarString(this.level3);
    writer.writeVarString(this.level4);
    writer.writeVarString(this.level5);
    writer.writeVarLong(this.pendingRowId);
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed;

    // Build hold...
    DataStore.Hold installationData = new DataStore.Hold();
    installationData.date = this.lockDate;
    installationData.comment = this.comment;
    installationData.level1 = this.level1;
    installationData.level2 = this.level2;
    installationData.level3 = this.level3;
    installationData.level4 = this.level4;
    installationData.level5 = this.level5;

    // Attach the status...
    executed = ServiceLocator.syncInfo.attachStatus(this.lockId, installationData);
    if (executed) {
      // Replace the stored installation and delete the LockInstallationAdded...
      LockInstallationAdded pending = new LockInstallationAdded();
      // If the pending row is gone, nothing local changes and execute still returns the true from
      // attachStatus.
      if (pending.loadById(context, this.pendingRowId)) {
        // This clears the lock's earlier installations, matched by FK_Lock against lockId, before
        // the insert. Run after the insert, it would remove the new row too.
        DatabaseManager.deleteWhere(context, LockInstallation.class, "FK_Lock=?",
          new String[] {this.lockId});
        LockInstallation installation = new LockInstallation();
        installation.recordId = StringUtils.generateId();
        installation.lockId = this.lockId;
        installation.startDate = this.lockDate;
        installation.comment = this.comment;
        // The five level texts go only to the server; the local record takes its level id from the
        // pending row instead.
        installation.lockInstallationLevelId = pending.lockInstallationLevelId;
        installation.insertFromContext(context);
        pending.deleteFromContext(context);
      }
    }
    return executed;
  }
}
