/*
 * Forwards one preview frame to previewHandler as a previewMessage carrying the buffer. It then
 * clears the handler, so further frames are dropped until a caller sets it again.
 */
package app.barcode2;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Implements camera preview callback
 */
public final class PreviewFrameHandler implements Camera.PreviewCallback {
    public Handler previewHandler;
    public int previewMessage;

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = previewHandler;
        if (handler != null) {
            previewHandler = null;
            Message message = handler.obtainMessage(previewMessage, data);
            message.sendToTarget();
        }
    }
}
