/*
 * Camera barcode scanner screen built around one CameraScanner. onCreate builds the preview
 * container (surface, progress bar and viewfinder), copies the wanted code families from the
 * launch extras, picks a back-facing camera and works out the preview rotation. OpenCameraTask
 * opens the camera once the camera permission is held, from onStart or from
 * onRequestPermissionsResult for request 0. onResume starts the preview, onPause stops decoding
 * and the preview, and onStop releases the camera and finishes, so each visit starts fresh. The
 * focus and torch buttons act only while the camera is open and previewing.
 */
package com.nortedor.mpost.ui2.barcode;

import app.sync.TranslationManager;

import app.util.DeviceUtils;
import app.util.ServiceLocator;

import app.barcode2.CameraScanner;
import app.barcode2.ContinuousFocusCallback;
import app.barcode2.ViewfinderView;

import app.ids.StringIds;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.listeners.StatusBarActivity;

import java.util.List;

public class frm_barcode_software extends StatusBarActivity implements CameraScanner.ScanCallback {
    /**
     * Holds the camera, the preview views, the decode controller and the scan settings; every
     * lifecycle method and button below reads or changes its fields.
     */
    public final CameraScanner cameraHelper = new CameraScanner(this);
    public View focusButton;
    public FloatingActionButton flashButton;
    public View resultPanel;
    public TextView resultText;

    @Override
    public final void onPopupClick(View view) {
        onBackPressed();
    }

    /**
     * Shows the focus button only when an open camera lists the auto focus mode, and the torch
     * button only under the rule below. With no camera, both stay hidden.
     */
    public final void updateCameraControls() {
        CameraScanner cameraScanner = this.cameraHelper;
        Camera camera = cameraScanner.camera;
        List<String> supportedFocusModes;
        boolean focusSupported = false;
        if (camera != null && (supportedFocusModes = camera.getParameters().getSupportedFocusModes()) != null
                && supportedFocusModes.contains("auto")) {
            focusSupported = true;
        }
        this.focusButton.setVisibility(focusSupported ? View.VISIBLE : View.GONE);
        // Torch support needs both the system flash feature and a "torch" flash mode. Otherwise
        // flashButton.hide() runs.
        if (cameraScanner.camera != null && getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
            List<String> supportedFlashModes = cameraScanner.camera.getParameters().getSupportedFlashModes();
            if (supportedFlashModes != null && supportedFlashModes.contains("torch")) {
                this.flashButton.show();
                return;
            }
        }
        this.flashButton.hide();
    }

    /**
     * Puts a translated message in the result panel and hides the focus button; the rescan button
     * hides the panel again.
     */
    public final void showError(int stringId) {
        this.resultText.setText(TranslationManager.getTranslation(stringId));
        this.resultPanel.setVisibility(View.VISIBLE);
        this.focusButton.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        setContentView(2131427571);
        super.onCreate(bundle);
        setStatusResource(StringIds.mpost_qrcode_scan_title);
        featureFlags.reset();
        // Keeps the screen on for the whole scan session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.focusButton = findViewById(2131230873);
        this.resultPanel = findViewById(2131231188);
        this.resultText = (TextView) findViewById(2131231190);
        View rescanButton = findViewById(2131232043);
        this.flashButton = (FloatingActionButton) findViewById(2131231342);
        this.focusButton.setVisibility(View.GONE);
        // A tap cancels any autofocus in progress, switches to auto focus and runs one autofocus
        // pass. Nothing happens until the camera is open and previewing.
        this.focusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CameraScanner cameraScanner = frm_barcode_software.this.cameraHelper;
                if (cameraScanner.camera != null && cameraScanner.previewing) {
                    cameraScanner.camera.cancelAutoFocus();
                    Camera.Parameters parameters = cameraScanner.camera.getParameters();
                    parameters.setFocusMode("auto");
                    cameraScanner.camera.setParameters(parameters);
                    cameraScanner.camera.autoFocus(new ContinuousFocusCallback());
                }
            }
        });
        this.resultPanel.setVisibility(View.GONE);
        // Rescan hides the result panel, sends the decode controller a message if the controller
        // exists, and refreshes the focus and torch buttons.
        rescanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                frm_barcode_software.this.resultPanel.setVisibility(View.GONE);
                CameraScanner cameraScanner = frm_barcode_software.this.cameraHelper;
                if (cameraScanner.decodeController != null) {
                    cameraScanner.decodeController.sendEmptyMessage(2131231009);
                }
                frm_barcode_software.this.updateCameraControls();
            }
        });
        // Toggles the flash: torch switches to off, and any other mode switches to torch. This
        // needs the camera open and previewing.
        this.flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CameraScanner cameraScanner = frm_barcode_software.this.cameraHelper;
                if (cameraScanner.camera != null && cameraScanner.previewing) {
                    Camera.Parameters parameters = cameraScanner.camera.getParameters();
                    parameters.setFlashMode(parameters.getFlashMode().equals("torch") ? "off" : "torch");
                    cameraScanner.camera.setParameters(parameters);
                }
            }
        });
        this.flashButton.hide();
        startCountdown(ServiceLocator.persistentConfig.readIntOrZero(this, "IDLE_CLOSE_DELAY"));
        Bundle extras = this.savedExtras;
        boolean scanQrCodes = false;
        int degrees = 0;
        // QR scanning is on when any of the three QR extras is set. Bundle.getBoolean yields false
        // for a missing key, so an absent extra turns its code family off.
        if (extras.getBoolean("ScanQrCodeTfID") || extras.getBoolean("ScanQrCodeUnsigned") || extras.getBoolean("ScanQrCodeSha1B32")) {
            scanQrCodes = true;
        }
        boolean scanPdf417 = extras.getBoolean("ScanPdf417IDs");
        boolean scan1D = extras.getBoolean("Scan1DBarcodes");
        CameraScanner cameraScanner = this.cameraHelper;
        (cameraScanner.container = (ViewGroup) findViewById(2131231911)).removeAllViews();
        // The surface starts at 160 by 160 pixels, centered and hidden, and the progress bar
        // starts hidden too. The viewfinder fills the whole container.
        cameraScanner.surfaceView = new SurfaceView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(160, 160);
        params.gravity = Gravity.CENTER;
        cameraScanner.surfaceView.setLayoutParams(params);
        cameraScanner.container.addView(cameraScanner.surfaceView);
        cameraScanner.progressBar = new ProgressBar(this);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        cameraScanner.progressBar.setLayoutParams(progressParams);
        cameraScanner.container.addView(cameraScanner.progressBar);
        ViewfinderView viewfinderView = cameraScanner.viewfinderView = new ViewfinderView(this);
        int cameraId = -1;
        viewfinderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraScanner.container.addView(cameraScanner.viewfinderView);
        cameraScanner.sensorState = 0;
        cameraScanner.scanQrCodes = scanQrCodes;
        cameraScanner.scanPdf417 = scanPdf417;
        cameraScanner.scan1DBarcodes = scan1D;
        cameraScanner.container.setVisibility(View.VISIBLE);
        cameraScanner.container.addOnLayoutChangeListener(cameraScanner.layoutChangeListener);
        cameraScanner.progressBar.setVisibility(View.GONE);
        cameraScanner.surfaceView.setVisibility(View.GONE);
        (cameraScanner.surfaceHolder = cameraScanner.surfaceView.getHolder()).addCallback(cameraScanner.surfaceCallback);
        cameraScanner.hasSurface = false;
        // pick the first back-facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        // If no camera faces back, cameraId stays -1 and the activity finishes without working out
        // an orientation.
        cameraScanner.cameraId = cameraId;
        if (cameraId < 0) {
            finish();
        } else {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // The display rotation maps to degrees: ROTATION_90 gives 90, ROTATION_180 gives 180,
            // ROTATION_270 gives 270, and ROTATION_0 keeps 0.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            if (rotation != Surface.ROTATION_0) {
                if (rotation != Surface.ROTATION_90) {
                    if (rotation != Surface.ROTATION_180) {
                        if (rotation == Surface.ROTATION_270) {
                            degrees = 270;
                        }
                    } else {
                        degrees = 180;
                    }
                } else {
                    degrees = 90;
                }
            }
            // Example: a back camera with orientation 90 on a display rotated 90 gives (90 - 90 +
            // 360) % 360 = 0; on an unrotated display it gives 90. A front camera with orientation
            // 270 and no rotation gives 360 - 270 = 90. The final % 360 turns a result of 360 into
            // 0.
            int facing = cameraInfo.facing;
            int orientation = cameraInfo.orientation;
            // preview rotation matching the current display rotation
            cameraScanner.displayOrientation = (facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 360 - (orientation + degrees) % 360 : orientation - degrees + 360) % 360;
        }
    }

    @Override
    public final void onDestroy() {
        this.cameraHelper.stopCamera();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Decoding stops and the preview frame loses its handler and message before the preview
        // stops. Setting previewing to false makes the focus and torch buttons do nothing until
        // previewing is set again.
        CameraScanner cameraScanner = this.cameraHelper;
        cameraScanner.stopDecoding();
        cameraScanner.previewFrame.previewHandler = null;
        cameraScanner.previewFrame.previewMessage = 0;
        if (cameraScanner.camera != null) {
            cameraScanner.camera.stopPreview();
            cameraScanner.previewing = false;
        }
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here, which is the sensorState value onStart passes with
        // its permission request; other codes go to the superclass.
        if (requestCode != 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        CameraScanner cameraScanner = this.cameraHelper;
        // When allGranted holds, the camera is opened unless it is already open or an open task
        // exists. A denial finishes the screen.
        if (DeviceUtils.Permissions.allGranted(grantResults)) {
            if (cameraScanner.camera == null && cameraScanner.openTask == null) {
                cameraScanner.openTask = cameraScanner.new OpenCameraTask();
                cameraScanner.openTask.execute(new Void[0]);
            }
            return;
        }
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Does the same decoding and preview-frame reset as onPause before starting the preview,
        // so the preview starts without a handler or message left from before.
        CameraScanner cameraScanner = this.cameraHelper;
        cameraScanner.stopDecoding();
        cameraScanner.previewFrame.previewHandler = null;
        cameraScanner.previewFrame.previewMessage = 0;
        cameraScanner.startPreview();
    }

    @Override
    public final void onStart() {
        super.onStart();
        String[] permissions = {"android.permission.CAMERA"};
        CameraScanner cameraScanner = this.cameraHelper;
        // The camera opens here only when requestPermissions returns true and no camera or open
        // task exists; otherwise onRequestPermissionsResult can open it later.
        if (DeviceUtils.Permissions.requestPermissions(this, permissions, cameraScanner.sensorState) && cameraScanner.camera == null && cameraScanner.openTask == null) {
            cameraScanner.openTask = cameraScanner.new OpenCameraTask();
            cameraScanner.openTask.execute(new Void[0]);
        }
    }

    @Override
    public final void onStop() {
        // Stopping also finishes the activity, so leaving the screen ends the scan and the caller
        // gets whatever result was set.
        this.cameraHelper.stopCamera();
        finish();
        super.onStop();
    }
}
