/*
 * Handles video screen button clicks by actionId: back, save and close, clear the video, record
 * with the camera, or refresh the video view.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.ui2.frm_media_video;

public final class MediaVideoClickListener implements View.OnClickListener {
    public final frm_media_video videoScreen;
    public final int actionId;

    public MediaVideoClickListener(frm_media_video videoScreen, int actionId) {
        this.actionId = actionId;
        this.videoScreen = videoScreen;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        frm_media_video screen = videoScreen;
        switch (actionId) {
            case 0:
                screen.onBackPressed();
                break;
            case 1:
                // After saving, a result is set only when something changed; the file holder, if
                // any, goes back as bytes under ResultAwsFileHolder, and otherwise RESULT_OK
                // carries no data.
                screen.saveMedia(true);
                if (screen.updated) {
                    if (screen.awsFileHolder != null) {
                        intent = new Intent();
                        intent.putExtra(
                                "ResultAwsFileHolder", screen.awsFileHolder.toBytes());
                    } else {
                        intent = null;
                    }
                    screen.setResult(Activity.RESULT_OK, intent);
                }
                screen.finish();
                break;
            case 2:
                // Clearing drops the media item, stops playback, paints the view white (-1 is
                // 0xFFFFFFFF), marks the screen updated and unticks the GDPR box.
                screen.mediaItem = null;
                screen.videoView.stopPlayback();
                screen.videoView.setBackgroundColor(-1);
                screen.updated = true;
                screen.gdprCheckBox.setChecked(false);
                break;
            case 3:
                screen.launchCamera();
                break;
            default:
                screen.refreshVideo(true);
                break;
        }
    }
}
