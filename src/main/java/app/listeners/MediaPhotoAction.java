/*
 * Runs one of two photo-source choices for the photo screen: type 0 opens the camera, and any
 * other type opens the system image picker.
 */
package app.listeners;

import android.content.Intent;
import android.provider.MediaStore;

import com.nortedor.mpost.ui2.frm_media_photo;

public final class MediaPhotoAction {
    public final frm_media_photo photoScreen;
    public final int actionType;

    public MediaPhotoAction(frm_media_photo photoScreen, int actionType) {
        this.actionType = actionType;
        this.photoScreen = photoScreen;
    }

    public void performAction() {
        frm_media_photo screen = photoScreen;
        switch (actionType) {
            case 0:
                screen.launchCamera();
                break;
            default:
                try {
                    // Request code 1 marks the picker result; if starting the pick intent throws,
                    // the screen is finished instead of staying open without a photo.
                    screen.startActivityForResult(new Intent("android.intent.action.PICK",
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                } catch (Exception e) {
                    screen.finish();
                }
                break;
        }
    }
}
