/*
 * Runs a back-facing camera preview inside a host container and passes preview frames to barcode
 * decoding, reporting decoded text to an OnScanListener. The activity forwards its lifecycle
 * calls: onCreate builds a surface, a progress bar and a capture mask in the container and picks
 * the camera, and onStart checks the camera permission and opens the camera on a background task.
 * The preview starts only once the camera is open, the surface exists and the mask has a framing;
 * the layout listener, the surface callback and the open task each call startCameraPreview again
 * until all three hold. Once the preview runs, a CaptureHandler is built with the chosen formats,
 * and the package-private requestCameraCapture, buildLuminanceSource and handleDecode let the
 * decoding side fetch a one-shot frame, crop it to the capture frame and report a result. A
 * separate static helper checks "TF_" codes against an RSA-signed SHA-1 digest.
 */
package com.nortedor.barcode;

import com.nortedor.mpost.R;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.nortedor.barcode.common.TfPlanarYUVLuminanceSource;
import com.nortedor.shared.Tools;
import com.nortedor.shared.security.RsaBlockCipher;

import java.util.ArrayList;
import java.util.List;

public class QrCodeScanner
{

    /**
     * Base64 text of the public key that decipherSignature decodes and hands to
     * RsaBlockCipher.getPublicKey to decrypt the signature part of a TF code.
     */
    private static final String TF_CODE_PUBLIC_KEY =
            "MDwwDQYJKoZIhvcNAQEBBQADKwAwKAIhAJqW7XaXefB2C8jD4DOM47nQ3dnWBSgO3r2P+N6yqa8fAgMBAAE=";

    /**
     * Host callbacks. onPreviewStarted fires each time startCameraPreview gets the camera preview
     * running, which can happen more than once across pause and resume.
     */
    public interface OnScanListener
    {
        void onPreviewStarted();
        /**
         * Called only when the decoded text is non-empty; qrCode and pdf417 are set from the
         * result's barcode format, and both are false for any 1D format.
         */
        void onScanSucceed(String text, byte[] rawBytes, boolean qrCode, boolean pdf417);
    }

    /**
     * The three callback objects are created once in the constructor, so the same instances are
     * registered and later reused across lifecycle calls.
     */
    private final View.OnLayoutChangeListener m_outerContainerLayoutChangeListener;
    private final SurfaceHolder.Callback m_surfaceHolderCallback;
    private final PreviewCallback m_previewCallback;

    /**
     * Request code passed to the permission check in onStart; it is set in onCreate, so onCreate
     * must run before onStart.
     */
    private int REQUEST_PERMISSIONS_CAMERA;

    /**
     * Non-null while a camera open is pending; openCamera checks it so that a second task is never
     * started, and it is cleared in onPostExecute, onCancelled and closeCamera.
     */
    private OpenCameraTask m_openCameraTask;

    private final OnScanListener m_onScanListener;

    private ViewGroup m_outer_container;
    private SurfaceView m_preview_surface;
    private QRCodeCaptureMaskView m_capture_mask;
    private View m_openCamera_progress;

    /**
     * Last measured container size, written by the layout listener and read by setupSurfaceSize
     * and getBestPreviewSize2.
     */
    private int m_outerContainerWidth;
    private int m_outerContainerHeight;
    private SurfaceHolder m_surfaceHolder;
    /**
     * Preview size picked when the surface is first shown; startCameraPreview applies it to the
     * camera, and getCaptureFrame, buildCaptureArea and buildLuminanceSource all scale against it.
     */
    private Camera.Size m_previewSize;
    /**
     * Capture region in preview-buffer pixels, recomputed at each preview start from the mask
     * framing.
     */
    private Rect m_captureFrame;
    private int m_cameraId;
    /**
     * Clockwise rotation in degrees (0, 90, 180 or 270) applied to the preview display; it also
     * decides whether width and height are swapped when mapping between screen and buffer
     * coordinates.
     */
    private int m_cameraDisplayOrientation;

    private boolean m_scanQrCode;
    private boolean m_scanPdf417;
    private boolean m_scan1Ds;

    private Camera m_camera; // Not null if opened

    private CaptureHandler m_handler; // Not null if request decode

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startCameraPreview attaches the
     * camera only while it is true.
     */
    private boolean m_hasSurface;
    /**
     * True between a successful startPreview and stopCameraPreview; torch, autofocus and frame
     * capture requests are ignored while it is false.
     */
    private boolean m_inPreview;

    /**
     * Only creates the listeners; no views or camera exist until onCreate and onStart run.
     */
    public QrCodeScanner(OnScanListener onScanListener)
    {
        this.m_outerContainerLayoutChangeListener = new QrCodeScanner.OuterContainerLayoutChangeListener();
        this.m_surfaceHolderCallback = new QrCodeScanner.SurfaceHolderCallback();
        this.m_previewCallback = new PreviewCallback();

        this.m_onScanListener = onScanListener;
    }

    /**
     * The view found by outerContainerViewID must be a ViewGroup, because buildInnerViews replaces
     * all of its children. When no back-facing camera exists, the activity is finished and the
     * method returns before the display orientation is computed.
     */
    public void onCreate(Activity activity, int outerContainerViewID, int requestPermissionsCameraID,
                         boolean scanQrCode, boolean scanPdf417, boolean scan1Ds)
    {
        this.m_outer_container = (ViewGroup)activity.findViewById(outerContainerViewID);

        buildInnerViews(activity);

        this.REQUEST_PERMISSIONS_CAMERA = requestPermissionsCameraID;

        this.m_scanQrCode = scanQrCode;
        this.m_scanPdf417 = scanPdf417;
        this.m_scan1Ds = scan1Ds;

        // The container is shown, but the surface stays GONE so that no drawing surface exists
        // until startCameraPreview has chosen a preview size and made it visible.
        this.m_outer_container.setVisibility(View.VISIBLE);
        this.m_outer_container.addOnLayoutChangeListener(this.m_outerContainerLayoutChangeListener);

        this.m_openCamera_progress.setVisibility(View.GONE);
        this.m_preview_surface.setVisibility(View.GONE);

        this.m_surfaceHolder = this.m_preview_surface.getHolder();
        this.m_surfaceHolder.addCallback(this.m_surfaceHolderCallback);
        this.m_hasSurface = false;

        // getBackFacingCameraId returns -1 when no camera faces back; OpenCameraTask also checks
        // this id before opening.
        this.m_cameraId = getBackFacingCameraId();
        if( this.m_cameraId < 0 )
        {
            activity.finish();
            return;
        }

        // Computed once from the display rotation at this moment; later rotations are not picked
        // up unless onCreate runs again.
        this.m_cameraDisplayOrientation = getCameraDisplayOrientation(activity, this.m_cameraId);
    }

    public void onDestroy()
    {
        closeCamera();
    }

    /**
     * When verify accepts the grant results the camera is opened; otherwise the activity is
     * finished, since the scanner cannot work without the camera.
     */
    public void onRequestCameraPermissionResult(Activity activity, String[] permissions,
                                                int[] grantResults)
    {
        if( Tools.Android.Permission.verify(grantResults) )
        {
            openCamera();
        }
        else
        {
            activity.finish();
        }
    }

    /**
     * When checkRequest returns true the camera is opened now; otherwise the camera is opened
     * later by onRequestCameraPermissionResult, which uses the request code passed here.
     */
    public void onStart(Activity activity)
    {
        if( Tools.Android.Permission.checkRequest(activity, new String[]{Manifest.permission.CAMERA},
                                                  this.REQUEST_PERMISSIONS_CAMERA) )
        {
            openCamera();
        }
    }

    /**
     * Releases the camera and also finishes the activity, so a stopped scanner is never resumed.
     */
    public void onStop(Activity activity)
    {
        closeCamera();
        activity.finish();
    }

    /**
     * Drops any decode handler and pending frame target before starting again. If the camera is
     * still opening, startCameraPreview does nothing here, and onPostExecute starts the preview
     * later.
     */
    public void onResume()
    {
        releaseHandler();
        this.m_previewCallback.setTarget(null, 0);
        startCameraPreview();
    }

    /**
     * Clears the handler and frame target before stopping, so that no queued one-shot frame is
     * delivered to a handler that has quit.
     */
    public void onPause()
    {
        releaseHandler();
        this.m_previewCallback.setTarget(null, 0);
        stopCameraPreview();
    }

    /**
     * Sends a restart message to the current decode handler; this does nothing while no preview
     * has built a handler.
     */
    public void restartScanning()
    {
        if( this.m_handler != null )
        {
            this.m_handler.sendEmptyMessage(R.id.codescan_restart_scanning);
        }
    }

    /**
     * Needs an open camera; returns true only when the device reports a flash feature and the
     * camera lists torch among its flash modes.
     */
    public boolean hasTorchMode(Context context)
    {
        if( this.m_camera != null && context.getPackageManager()
                                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) )
        {
            List<String> flashModes = this.m_camera.getParameters()
                                                   .getSupportedFlashModes();
            if( flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Switches between torch and off. Any flash mode other than torch, such as auto, becomes
     * torch. This only works during preview.
     */
    public void toggleTorch()
    {
        if( this.m_camera != null && this.m_inPreview )
        {
            Camera.Parameters parameters = this.m_camera.getParameters();
            String flashMode = parameters.getFlashMode();

            if( flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH) )
            {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            else
            {
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            }

            parameters.setFlashMode(flashMode);
            this.m_camera.setParameters(parameters);
        }
    }

    /**
     * True only when the open camera lists FOCUS_MODE_AUTO, which forceAutofocus switches to.
     */
    public boolean canAutofocus()
    {
        if( this.m_camera != null )
        {
            List<String> focusModes = this.m_camera.getParameters().getSupportedFocusModes();
            if( focusModes != null )
            {
                if( focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Cancels any running focus and switches to single-shot auto mode before calling autoFocus;
     * the callback returns to a continuous mode once that attempt ends.
     */
    public void forceAutofocus()
    {
        if( this.m_camera != null && this.m_inPreview )
        {
            this.m_camera.cancelAutoFocus();

            // Set the focus mode to auto before triggering a single focus attempt
            Camera.Parameters parameters = this.m_camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            this.m_camera.setParameters(parameters);

            this.m_camera.autoFocus(getAutofocusCallback());
        }
    }

    /**
     * The callback runs after each forced focus attempt, whether it succeeded or not. It prefers
     * continuous-picture over continuous-video. When neither is supported, the parameters are
     * written back unchanged and the camera stays in auto mode.
     */
    private Camera.AutoFocusCallback getAutofocusCallback()
    {
        return new Camera.AutoFocusCallback()
        {
            @Override
            public void onAutoFocus(boolean success, Camera camera)
            {
                // Return to continuous auto-focus if available
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if( focusModes != null )
                {
                    if( focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) )
                    {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    else if( focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) )
                    {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    camera.setParameters(parameters);
                }
            }
        };
    }

    /**
     * Expects "TF_<code>_<signature>", where the signature is Base64 of RSA-encrypted data whose
     * bytes must match the SHA-1 of the code. For "TF_ABC_sig", split gives ["TF","ABC","sig"];
     * parts beyond the third are ignored, and a code containing "_" cannot pass because split cuts
     * it. Returns the code, or null on any mismatch or failure.
     */
    public static String getGenuineTFCode(String authenticatedCode)
    {
        if( !Tools.Strings.isEmpty(authenticatedCode) )
        {
            String[] codes = authenticatedCode.split("_");
            if( codes.length >= 3 && codes[0].equals("TF") )
            {
                String code = codes[1];
                if( !Tools.Strings.isEmpty(code) )
                {
                    // A null result here means the Base64 decoding or the decryption failed.
                    byte[] signatureCiphered = decipherSignature(codes[2]);
                    // 20 bytes: SHA-1 digest length
                    if( signatureCiphered != null && signatureCiphered.length >= 20 )
                    {
                        // The digest of the code text is compared with the decrypted signature
                        // bytes; only equal arrays, as judged by sameArray, accept the code.
                        byte[] sha1 = Tools.Crypto.getSha1(code);
                        if( Tools.Crypto.sameArray(sha1, signatureCiphered) )
                        {
                            return code;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stores the target handler and message id before registering a one-shot callback, so the next
     * preview frame is routed to that handler. Requests are dropped when the camera is closed or
     * not previewing.
     */
    void requestCameraCapture(Handler handler, int messageId)
    {
        if( this.m_camera != null && this.m_inPreview )
        {
            this.m_previewCallback.setTarget(handler, messageId);
            this.m_camera.setOneShotPreviewCallback(this.m_previewCallback);
        }
    }

    /**
     * Requires m_previewSize and m_captureFrame, which are set only once startCameraPreview has
     * run. The frame is cropped in buffer coordinates, and the orientation is passed on for
     * rotation.
     */
    TfPlanarYUVLuminanceSource buildLuminanceSource(byte[] data)
    {
        return new TfPlanarYUVLuminanceSource(data, this.m_previewSize.width, this.m_previewSize.height,
                                              this.m_captureFrame.left, this.m_captureFrame.top, this.m_captureFrame.width(),
                                              this.m_captureFrame.height(), this.m_cameraDisplayOrientation);
    }

    Handler getHandler()
    {
        return this.m_handler;
    }

    /**
     * A null result is tolerated: text stays null, both flags stay false, and the listener is not
     * called.
     */
    void handleDecode(Result rawResult)
    {
        String text = (rawResult != null) ?rawResult.getText() :null;
        byte[] rawBytes = (rawResult != null) ?rawResult.getRawBytes() :null;

        boolean qrCode = (rawResult != null && rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE);
        boolean pdf417 = (rawResult != null && rawResult.getBarcodeFormat() == BarcodeFormat.PDF_417);

        if( !Tools.Strings.isEmpty(text) && this.m_onScanListener != null )
        {
            this.m_onScanListener.onScanSucceed(text, rawBytes, qrCode, pdf417);
        }
    }

    /**
     * Decodes the Base64 text, then decrypts it with the embedded public key. Any exception,
     * including bad Base64 or a failed decryption, leaves the result null.
     */
    private static byte[] decipherSignature(final String encodedSignature)
    {
        byte[] signature = null;
        if( !Tools.Strings.isEmpty(encodedSignature) )
        {
            try
            {
                byte[] encryptedBytes = Base64.decode(encodedSignature, Base64.DEFAULT);
                if( encryptedBytes != null )
                {
                    signature = RsaBlockCipher.decrypt(
                            RsaBlockCipher.getPublicKey(Base64.decode(TF_CODE_PUBLIC_KEY, Base64.DEFAULT)),
                            encryptedBytes);
                }
            }
            catch( Exception ignore )
            {
            }
        }

        return signature;
    }

    /**
     * Clears the container, then adds the surface, the progress bar and the mask in that order;
     * later children are drawn over earlier ones, so the mask overlays the preview. The surface
     * starts as a centred 160x160 placeholder until setupSurfaceSize resizes it.
     */
    private void buildInnerViews(Context context)
    {
        this.m_outer_container.removeAllViews();

        this.m_preview_surface = new SurfaceView(context);

        FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(160, 160);
        surfaceViewLayoutParams.gravity = Gravity.CENTER;
        this.m_preview_surface.setLayoutParams(surfaceViewLayoutParams);

        this.m_outer_container.addView(this.m_preview_surface);

        this.m_openCamera_progress = new ProgressBar(context);
        FrameLayout.LayoutParams openCameraLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                       FrameLayout.LayoutParams.WRAP_CONTENT);
        openCameraLayoutParams.gravity = Gravity.CENTER;
        this.m_openCamera_progress.setLayoutParams(openCameraLayoutParams);

        this.m_outer_container.addView(this.m_openCamera_progress);

        this.m_capture_mask = new QRCodeCaptureMaskView(context, null);
        this.m_capture_mask.setLayoutParams(
                new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.m_outer_container.addView(this.m_capture_mask);
    }

    /**
     * Returns the index of the first camera facing back, or -1 when none does; only the first
     * match is used.
     */
    private static int getBackFacingCameraId()
    {
        int cameraId = -1;

        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for( int index = 0; index < cameraCount; ++index )
        {
            Camera.getCameraInfo(index, cameraInfo);
            if( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK )
            {
                cameraId = index;
                break;
            }
        }

        return cameraId;
    }

    /**
     * Uses the standard rotation formula. A back camera mounted at 90 on a display at ROTATION_0
     * gives (90-0+360)%360 = 90, and at ROTATION_270 it gives (90-270+360)%360 = 180. A front
     * camera at 270 with ROTATION_0 gives 270, and then (360-270)%360 = 90 after mirror
     * compensation.
     */
    private int getCameraDisplayOrientation(Activity activity, int cameraId)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0: // Portrait
                degrees = 0;
                break;
            case Surface.ROTATION_90: // Landscape left
                degrees = 90;
                break;
            case Surface.ROTATION_180:// Portrait upside down
                degrees = 180;
                break;
            case Surface.ROTATION_270:// Landscape right
                degrees = 270;
                break;
        }

        int result;
        if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
        {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // Compensate the mirror
        }
        else
        {
            // Back-facing
            result = (info.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Starts an open only when no camera is held and none is pending, so repeated onStart or
     * permission results do not open the camera twice.
     */
    private void openCamera()
    {
        if( this.m_camera == null && this.m_openCameraTask == null )
        {
            this.m_openCameraTask = new OpenCameraTask();
            this.m_openCameraTask.execute();
        }
    }

    /**
     * The handler and frame target are cleared first so that no decode work touches the camera
     * after release, and the preview is stopped before release. A pending task is cancelled
     * without interrupting it; its onCancelled releases any camera it managed to open.
     */
    private void closeCamera()
    {
        releaseHandler();
        this.m_previewCallback.setTarget(null, 0);

        if( this.m_camera != null )
        {
            stopCameraPreview();
            this.m_camera.release();
            this.m_camera = null;
        }

        if( this.m_openCameraTask != null )
        {
            this.m_openCameraTask.cancel(false);
            this.m_openCameraTask = null;
        }
    }

    /**
     * Asks the handler to quit and then drops it, so restartScanning and getHandler see null
     * afterwards.
     */
    private void releaseHandler()
    {
        if( this.m_handler != null )
        {
            this.m_handler.quitSynchronously();
            this.m_handler = null;
        }
    }

    private void stopCameraPreview()
    {
        if( this.m_camera != null )
        {
            this.m_camera.stopPreview();
            this.m_inPreview = false;
        }
    }

    /**
     * Works in two passes. While the surface does not exist yet, it picks the preview size,
     * resizes the surface and makes it visible, which leads to surfaceCreated calling back here.
     * Once the surface exists, it computes the capture frame, attaches the camera, applies the
     * parameters, starts the preview and builds the decode handler. It does nothing until the
     * camera is open and the mask reports a framing.
     */
    private void startCameraPreview()
    {
        if( this.m_camera != null && !this.m_inPreview && this.m_capture_mask.hasCaptureFraming() )
        {
            releaseHandler();
            this.m_previewCallback.setTarget(null, 0);

            if( this.m_surfaceHolder != null )
            {
                if( this.m_hasSurface )
                {
                    this.m_openCamera_progress.setVisibility(View.GONE);

                    try
                    {
                        // Computed before setUsefulParameters, because buildCaptureArea reads
                        // m_captureFrame when it sets focus and metering areas.
                        this.m_captureFrame = getCaptureFrame();

                        this.m_camera.setPreviewDisplay(this.m_surfaceHolder);
                        this.m_camera.setDisplayOrientation(this.m_cameraDisplayOrientation);

                        Camera.Parameters parameters = this.m_camera.getParameters();
                        setUsefulParameters(parameters);
                        if( this.m_previewSize != null )
                        {
                            parameters.setPreviewSize(this.m_previewSize.width, this.m_previewSize.height);
                        }
                        this.m_camera.setParameters(parameters);

                        this.m_camera.startPreview();
                        this.m_inPreview = true;

                        if( this.m_onScanListener != null )
                        {
                            this.m_onScanListener.onPreviewStarted();
                        }

                        // Each flag adds its formats, and scan1Ds adds the whole 1D family. When
                        // every flag is false, the handler receives an empty list.
                        if( this.m_handler == null )
                        {
                            List<BarcodeFormat> decodeFormats = new ArrayList<>();

                            if( this.m_scanQrCode )
                            {
                                decodeFormats.add(BarcodeFormat.QR_CODE);
                            }

                            if( this.m_scanPdf417 )
                            {
                                decodeFormats.add(BarcodeFormat.PDF_417);
                            }

                            if( this.m_scan1Ds )
                            {
                                decodeFormats.add(BarcodeFormat.CODABAR);
                                decodeFormats.add(BarcodeFormat.CODE_39);
                                decodeFormats.add(BarcodeFormat.CODE_93);
                                decodeFormats.add(BarcodeFormat.CODE_128);
                                decodeFormats.add(BarcodeFormat.EAN_8);
                                decodeFormats.add(BarcodeFormat.EAN_13);
                                decodeFormats.add(BarcodeFormat.ITF);
                                decodeFormats.add(BarcodeFormat.RSS_14);
                                decodeFormats.add(BarcodeFormat.RSS_EXPANDED);
                                decodeFormats.add(BarcodeFormat.UPC_A);
                                decodeFormats.add(BarcodeFormat.UPC_E);
                                decodeFormats.add(BarcodeFormat.UPC_EAN_EXTENSION);
                            }

                            this.m_handler = new CaptureHandler(this, decodeFormats);
                        }
                    }
                    catch( Exception e )
                    {
                        Log.e("QrCodeScanner", "Unable to start camera preview", e);
                    }
                }
                else
                {
                    // Sizing happens only while the surface is hidden; once it is visible, further
                    // calls wait for surfaceCreated instead of resizing again.
                    if( this.m_preview_surface.getVisibility() != View.VISIBLE )
                    {
                        // Force set layout...
                        this.m_preview_surface.setVisibility(View.VISIBLE);

                        Camera.Size previewSize = getBestPreviewSize();
                        if( previewSize != null )
                        {
                            this.m_previewSize = previewSize;

                            // At 90 or 270 degrees the preview is shown rotated, so a 1920x1080
                            // preview is laid out as 1080 wide and 1920 tall.
                            if( this.m_cameraDisplayOrientation % 180 == 0 )
                            {
                                setupSurfaceSize(previewSize.width, previewSize.height);
                            }
                            else
                            {
                                // Swap width/height
                                setupSurfaceSize(previewSize.height, previewSize.width);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the supported size with the largest area. For 1280x720 (921,600 pixels) and 1920x1080
     * (2,073,600), it picks 1920x1080; on a tie the earlier size is kept. It falls back to the
     * current preview size when the list is empty, and returns null when there is no camera or the
     * parameters cannot be read.
     */
    private Camera.Size getBestPreviewSize()
    {
        Camera.Size bestSize = null;
        if( this.m_camera != null )
        {
            Camera.Parameters parameters = null;
            try
            {
                parameters = this.m_camera.getParameters();
            }
            catch( RuntimeException ignore )
            {
            }

            if( parameters != null )
            {
                List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
                for( Camera.Size size : supportedPreviewSizes )
                {
                    if( bestSize == null )
                    {
                        bestSize = size;
                    }
                    else if( size.width * size.height > bestSize.width * bestSize.height )
                    {
                        bestSize = size;
                    }
                }

                if( bestSize == null )
                {
                    bestSize = parameters.getPreviewSize();
                }
            }
        }

        return bestSize;
    }

    /**
     * Prefers the smallest size that covers the container; if none covers it, the largest smaller
     * size; otherwise the current preview size. At 90 or 270 degrees the preview width is compared
     * with the container height. For a 1080x810 container, 1920x1080 covers it (1920 >= 810 and
     * 1080 >= 1080), while 1280x720 does not.
     */
    private Camera.Size getBestPreviewSize2()
    {
        Camera.Size upperBestSize = null;
        Camera.Size lowerBestSize = null;
        Camera.Size bestSize = null;

        if( this.m_camera != null )
        {
            Camera.Parameters parameters = this.m_camera.getParameters();
            List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

            if( this.m_cameraDisplayOrientation % 180 != 0 )
            {
                // Inverted orientation (90° or 270°)
                for( Camera.Size size : supportedPreviewSizes )
                {
                    if( size.width >= this.m_outerContainerHeight && size.height >= this.m_outerContainerWidth )
                    {
                        if( upperBestSize == null )
                        {
                            upperBestSize = size;
                        }
                        else if( size.width * size.height < upperBestSize.width * upperBestSize.height )
                        {
                            upperBestSize = size;
                        }
                    }
                    else
                    {
                        if( lowerBestSize == null )
                        {
                            lowerBestSize = size;
                        }
                        else if( size.width * size.height > lowerBestSize.width * lowerBestSize.height )
                        {
                            lowerBestSize = size;
                        }
                    }
                }
            }
            else
            {
                // Straight orientation (0° or 180°)
                for( Camera.Size size : supportedPreviewSizes )
                {
                    if( size.width >= this.m_outerContainerWidth && size.height >= this.m_outerContainerHeight )
                    {
                        if( upperBestSize == null )
                        {
                            upperBestSize = size;
                        }
                        else if( size.width * size.height < upperBestSize.width * upperBestSize.height )
                        {
                            upperBestSize = size;
                        }
                    }
                    else
                    {
                        if( lowerBestSize == null )
                        {
                            lowerBestSize = size;
                        }
                        else if( size.width * size.height > lowerBestSize.width * lowerBestSize.height )
                        {
                            lowerBestSize = size;
                        }
                    }
                }
            }

            if( upperBestSize != null )
            {
                bestSize = upperBestSize;
            }
            else if( lowerBestSize != null )
            {
                bestSize =  lowerBestSize;
            }
            else
            {
                bestSize = parameters.getPreviewSize();
            }
        }

        return bestSize;
    }

    /**
     * Fits the surface to the container width and scales the height to keep the preview's aspect
     * ratio, using integer division. For preview 1080x1920 and container width 720, the height is
     * 1920*720/1080 = 1280; when the widths already match, the preview height is used unchanged.
     */
    private void setupSurfaceSize(int previewWidth, int previewHeight)
    {
        int width = this.m_outerContainerWidth;
        int height = previewHeight;

        if( previewWidth != this.m_outerContainerWidth )
        {
            width = this.m_outerContainerWidth;
            height = previewHeight * this.m_outerContainerWidth / previewWidth;
        }

        ViewGroup.LayoutParams layoutParams = this.m_preview_surface.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.m_preview_surface.setLayoutParams(layoutParams);
    }

    /**
     * Maps the mask framing from container pixels to preview-buffer pixels. For orientation 0,
     * preview 1280x720, a 640x360 surface at top 45 and framing (64,90,576,315), the result is l =
     * 64*1280/640 = 128, t = (90-45)*720/360 = 90, r = 1152 and b = 540. The surface must already
     * be laid out with a non-zero size.
     */
    private Rect getCaptureFrame()
    {
        final Rect framing = this.m_capture_mask.getCaptureFraming();

        int previewWidth, previewHeight;
        if( this.m_cameraDisplayOrientation % 180 == 0 )
        {
            previewWidth = this.m_previewSize.width;
            previewHeight = this.m_previewSize.height;
        }
        else
        {
            // Inverted orientation (90° or 270°)
            previewWidth = this.m_previewSize.height;
            previewHeight = this.m_previewSize.width;
        }

        int surfaceWidth = this.m_preview_surface.getWidth();
        int surfaceHeight = this.m_preview_surface.getHeight();

        // The surface offsets are negated so that adding a framing edge gives its position
        // relative to the surface's own origin.
        final int surfaceLeftOffset = -this.m_preview_surface.getLeft();
        final int surfaceTopOffset = -this.m_preview_surface.getTop();

        int l = (surfaceLeftOffset + framing.left) * previewWidth / surfaceWidth;
        int t = (surfaceTopOffset + framing.top) * previewHeight / surfaceHeight;
        int r = (surfaceLeftOffset + framing.right) * previewWidth / surfaceWidth;
        int b = (surfaceTopOffset + framing.bottom) * previewHeight / surfaceHeight;

        // At 90 or 270 degrees the displayed axes are the buffer's axes transposed, so x and y are
        // swapped, turning (l,t,r,b) into (t,l,b,r).
        if( this.m_cameraDisplayOrientation % 180 == 0 )
        {
            return new Rect(l, t, r, b);
        }
        else
        {
            // Invert offsets and sizes
            // Inverted orientation (90° or 270°)
            return new Rect(/*left*/t, /*top*/l, /*right*/b, /*bottom*/r);
        }
    }

    /**
     * Changes only the given parameters object; the caller applies it with setParameters. Each
     * feature is set only when the camera reports support for it, and focus and metering areas are
     * set only when buildCaptureArea has both the frame and the preview size.
     */
    private void setUsefulParameters(Camera.Parameters parameters)
    {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if( supportedFocusModes != null )
        {
            if( supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) )
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            else if( supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) )
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }

        List<String> supportedSceneModes = parameters.getSupportedSceneModes();
        if( supportedSceneModes != null )
        {
            if( supportedSceneModes.contains(Camera.Parameters.SCENE_MODE_BARCODE) )
            {
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
            }
        }

        if( parameters.isVideoStabilizationSupported() )
        {
            parameters.setVideoStabilization(true);
        }

        boolean supportsFocusAreas = (parameters.getMaxNumFocusAreas() > 0);
        boolean supportsMeteringAreas = (parameters.getMaxNumMeteringAreas() > 0);
        if( supportsFocusAreas || supportsMeteringAreas )
        {
            Camera.Area captureArea = buildCaptureArea();
            if( captureArea != null )
            {
                final List<Camera.Area> areas = new ArrayList<>(1);
                areas.add(captureArea);

                if( supportsFocusAreas )
                {
                    parameters.setFocusAreas(areas);
                }
                if( supportsMeteringAreas )
                {
                    parameters.setMeteringAreas(areas);
                }
            }
        }


    }

    /**
     * Converts the capture frame to the camera area space, -1000 to 1000, by scaling to 2000 and
     * subtracting 1000. The result is then shrunk by 0.9*0.8 horizontally and 0.75*0.8 vertically,
     * with the factors swapped at 90 or 270 degrees. For preview 1280x720, left 128 gives 200-1000
     * = -800, which becomes about -576, and top 90 gives 250-1000 = -750, which becomes about
     * -450.
     */
    private Camera.Area buildCaptureArea()
    {
        Camera.Area captureArea = null;

        if( this.m_captureFrame != null && this.m_previewSize != null )
        {
            final int AREA_WIDTH = 2000;
            float outer_container_width_display_percent = 0.9f;
            float outer_container_height_display_percent = 0.75f;

            if( this.m_cameraDisplayOrientation % 180 != 0 )
            {
                // Switch dimensions if phone orientation is inverted
                // (portrait: 90° or landscape: 270°)
                float temp = outer_container_width_display_percent;
                outer_container_width_display_percent = outer_container_height_display_percent;
                outer_container_height_display_percent = temp;
            }

            final float capture_view_width_percent_of_container = 0.8f;
            final float capture_view_height_percent_of_container = 0.8f;
            outer_container_width_display_percent *= capture_view_width_percent_of_container;
            outer_container_height_display_percent *= capture_view_height_percent_of_container;

            // Integer arithmetic multiplies before dividing, so precision is lost only in the
            // final division.
            int l = (this.m_captureFrame.left * AREA_WIDTH / this.m_previewSize.width) - (AREA_WIDTH / 2);
            int t = (this.m_captureFrame.top * AREA_WIDTH / this.m_previewSize.height) - (AREA_WIDTH / 2);
            int r = (this.m_captureFrame.right * AREA_WIDTH / this.m_previewSize.width) - (AREA_WIDTH / 2);
            int b = (this.m_captureFrame.bottom * AREA_WIDTH / this.m_previewSize.height) - (AREA_WIDTH / 2);

            // The compound assignments multiply in float and truncate back to int.
            l *= outer_container_width_display_percent;
            r *= outer_container_width_display_percent;
            t *= outer_container_height_display_percent;
            b *= outer_container_height_display_percent;

            captureArea = new Camera.Area(new Rect(l, t, r, b), 1000/*Weight*/);
        }

        return captureArea;
    }

    /**
     * Keeps the container at a 4:3 ratio. A width of 1080 forces a height of 810. When the height
     * already matches, it sets up the mask and schedules the preview start.
     */
    private class OuterContainerLayoutChangeListener
            implements View.OnLayoutChangeListener
    {

        @Override
        public void onLayoutChange(View v,
                                   int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom)
        {
            QrCodeScanner.this.m_outerContainerWidth = v.getWidth();
            QrCodeScanner.this.m_outerContainerHeight = v.getHeight();

            // A zero width means the container is not measured yet, so nothing is done until a
            // later layout pass.
            if( QrCodeScanner.this.m_outerContainerWidth != 0 )
            {
                // Force height
                final int height = QrCodeScanner.this.m_outerContainerWidth * 3 / 4;
                if( QrCodeScanner.this.m_outerContainerHeight != height )
                {
                    final ViewGroup.LayoutParams layoutParams = QrCodeScanner.this.m_outer_container.getLayoutParams();
                    layoutParams.height = height;
                    // The new height is applied in a posted runnable rather than inside this
                    // callback, so the change waits until the current layout pass has ended; that
                    // new layout calls this listener again with the matching height.
                    QrCodeScanner.this.m_outer_container.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            QrCodeScanner.this.m_outer_container.setLayoutParams(layoutParams);
                        }

                    });
                }
                else
                {
                    // The 0.9, 0.75 and 0.8 factors here are the same ones buildCaptureArea
                    // applies, so the two places must change together.
                    QrCodeScanner.this.m_capture_mask.setOuterContainerSize(
                            QrCodeScanner.this.m_outerContainerWidth, QrCodeScanner.this.m_outerContainerHeight,
                            0.9f, 0.75f, 1f, 0.8f);

                    // Posted so the preview starts after this layout pass, when the mask and the
                    // surface have their sizes.
                    QrCodeScanner.this.m_outer_container.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            startCameraPreview();
                        }

                    });
                }
            }
        }

    }

    /**
     * Tracks whether the drawing surface exists. Creation triggers the second pass of
     * startCameraPreview, destruction only clears the flag, and size changes are ignored.
     */
    private class SurfaceHolderCallback
            implements SurfaceHolder.Callback
    {

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            if( !QrCodeScanner.this.m_hasSurface )
            {
                QrCodeScanner.this.m_hasSurface = true;
                startCameraPreview();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            QrCodeScanner.this.m_hasSurface = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {

        }

    }

    /**
     * Opens the camera off the main thread and shows the progress bar meanwhile. The result is
     * stored and the preview start is attempted in onPostExecute; a camera that arrives after
     * cancellation is released in onCancelled instead.
     */
    private class OpenCameraTask
            extends AsyncTask<Void, Void, Camera>
    {

        @Override
        protected void onPreExecute()
        {
            QrCodeScanner.this.m_openCamera_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Camera doInBackground(Void... params)
        {
            Camera camera = null;

            // A negative id means onCreate found no back camera, so no open is attempted and null
            // is returned.
            if( QrCodeScanner.this.m_cameraId >= 0 )
            {
                try
                {
                    camera = Camera.open(QrCodeScanner.this.m_cameraId);
                }
                catch( Exception e )
                {
                    Log.e("QrCodeScanner", "Unable to open camera", e);
                }
            }

            return camera;
        }

        @Override
        protected void onCancelled(Camera camera)
        {
            QrCodeScanner.this.m_openCameraTask = null;
            if( camera != null )
            {
                camera.release();
            }
        }

        @Override
        protected void onPostExecute(Camera camera)
        {
            // The task reference is cleared first so that openCamera can start a new attempt
            // later. When opening failed, the progress bar is hidden and m_camera stays null, so
            // startCameraPreview does nothing.
            QrCodeScanner.this.m_openCameraTask = null;
            QrCodeScanner.this.m_camera = camera;
            if( camera == null )
            {
                QrCodeScanner.this.m_openCamera_progress.setVisibility(View.GONE);
            }
            startCameraPreview();
        }

    }

}
