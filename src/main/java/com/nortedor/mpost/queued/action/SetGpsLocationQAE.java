package com.nortedor.mpost.queued.action;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

/**
 * Sends one GPS fix with its time and an optional beacon id.
 */
public class SetGpsLocationQAE extends QueuedAction {
  public double latitude;
  public double longitude;
  public String beaconId;
  public int time;

  public SetGpsLocationQAE() {
    /* No-op. */
  }

  public SetGpsLocationQAE(int ignored) {
    /* No-op. */
  }

  /**
   * A fix as GPSManager hands it over: its position and its time in POSIX seconds.
   */
  public SetGpsLocationQAE(double latitude, double longitude, int time) {
    this.latitude = latitude;
    this.longitude = longitude;
    this.time = time;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.latitude = reader.readDouble();
    this.longitude = reader.readDouble();
    this.time = reader.readInt();
    // Data that ends before the beacon id still reads, and leaves the beacon id null.
    this.beaconId = reader.hasRemaining() ? reader.readShortString() : null;
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeDouble(this.latitude);
    writer.writeDouble(this.longitude);
    writer.writeInt(this.time);
    // The beacon id is always written last, which lets read() treat it as optional.
    writer.writeShortString(this.beaconId);
  }

  @Override
  public final boolean execute(Context context) {
    return ServiceLocator.syncInfo.recordLocation(this.latitude, this.longitude,
      this.beaconId, this.time);
  }
}
