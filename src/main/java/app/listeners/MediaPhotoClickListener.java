/*
 * Handles photo screen button clicks by actionId: 0 closes the screen, 1 saves and closes, 2
 * clears the picture, and any other value opens the picture-source choice.
 */
package app.listeners;

import android.view.View;

import com.nortedor.mpost.ui2.frm_media_photo;

public final class MediaPhotoClickListener implements View.OnClickListener {
    public final frm_media_photo photoScreen;
    public final int actionId;

    public MediaPhotoClickListener(frm_media_photo photoScreen, int actionId) {
        this.actionId = actionId;
        this.photoScreen = photoScreen;
    }

    @Override
    public void onClick(View v) {
        switch (actionId) {
            case 0:
                photoScreen.finish();
                break;
            case 1:
                photoScreen.saveAndFinish();
                break;
            case 2:
                // Clearing also unticks the GDPR box and sets updated, so the removal counts as a
                // change.
                photoScreen.bitmap = null;
                photoScreen.pictureView.setImageBitmap(null);
                photoScreen.gdprCheckBox.setChecked(false);
                photoScreen.updated = true;
                break;
            default:
                photoScreen.showPictureSourceDialog();
                break;
        }
    }
}
