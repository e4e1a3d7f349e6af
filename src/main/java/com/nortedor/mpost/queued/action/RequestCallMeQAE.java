/*
 * Queues a call-back request by its int id and sends it through hasRange with the type string
 * "CallMeRequest". The id is the only serialized field, written and read as one int.
 */
package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class RequestCallMeQAE extends QueuedAction {
  public int requestId;

  public RequestCallMeQAE() {
    /* No-op. */
  }

  public RequestCallMeQAE(int requestId) {
    this.requestId = requestId;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.requestId = reader.readInt();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeInt(this.requestId);
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.hasRange(this.requestId, "CallMeRequest");
  }
}
