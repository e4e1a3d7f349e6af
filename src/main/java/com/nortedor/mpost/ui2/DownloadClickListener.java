/*
 * Handles taps on play buttons in the audit detail list. The tapped view's tag carries a remote
 * video filename; the listener saves a new video MediaFile that points at it, wraps it in a
 * MediaRecord and opens the video screen locked, with request code 2. The saved file's id is left
 * on the activity, so that activity's result handler can delete that record once playback returns.
 */
package com.nortedor.mpost.ui2;

import app.model2.MediaFile;
import app.model2.MediaRecord;
import app.model2.MediaType;
import app.model4.AWSFile;
import app.util.StringUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_audit_noncompliance_detail.AuditDetailAdapter;

public final class DownloadClickListener implements View.OnClickListener {
    public final AuditDetailAdapter adapter;

    @Override
    public final void onClick(final View clickedView) {
        final AuditDetailAdapter adapter = this.adapter;
        Object tag = clickedView.getTag();

        // A null tag or any tag that is not a String does nothing, and so does an empty filename.
        if (tag instanceof String) {
            final frm_audit_noncompliance_detail activity = adapter.activity;
            String awsFilename = (String) tag;

            if (!StringUtils.isEmpty(awsFilename)) {
                MediaFile file = new MediaFile(MediaType.video);
                ((AWSFile) file.entity).localeFilename = StringUtils.getFileName(awsFilename);
                ((AWSFile) file.entity).awsFilename = awsFilename;
                file.save();

                MediaRecord record = new MediaRecord();
                record.media = file;

                Intent intent = new Intent(activity, frm_media_video.class);
                intent.putExtra("AwsFileHolder", record.toBytes());
                intent.putExtra("IsLocked", true);

                try {
                    // The id is stored before launching, so the result for request code 2 can find
                    // and remove the record that was just saved.
                    activity.playingFileId = file.getId();
                    activity.startActivityForResult(intent, 2);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    public DownloadClickListener(AuditDetailAdapter adapter) {
        this.adapter = adapter;
    }
}
