/*
 * After each autofocus pass, switches the camera to continuous-picture focus, or to
 * continuous-video focus when only that is supported, then writes the parameters back. If neither
 * mode is supported, the current mode is kept.
 */
package app.barcode2;

import android.hardware.Camera;

import java.util.List;

/**
 * Implements continuous focus callback
 */
public final class ContinuousFocusCallback implements Camera.AutoFocusCallback {

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {

        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();

        // A null mode list leaves the camera parameters unwritten.
        if (modes == null) return;

        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

        else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        camera.setParameters(parameters);
    }
}
