/*
 * Sends a stored fleet vehicle report in two stages. First the exterior sketch is scaled,
 * PNG-encoded and uploaded, and its path is kept on the action. Then the report, with that path
 * and its items, goes through saveRule. The upload state lives in sketchUploaded and sketchPath,
 * which are both serialized, so a run that reads back a true flag skips the sketch.
 */
package com.nortedor.mpost.queued.action;

import app.model4.FleetVehicleReport;

import app.util.BitmapUtils;
import app.util.DataStore;
import app.util.ServiceLocator;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SaveFleetVehicleReportQAE extends QueuedAction {
  /**
   * Local row id of the FleetVehicleReport. When that row no longer loads, execute returns true
   * and the action ends without sending.
   */
  public long reportId;
  public boolean sketchUploaded;
  public String sketchPath;

  public SaveFleetVehicleReportQAE() {
    /* No-op. */
  }

  public SaveFleetVehicleReportQAE(long reportId) {
    this.reportId = reportId;
  }

  @Override
  public final void read(ByteArrayUtils.ByteReader reader) throws IOException {
    this.reportId = reader.readLong();
    this.sketchUploaded = reader.readBoolean();
    this.sketchPath = reader.readString();
  }

  @Override
  public final void write(ByteArrayUtils.ByteWriter writer) {
    writer.writeLong(this.reportId);
    writer.writeByte(this.sketchUploaded ? 1 : 0);
    writer.writeString(this.sketchPath);
  }

  @Override
  public final boolean execute(Context context) {
    boolean executed = true;

    // Load report record...
    final FleetVehicleReport report = new FleetVehicleReport();
    if (report.loadById(context, this.reportId)) {
      // Upload attached file (if necessary)...
      if (!this.sketchUploaded) {
        final Bitmap bitmap =
          BitmapUtils.scaleToFit(report.exteriorSketch, 640, 480);
        if (bitmap != null) {
          final ByteArrayOutputStream pngStream = new ByteArrayOutputStream();
          // PNG is lossless, so Android ignores the quality argument of 0 here.
          if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, pngStream)) {
            // (Send compressed image to the remote file service...)
            final byte[] imageData = pngStream.toByteArray();
            this.sketchPath = ServiceLocator.syncInfo.signPayload("vehicleSketch", "png",
              "FleetVehicles", imageData);
            // A blank path from signPayload leaves sketchUploaded false, so the report is not sent
            // and execute returns false below.
            this.sketchUploaded = !StringUtils.isBlank(this.sketchPath);
          } else {
            this.sketchUploaded = true; // (Do not retry)
          }
        } else {
          this.sketchUploaded = true; // (Do not retry)
        }
        // (Flag the updated upload state...)
        if (this.sketchUploaded) {
          // sync() runs only once the flag has turned true, whether from a real upload or from
          // giving up on the sketch, and before the report is sent.
          sync();
        }
      }
      // Synchronize vehicle report (after sketch was uploaded)...
      if (this.sketchUploaded) {
        final DataStore.Batch reportData = new DataStore.Batch();
        reportData.templateId = report.templateId;
        reportData.userId = report.userId;
        reportData.fleetVehicleId = report.fleetVehicleId;
        reportData.tripId = report.tripId;
        reportData.reason = report.reason;
        reportData.date = report.date;
        reportData.mileage = report.mileage;
        reportData.gasLevel = report.gasLevel;
        // A null status is sent as 0.
        reportData.status = (report.status != null) ? report.status : 0;
        reportData.comment = report.comment;
        reportData.sketchPath = this.sketchPath;
        reportData.items = new ArrayList<>();
        final HashMap reportItems = report.reportItems;
        if (reportItems != null) {
          // Each map entry becomes one DataStore.Unit keyed by its category id, and entries with a
          // null value are skipped.
          for (final String categoryId : (Set<String>) reportItems.keySet()) {
            final FleetVehicleReport.ReportItem reportItem =
              (FleetVehicleReport.ReportItem) reportItems.get(categoryId);
            if (reportItem != null) {
              final DataStore.Unit detailEntry = new DataStore.Unit();
              detailEntry.categoryId = categoryId;
              detailEntry.intValue = reportItem.intValue;
              detailEntry.textValue = reportItem.textValue;
              reportData.items.add(detailEntry);
            }
          }
        }
        executed = ServiceLocator.syncInfo.saveRule(reportData);
      } else {
        executed = false; // (Requeue for later...)
      }
    }
    return executed;
  }
}
