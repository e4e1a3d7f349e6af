/*
 * Queues the moment an instruction was read, and passes its id and time to hasVisit when run.
 */
package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class NotifyInstructionReadQAE extends QueuedAction {
  /**
   * Both fields are public and no constructor sets them, so they are filled by direct assignment
   * or by read().
   */
  public String instructionId;
  public Date readAt;

  public NotifyInstructionReadQAE() {
    /* No-op. */
  }

  public NotifyInstructionReadQAE(int ignored) {
    /* No-op. */
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.instructionId = reader.readShortString();
    // On the wire the time is the int from dateToInt, and it follows the short-string id.
    this.readAt = StringUtils.intToDate(reader.readInt());
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.instructionId);
    writer.writeInt(StringUtils.dateToInt(this.readAt));
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.hasVisit(this.instructionId, this.readAt);
  }
}
