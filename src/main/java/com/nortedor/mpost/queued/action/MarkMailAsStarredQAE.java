/*
 * Carries one mail's starred flag for one user, with a timestamp, through the queue and hands them
 * to updateRelease when run.
 */
package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Queues a starred or unstarred state for one mail of one user.
 */
public class MarkMailAsStarredQAE extends QueuedAction {
  public String mailId;
  public String userId;
  public boolean starred;
  /**
   * Held as the int produced by StringUtils.dateToInt, so the Date given to the constructor is
   * kept and sent only in that form.
   */
  public int timestamp;

  public MarkMailAsStarredQAE() {
    /* No-op. */
  }

  public MarkMailAsStarredQAE(int ignored) {
    /* No-op. */
  }

  public MarkMailAsStarredQAE(String mailId, String userId, boolean starred, java.util.Date date) {
    this.mailId = mailId;
    this.userId = userId;
    this.starred = starred;
    this.timestamp = StringUtils.dateToInt(date);
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.mailId = reader.readShortString();
    this.userId = reader.readShortString();
    this.starred = reader.readBoolean();
    this.timestamp = reader.readInt();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.mailId);
    writer.writeShortString(this.userId);
    // The flag goes out as a single byte, 1 or 0, which read() takes back with readBoolean. It
    // sits between the user id and the timestamp in both methods.
    writer.writeByte(this.starred ? 1 : 0);
    writer.writeInt(this.timestamp);
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.updateRelease(this.mailId, this.userId, this.starred,
      StringUtils.intToDate(this.timestamp));
  }
}
