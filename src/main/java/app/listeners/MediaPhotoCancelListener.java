/*
 * When its dialog is cancelled before any picture exists, the dialog is dismissed and the photo
 * screen finishes; if a bitmap is already present, cancelling keeps the screen and its picture.
 */
package app.listeners;

import android.content.DialogInterface;

import com.nortedor.mpost.ui2.frm_media_photo;

public final class MediaPhotoCancelListener implements DialogInterface.OnCancelListener {
    public final frm_media_photo photoScreen;

    public MediaPhotoCancelListener(frm_media_photo photoScreen) {
        this.photoScreen = photoScreen;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        frm_media_photo screen = photoScreen;
        if (screen.bitmap == null) {
            dialog.dismiss();
            screen.finish();
        }
    }
}
