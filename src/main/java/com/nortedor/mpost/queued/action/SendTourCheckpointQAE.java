/*
 * Sends one tour checkpoint, loaded by its id, as a DataStore.Transaction built from its owner
 * round, strip, notes, track point and timestamp. On a result, it writes the returned value into
 * the checkpoint's eighthNote under a keyed lock, and SendTourCheckpointReportQAE later reads that
 * note as its local code. A checkpoint that no longer loads ends the action as done.
 */
package com.nortedor.mpost.queued.action;

import app.sync.SyncedEntity;

import app.model2.InspectionItem;
import app.model2.RoundStrips;

import app.model4.Round;
import app.model4.StripRecord;

import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;
import app.util.TrackPoint;

import app.sync.QueuedAction;

import app.bus.MPostHelper;

import app.sync.KeyedMutex;

import android.content.Context;

import java.io.IOException;

public class SendTourCheckpointQAE extends QueuedAction {
  public String checkpointId;

  public SendTourCheckpointQAE() {
    /* No-op. */
  }

  public SendTourCheckpointQAE(String checkpointId) {
    this.checkpointId = checkpointId;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.checkpointId = reader.readVarString();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeVarString(this.checkpointId);
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed;

    // Load checkpoint record...
    final InspectionItem checkpoint = (InspectionItem) MPostHelper.instantiateWithString(
      InspectionItem.class, this.checkpointId);
    if (checkpoint != null) {
      // Acquire owner details...
      final DataStore.Transaction transaction = new DataStore.Transaction();
      // The owner is resolved from the checkpoint's roundId only when it is not already set. A
      // blank roundId leaves it null, and a null round server id is sent.
      if (checkpoint.owner == null) {
        final String ownerId = checkpoint.entity.roundId;
        if (!StringUtils.isBlank(ownerId)) {
          checkpoint.owner = (RoundStrips) MPostHelper.instantiateWithString(
            RoundStrips.class, ownerId);
        }
      }
      final SyncedEntity owner = checkpoint.owner;
      transaction.roundServerId = (owner != null) ?
        ((Round) owner.entity).serverId : null;
      transaction.date = checkpoint.getDate();

      // Acquire strip ID...
      final StripRecord strip = checkpoint.getReference();
      transaction.stripId = (strip != null) ? strip.stripId : null;

      // Acquire geolocation...
      final String firstCoord = checkpoint.entity.firstNote;
      final String secondCoord = checkpoint.entity.secondNote;
      DataStore.Coords coords = null;
      // Coordinates are sent only when firstNote holds text, and secondNote is copied as the value
      // even when it is blank.
      if (!StringUtils.isBlank(firstCoord)) {
        coords = new DataStore.Coords();
        coords.name = firstCoord;
        coords.value = secondCoord;
      }
      transaction.coords = coords;

      // Acquire location...
      final TrackPoint location = checkpoint.entity.blob;
      DataStore.Location2 position = null;
      if (location != null) {
        position = new DataStore.Location2();
        position.latitude = location.latitude;
        position.longitude = location.longitude;
        // The position time comes from the track point's endTime, which is separate from the
        // transaction timestamp set below.
        position.time = location.endTime;
      }
      transaction.location = position;

      // Send transaction...
      transaction.timestamp = checkpoint.entity.timestamp;
      final DataStore.Key2 result = ServiceLocator.syncInfo.saveTransaction(transaction);

      // Reconcile response...
      executed = result != null;
      // Any non-null result counts as success; a null result skips the local write and returns
      // false.
      if (executed) {
        // Acquire and release use the same name and id pair. The release sits in finally, so an
        // exception in save still frees the lock.
        final Object lock = KeyedMutex.acquire("StripChecked", this.checkpointId);
        try {
          synchronized (lock) {
            // The checkpoint is loaded again inside the lock so the note is written onto its
            // current stored state, not onto the copy read before the network call.
            final InspectionItem resolvedCheckpoint =
              (InspectionItem) MPostHelper.instantiateWithString(
                InspectionItem.class, this.checkpointId);
            if (resolvedCheckpoint != null) {
              resolvedCheckpoint.entity.eighthNote = result.value;
              resolvedCheckpoint.save();
            }
          }
        } finally {
          KeyedMutex.release("StripChecked", this.checkpointId);
        }
      }
    } else {
      executed = true;
    }
    return executed;
  }
}
