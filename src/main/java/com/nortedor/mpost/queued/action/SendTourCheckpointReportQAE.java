/*
 * Sends a tour checkpoint's report once its photo set and inspection file are uploaded, as a
 * DataStore.Draft passed to updateDraft. The local code passed with it is the checkpoint's
 * eighthNote, the value SendTourCheckpointQAE stores there. A checkpoint that no longer loads ends
 * the action as done.
 */
package com.nortedor.mpost.queued.action;

import app.model2.InspectionItem;
import app.model2.Attachment;
import app.model2.MediaFile;

import app.model4.StripCheckedRecord;

import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;

import app.sync.QueuedAction;

import app.sync3.SyncProcessor;

import app.bus.MPostHelper;

import android.content.Context;

import java.io.IOException;

public class SendTourCheckpointReportQAE extends QueuedAction {
  public String checkpointId;

  public SendTourCheckpointReportQAE() {
    /* No-op. */
  }

  public SendTourCheckpointReportQAE(String checkpointId) {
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
    boolean executed = true;

    // Load the checkpoint record...
    final InspectionItem checkpoint = (InspectionItem) MPostHelper.instantiateWithString(
      InspectionItem.class, this.checkpointId);
    if (checkpoint != null) {
      // Upload photo and signature...
      if (!SyncProcessor.storeImage(checkpoint.getPhotoSet(), "Round", false) ||
        !SyncProcessor.uploadFile(context, checkpoint.getInspection(), false)) {
        // Reached when the photo set upload fails, or when it succeeds and the file upload then
        // fails; either way updateDraft is skipped.
        executed = false;
      } else {
        // Execute sync...
        final DataStore.Draft draft = new DataStore.Draft();
        draft.label = checkpoint.getLabel2();
        final StripCheckedRecord checked = checkpoint.entity;
        draft.date = checked.dateUtc;
        draft.reference = checked.firstNote;
        draft.rank = checked.rank;
        final Attachment photoSet = checkpoint.getPhotoSet();
        // The key and extra flag come from the photo set uploaded above.
        draft.key = photoSet.getKey();
        draft.extraFlag = photoSet.entity.extraFlag;
        final MediaFile inspection = checkpoint.getInspection();
        // A missing inspection sends a null URL and uploaded false.
        draft.remoteUrl = (inspection != null) ? inspection.getRemoteUrl() : null;
        draft.uploaded = (inspection != null) && inspection.isUploaded();
        final String localCode = checkpoint.entity.eighthNote;
        executed = ServiceLocator.syncInfo.updateDraft(localCode, draft);
      }
    }
    return executed;
  }
}
