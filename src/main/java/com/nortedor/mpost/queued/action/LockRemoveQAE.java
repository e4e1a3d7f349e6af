package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;
import app.db.DbRecord;

import app.model4.LockInstallationAdded;
import app.model4.LockInstallation;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

/**
 * Sends a lock release and then clears the local installation rows for that lock.
 */
public class LockRemoveQAE extends QueuedAction {
  public String lockId;
  public Date lockDate;
  public long pendingRowId;

  public LockRemoveQAE() {
    /* No-op. */
  }

  public LockRemoveQAE(int ignored) {
    /* No-op. */
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.lockId = reader.readShortString();
    this.lockDate = reader.readDate();
    this.pendingRowId = reader.readVarLong();
  }

  /**
   * The write order must match read(): id, date, then row id.
   */
  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.lockId);
    writer.writeDate(this.lockDate);
    writer.writeVarLong(this.pendingRowId);
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed;

    // Send release...
    executed = ServiceLocator.syncInfo.hasRelease(this.lockId, this.lockDate);
    if (executed) {
      // Delete the LockInstallationAdded...
      DbRecord pending = new LockInstallationAdded();
      // Local rows are removed only when the pending record keyed by pendingRowId still loads;
      // otherwise the success stands as is.
      if (pending.loadById(context, this.pendingRowId)) {
        DatabaseManager.deleteWhere(context, LockInstallation.class, "FK_Lock=?",
          new String[] {this.lockId});
        pending.deleteFromContext(context);
      }
    }
    return executed;
  }
}
