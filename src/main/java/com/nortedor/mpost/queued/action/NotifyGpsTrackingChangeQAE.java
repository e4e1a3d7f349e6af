/*
 * Queues a change of the tracking setting with its time, and sends both through hasExpired when
 * run.
 */
package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class NotifyGpsTrackingChangeQAE extends QueuedAction {
  /**
   * No constructor sets these two fields, so a caller has to assign them directly.
   */
  public Date changedAt;
  public boolean trackingEnabled;

  public NotifyGpsTrackingChangeQAE() {
    /* No-op. */
  }

  public NotifyGpsTrackingChangeQAE(int ignored) {
    /* No-op. */
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.changedAt = StringUtils.intToDate(reader.readInt());
    this.trackingEnabled = reader.readBoolean();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    // The time is written first as an int, then the flag as one byte of 1 or 0; read() takes them
    // back in that order.
    writer.writeInt(StringUtils.dateToInt(this.changedAt));
    writer.writeByte(this.trackingEnabled ? 1 : 0);
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.hasExpired(this.changedAt, this.trackingEnabled);
  }
}
