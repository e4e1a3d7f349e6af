/*
 * Stops the capture activity's recording when the media recorder reports that the maximum duration
 * or file size was reached, or sends an unknown info event.
 */
package app.dialog;

import android.media.MediaRecorder;

import com.nortedor.mpost.ui.CustomVideoCaptureActivity;

public final class RecordingInfoListener
        implements MediaRecorder.OnInfoListener {

    // Objects
    public final CustomVideoCaptureActivity activity;

    //*************************************************************************
    // Public Methods
    //*************************************************************************

    public RecordingInfoListener(CustomVideoCaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInfo(MediaRecorder mr, int what, int extra) {
        // Any other info code is ignored, and recording carries on.
        switch (what) {

            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
                activity.stopRecording();
                break;
            }
        }
    }
}
