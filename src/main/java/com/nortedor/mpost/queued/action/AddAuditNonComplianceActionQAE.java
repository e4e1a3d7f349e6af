/*
 * Queued action that pushes a non-compliance action for an audit. It uploads the attached picture
 * to get a key, uploads any attached media file, then copies the ReportMetadata fields into a
 * DataStore.Alert and saves it through syncInfo. Each step runs only if the one before it
 * succeeded. The metadata travels through read and write as a variable-length byte block after the
 * id.
 */
package com.nortedor.mpost.queued.action;

import app.model2.CachedBitmap;
import app.model2.MediaFile;
import app.model2.MediaRecord;
import app.model2.ReportMetadata;

import app.sync.AppBootstrap;

import app.sync3.SyncProcessor;

import app.util.DataStore;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.ServiceLocator;
import app.util.StringUtils;

import app.sync.QueuedAction;

import android.content.Context;

import java.io.IOException;

public class AddAuditNonComplianceActionQAE extends QueuedAction {
    public String nonComplianceId;
    public ReportMetadata nonComplianceAction;

    @Override
    public final void read(ByteReader reader) throws IOException {
        this.nonComplianceId = reader.readShortString();
        this.nonComplianceAction = ReportMetadata.parse(reader.readVarBytes());
    }

    @Override
    public final void write(ByteWriter writer) {
        writer.writeShortString(this.nonComplianceId);
        ReportMetadata nonComplianceAction = this.nonComplianceAction;
        writer.writeVarBytes(nonComplianceAction != null ? nonComplianceAction.toBytes() : null);
    }
    
    @Override
    public final boolean execute(Context context) {
        // With no action at all, result stays true and the queued action counts as done.
        boolean result = true;
        ReportMetadata action = this.nonComplianceAction;

        if (action != null) {
            if (action != null) {
                CachedBitmap picture = action.owner;
                // A picture is uploaded only when it has image data and no contentType yet.
                // Storing the upload key in contentType marks it as uploaded, so a later execute()
                // on the same object skips the upload.
                if (picture != null && picture.hasImageData() && StringUtils.isEmpty(picture.contentType)) {
                    String uploadKey = ServiceLocator.syncInfo.signPayload("picture", picture.getFileExtension(), "AuditNonCompliance", picture.data);
                    if (!StringUtils.isEmpty(uploadKey)) {
                        picture.contentType = uploadKey;
                    } else {
                        result = false;
                    }
                }
            }
            if (result) {
                MediaRecord media = this.nonComplianceAction.extra;
                if (media != null) {
                    // A false result from uploadFile leaves result false, and no alert is saved.
                    result = SyncProcessor.uploadFile(AppBootstrap.appContext, media.media, false);
                }
            }
            if (result) {
                DataStore.Alert alert = new DataStore.Alert();
                alert.auditCode = this.nonComplianceId;
                ReportMetadata reportMetadata = this.nonComplianceAction;
                alert.flagged = reportMetadata.flagged;
                alert.label = reportMetadata.label;
                CachedBitmap picture = reportMetadata.owner;
                if (picture != null) {
                    // contentType now holds the upload key obtained above, so the alert refers to
                    // the uploaded picture.
                    alert.contentType = picture.contentType;
                    alert.hasData = picture.hasData;
                }
                MediaRecord media = reportMetadata.extra;
                if (media != null) {
                    MediaFile mediaFile = media.media;
                    if (mediaFile != null) {
                        alert.remoteUrl = mediaFile.getRemoteUrl();
                        alert.uploaded = mediaFile.isUploaded();
                    }
                }
                alert.active = reportMetadata.active;
                alert.note = reportMetadata.note;
                alert.createdDate = reportMetadata.createdDate;
                // The final result is whatever saveAlert returns.
                result = ServiceLocator.syncInfo.saveAlert(alert);
            } else {
                result = false;
            }
        }
        return result;
    }

    public AddAuditNonComplianceActionQAE() {
    }

    public AddAuditNonComplianceActionQAE(int ignored) {
    }
}
