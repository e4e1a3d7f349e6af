package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Queues a read-mail notice keyed by mail id, folder id and an int timestamp.
 */
public class MarkMailAsReadQAE extends QueuedAction {
  public String mailId;
  public String folderId;
  public int timestamp;

  public MarkMailAsReadQAE() {
    /* No-op. */
  }

  public MarkMailAsReadQAE(int ignored) {
    /* No-op. */
  }

  public MarkMailAsReadQAE(String mailId, String folderId, java.util.Date date) {
    this.mailId = mailId;
    this.folderId = folderId;
    this.timestamp = StringUtils.dateToInt(date);
  }

  /**
   * The read order must match write(): mail id, folder id, timestamp.
   */
  @Override
  public final void read(ByteArrayUtils.ByteReader revolver) throws IOException {
    this.mailId = revolver.readShortString();
    this.folderId = revolver.readShortString();
    this.timestamp = revolver.readInt();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter driver) {
    driver.writeShortString(this.mailId);
    driver.writeShortString(this.folderId);
    driver.writeInt(this.timestamp);
  }

  @Override
  public final boolean execute(Context env) {
    // The int timestamp is turned back into a Date only when the action is sent.
    return ServiceLocator.syncInfo.removeGrant(this.mailId, this.folderId,
      StringUtils.intToDate(this.timestamp));
  }
}
