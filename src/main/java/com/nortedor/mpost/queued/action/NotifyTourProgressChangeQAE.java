/*
 * Queues a tour's progress or completion with a time. It keeps the local tour id and turns it into
 * the server id only when the action runs.
 */
package com.nortedor.mpost.queued.action;

import app.db.DatabaseManager;

import app.model4.Round;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class NotifyTourProgressChangeQAE extends QueuedAction {
  /**
   * Local key of a Round row, not the server id; execute looks it up on every run.
   */
  public String tourId;
  public boolean completed;
  public Date progressAt;

  public NotifyTourProgressChangeQAE() {
    /* No-op. */
  }

  public NotifyTourProgressChangeQAE(String tourId, Date progressAt, boolean completed) {
    this.tourId = tourId;
    this.completed = completed;
    this.progressAt = progressAt;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.tourId = reader.readVarString();
    this.completed = reader.readBoolean();
    this.progressAt = StringUtils.intToDate(reader.readInt());
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    // The wire order is id, then the completed flag as a byte, then the time as an int. This
    // differs from the constructor's order of id, time, flag.
    writer.writeVarString(this.tourId);
    writer.writeByte(this.completed ? 1 : 0);
    writer.writeInt(StringUtils.dateToInt(this.progressAt));
  }

  @Override
  public final boolean execute(Context context) {
    // Retrieve the tour serverId...
    final Round tour = DatabaseManager.findById(context, Round.class, this.tourId);
    // A tour no longer stored locally, or one without a server id, sends null as the server id
    // instead of stopping the action.
    final String serverId = (tour != null) ? tour.serverId : null;

    // Send progress notification...
    return ServiceLocator.syncInfo.recordTourProgress(serverId,
      this.progressAt, this.completed);
  }
}
