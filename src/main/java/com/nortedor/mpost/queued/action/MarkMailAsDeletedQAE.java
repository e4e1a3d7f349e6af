package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Queues a deleted-mail notice keyed by mail id, user id and an int timestamp.
 */
public class MarkMailAsDeletedQAE extends QueuedAction {
  public String mailId;
  public String userId;
  public int timestamp;

  public MarkMailAsDeletedQAE() {
    /* No-op. */
  }

  public MarkMailAsDeletedQAE(int ignored) {
    /* No-op. */
  }

  public MarkMailAsDeletedQAE(String mailId, String userId, java.util.Date date) {
    this.mailId = mailId;
    this.userId = userId;
    this.timestamp = StringUtils.dateToInt(date);
  }

  /**
   * The read order must match write(): mail id, user id, timestamp.
   */
  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.mailId = reader.readShortString();
    this.userId = reader.readShortString();
    this.timestamp = reader.readInt();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.mailId);
    writer.writeShortString(this.userId);
    writer.writeInt(this.timestamp);
  }

  @Override
  public final boolean execute(Context context) {
    // The int timestamp is turned back into a Date only when the action is sent.
    return ServiceLocator.syncInfo.hasInvite(this.mailId, this.userId,
      StringUtils.intToDate(this.timestamp));
  }
}
