/*
 * Queues a report that a named feature was used at a given time, and passes both to
 * recordFeatureUse when executed.
 */
package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class NotifyFeatureUseQAE extends QueuedAction {
  public Date usedAt;
  public String featureName;

  public NotifyFeatureUseQAE() {
    /* No-op. */
  }

  public NotifyFeatureUseQAE(int ignored) {
    /* No-op. */
  }

  public NotifyFeatureUseQAE(Date usedAt, String featureName) {
    this.usedAt = usedAt;
    this.featureName = featureName;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    // The Date travels as the int from dateToInt, so after a round trip usedAt is whatever
    // intToDate rebuilds from that int, not the object first given.
    this.usedAt = StringUtils.intToDate(reader.readInt());
    this.featureName = reader.readVarString();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeInt(StringUtils.dateToInt(this.usedAt));
    writer.writeVarString(this.featureName);
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.recordFeatureUse(this.featureName, this.usedAt);
  }
}
