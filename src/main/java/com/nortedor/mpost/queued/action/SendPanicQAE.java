package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Queues an emergency alert identified by an int id.
 */
public class SendPanicQAE extends QueuedAction {
  public int emergencyId;

  public SendPanicQAE() {
    /* No-op. */
  }

  public SendPanicQAE(int emergencyId) {
    this.emergencyId = emergencyId;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.emergencyId = reader.readInt();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeInt(this.emergencyId);
  }

  @Override
  public final boolean execute(Context context) {
    // Same call as RequestCallMeQAE; only the "EmergencyAlert" label tells the two apart.
    return ServiceLocator.syncInfo.hasRange(this.emergencyId, "EmergencyAlert");
  }
}
