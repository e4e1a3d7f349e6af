package com.nortedor.mpost.queued.action;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class WaiveBreakQAE extends QueuedAction {
  public String breakId;
  public String comment;
  public Date waiveDate;

  public WaiveBreakQAE() {
  }

  /**
   * The int argument is ignored; fields are filled in afterwards or by read().
   */
  public WaiveBreakQAE(int flag) {
  }

  public WaiveBreakQAE(String breakId, String comment, Date waiveDate) {
    this.breakId = breakId;
    this.comment = comment;
    this.waiveDate = waiveDate;
  }

  /**
   * Must read fields in the same order and encodings as write(); waiveDate round-trips through
   * an int timestamp.
   */
  @Override
  public final void read(ByteReader in) throws IOException {
    this.breakId = in.readShortString();
    this.comment = in.readVarString();
    this.waiveDate = StringUtils.toDate(in.readInt());
  }

  @Override
  public final void write(ByteWriter out) {
    out.writeShortString(this.breakId);
    out.writeVarString(this.comment);
    out.writeInt(StringUtils.toTimestamp(this.waiveDate));
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.hasMember(this.breakId, this.comment, this.waiveDate);
  }
}
