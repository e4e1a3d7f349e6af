/*
 * Queues a course participation result with an optional signature and picture stored as
 * attachments. Execute uploads both images, then sends the result through updateReservation with
 * the uploaded keys. It deletes the local attachments only after that call succeeds; a failure at
 * any step leaves them in place and returns false.
 */
package com.nortedor.mpost.queued.action;

import app.model2.Attachment;

import app.model4.FileRecord;

import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import app.sync3.SyncProcessor;

import app.bus.MPostHelper;

import android.content.Context;

import java.io.IOException;

public class SaveCourseParticipationQAE extends QueuedAction {
  public String participantId;
  public String courseId;
  public boolean passed;
  public String comment;
  /**
   * startTime is a plain int and durationMinutes a count of minutes; both are sent as given,
   * without conversion.
   */
  public int startTime;
  public int durationMinutes;
  public String signatureId;
  public String pictureId;

  public SaveCourseParticipationQAE() {
    /* No-op. */
  }

  public SaveCourseParticipationQAE(int ignored) {
    /* No-op. */
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.participantId = reader.readShortString();
    this.courseId = reader.readShortString();
    this.passed = reader.readBoolean();
    this.comment = reader.readString();
    this.startTime = reader.readInt();
    this.durationMinutes = reader.readInt();
    // Attachment ids may be blank, and execute treats a blank id as no attachment.
    this.signatureId = reader.readShortString();
    this.pictureId = reader.readShortString();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeShortString(this.participantId);
    writer.writeShortString(this.courseId);
    writer.writeByte(this.passed ? 1 : 0);
    writer.writeString(this.comment);
    writer.writeInt(this.startTime);
    writer.writeInt(this.durationMinutes);
    writer.writeShortString(this.signatureId);
    writer.writeShortString(this.pictureId);
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed;

    // Read pictures...
    final Attachment signature = (!StringUtils.isBlank(this.signatureId)) ?
      (Attachment) MPostHelper.loadEntity(Attachment.class, FileRecord.class, this.signatureId) : null;
    // As with the signature above, a blank id gives a null attachment without loading anything.
    final Attachment picture = (!StringUtils.isBlank(this.pictureId)) ?
      (Attachment) MPostHelper.loadEntity(Attachment.class, FileRecord.class, this.pictureId) : null;

    // Upload pictures...
    executed = SyncProcessor.storeImage(signature, "TrainingSession", true) &&
      SyncProcessor.storeImage(picture, "TrainingSession", true);

    // Execute sync...
    if (executed) {
      // Execution reaches this point only when both uploads succeeded. If the signature upload
      // fails, && skips the picture upload and execute returns false without calling
      // updateReservation. A null attachment sends a null key.
      final String signatureKey = (signature != null) ? signature.getKey() : null;
      final String pictureKey = (picture != null) ? picture.getKey() : null;
      executed = ServiceLocator.syncInfo.updateReservation(this.participantId, this.courseId,
        this.passed, this.comment, this.startTime, this.durationMinutes, signatureKey, pictureKey);
      // Deleting before this point would lose the images while the result is still unsent.
      if (executed) {
        // (Only delete entities after successful synchronization)
        if (signature != null) {
          signature.delete();
        }
        if (picture != null) {
          picture.delete();
        }
      }
    }
    return executed;
  }
}
