/*
 * Drives an Android camera preview for barcode scanning. It opens the camera in a background task,
 * sizes a SurfaceView to the largest supported preview size, sets focus, scene and metering,
 * starts the preview and builds a DecodeController limited to the enabled barcode formats.
 * startPreview can be called again and again and runs in two phases: first it sizes and shows the
 * surface; then, once SurfaceCallback reports the surface and LayoutChangeListener has set the
 * viewfinder framing rectangle, it starts the camera. stopCamera undoes the chain, decoder first.
 */
package app.barcode2;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;

import com.nortedor.mpost.ui2.barcode.frm_barcode_software;

import image.transform.ImageTransposer;

import java.util.ArrayList;
import java.util.List;

public final class CameraScanner {
    /**
     * Format flags, read only when startPreview builds a new DecodeController; with all three
     * false the controller gets an empty format list.
     */
    public boolean scanPdf417;
    public final PreviewFrameHandler previewFrame = new PreviewFrameHandler();
    /**
     * True from a successful camera.startPreview until stopCamera; while it is set, startPreview
     * returns at once.
     */
    public boolean previewing;
    public ProgressBar progressBar;
    public boolean scanQrCodes;
    public final ScanCallback scanCallback;
    public int sensorState;
    public SurfaceView surfaceView;
    /**
     * Set by SurfaceCallback while the surface exists; it chooses which phase of startPreview
     * runs.
     */
    public boolean hasSurface;
    /**
     * Measured size of the view given to LayoutChangeListener; startPreview scales the surface to
     * viewWidth.
     */
    public int viewWidth;
    public int viewHeight;
    public ViewGroup container;
    public boolean scan1DBarcodes;
    public ViewfinderView viewfinderView;
    /**
     * Index passed to Camera.open; a negative value makes OpenCameraTask yield no camera.
     */
    public int cameraId;
    public OpenCameraTask openTask;
    public SurfaceHolder surfaceHolder;
    /**
     * Framing rectangle in preview-image pixels, set by computeFramingRect; buildSource uses it,
     * and so do the focus and metering areas.
     */
    public Rect framingRect;
    public Camera camera;
    /**
     * The largest supported preview size, chosen in the first phase of startPreview and applied to
     * the camera parameters in the second.
     */
    public Camera.Size previewSize;
    /**
     * Degrees passed to setDisplayOrientation; a value not divisible by 180 swaps preview width
     * and height in every size calculation here.
     */
    public int displayOrientation;
    public DecodeController decodeController;
    public final SurfaceCallback surfaceCallback = new SurfaceCallback();
    public final LayoutChangeListener layoutChangeListener = new LayoutChangeListener();

    public CameraScanner(ScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    /**
     * Packages one preview frame for decoding. The raw buffer, the preview width and height, the
     * framing rectangle's left, top, width and height, and the display orientation are copied into
     * the ImageTransposer fields below. previewSize and framingRect must already be set;
     * startPreview sets both before the preview runs.
     */
    public final ImageTransposer buildSource(byte[] data) {
        int stride = previewSize.width;
        int h = previewSize.height;
        int x = framingRect.left;
        int y = framingRect.top;
        int w = framingRect.width();
        int ht = framingRect.height();
        int rot = displayOrientation;
        ImageTransposer src = new ImageTransposer();
        src.pixels = data;
        src.stride = stride;
        src.height = h;
        src.offset = x;
        src.left = y;
        src.rows = w;
        src.cols = ht;
        src.pad = rot;
        return src;
    }

    /**
     * Tears down in dependency order: the decoder stops first so no thread still handles frames,
     * the preview callback target is cleared, then the camera is stopped and released. A pending
     * OpenCameraTask is cancelled without interrupting it, and its onCancelled releases any camera
     * it still opens.
     */
    public final void stopCamera() {
        stopDecoding();
        previewFrame.previewHandler = null;
        previewFrame.previewMessage = 0;
        if (camera != null) {
            if (camera != null) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        if (openTask != null) {
            openTask.cancel(false);
            openTask = null;
        }
    }

    /**
     * Maps the viewfinder's framing rectangle from view pixels into preview-image pixels. Each
     * edge is offset by the surface view's position, then scaled by preview size over surface
     * size, using the preview dimensions as they look after rotation; for a rotated display the
     * result is transposed back to sensor axes. Example at orientation 0, with a 1280x720 preview
     * in a 640x360 surface at (0,0): a guide left of 64 maps to 64*1280/640 = 128.
     */
    public final Rect computeFramingRect() {
        Rect guide = viewfinderView.framingRect;
        int stride = (displayOrientation % 180 == 0) ? previewSize.width : previewSize.height;
        int h = (displayOrientation % 180 == 0) ? previewSize.height : previewSize.width;
        int w = surfaceView.getWidth();
        int ht = surfaceView.getHeight();
        // Negated so that adding a guide edge gives its position relative to the surface view's
        // own left and top.
        int x = -surfaceView.getLeft();
        int y = -surfaceView.getTop();
        int x0 = (x + guide.left) * stride / w;
        int y0 = (y + guide.top) * h / ht;
        int x1 = (x + guide.right) * stride / w;
        int y1 = (y + guide.bottom) * h / ht;
        return (displayOrientation % 180 == 0) ? new Rect(x0, y0, x1, y1) : new Rect(y0, x0, y1, x1);
    }

    /**
     * Shuts the decode thread down. It marks the controller finished, waits until the thread's
     * handler exists so the message has a target, posts the message with the id below to that
     * handler, and joins the thread with a time limit. Interrupts during either wait are ignored
     * and teardown goes on. Messages still queued on the controller are then removed and the
     * controller is dropped, so startPreview builds a fresh one.
     */
    public final void stopDecoding() {
        DecodeController c = decodeController;
        if (c == null) return;
        c.state = DecodeController.DecodeState.FINISHED;
        DecodeThread t = c.decodeThread;
        if (t.handler == null) {
            try {
                t.handlerReady.await();
            } catch (InterruptedException ignored) {
            }
        }
        Message.obtain(t.handler, 2131231008).sendToTarget();
        try {
            // Wait at most half a second
            t.join(500L);
        } catch (InterruptedException ignored) {
        }
        // Discard any messages still queued
        c.removeMessages(2131231009);
        c.removeMessages(2131231007);
        c.removeMessages(2131231006);
        decodeController = null;
    }

    /**
     * Writes scanning settings into p without committing them; startPreview calls setParameters
     * afterwards. Continuous picture focus is preferred over continuous video, and barcode scene
     * mode and video stabilization are set only where supported.
     */
    public final void configureCamera(Camera.Parameters p) {
        List<String> fm = p.getSupportedFocusModes();
        if (fm != null) {
            if (fm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (fm.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
        List<String> sm = p.getSupportedSceneModes();
        if (sm != null && sm.contains(Camera.Parameters.SCENE_MODE_BARCODE)) {
            p.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
        }
        if (p.isVideoStabilizationSupported())
            p.setVideoStabilization(true);
        // Focus and metering share one Camera.Area over the framing rectangle, built only once
        // framingRect and previewSize exist.
        boolean supportsFocus = p.getMaxNumFocusAreas() > 0;
        boolean supportsMeter = p.getMaxNumMeteringAreas() > 0;
        if (supportsFocus || supportsMeter) {
            Camera.Area area = null;
            if (framingRect != null && previewSize != null) {
                // Shrink factors of 0.9 and 0.75 across the two axes, each then multiplied by 0.8,
                // giving 0.72 and 0.6 at orientation 0.
                float wr = (displayOrientation % 180 == 0) ? 0.9f : 0.75f;
                float hr = (displayOrientation % 180 == 0) ? 0.75f : 0.9f;
                wr *= 0.8f;
                hr *= 0.8f;
                int sx = framingRect.left;
                int sy = framingRect.top;
                int ex = framingRect.right;
                int ey = framingRect.bottom;
                int w0 = previewSize.width;
                int h0 = previewSize.height;
                // Map the framing rect into the camera's -1000..1000 area coordinates
                int nx = (int) ((sx * 2000 / w0 - 1000) * wr);
                int ny = (int) ((sy * 2000 / h0 - 1000) * hr);
                int nwx = (int) ((ex * 2000 / w0 - 1000) * wr);
                int nwy = (int) ((ey * 2000 / h0 - 1000) * hr);
                // Each edge uses integer division before the shrink. For example, with
                // previewSize.width 1280 and framingRect.left 128: nx = (128*2000/1280 - 1000) *
                // 0.72 = (200 - 1000) * 0.72 = -576.
                Rect bounds = new Rect(nx, ny, nwx, nwy);
                // 1000 is the top of the Camera.Area weight range; with only one area the weight
                // competes with nothing.
                area = new Camera.Area(bounds, 1000);
            }
            if (area != null) {
                ArrayList<Camera.Area> areas = new ArrayList<>(1);
                areas.add(area);
                if (supportsFocus) p.setFocusAreas(areas);
                if (supportsMeter) p.setMeteringAreas(areas);
            }
        }
    }

    /**
     * Called from the layout listener, the surface callback and the open task. Each call goes as
     * far as the current state allows and then returns. It needs a camera, no running preview and
     * a framing rectangle from the layout listener, and it stops any leftover decoder first.
     */
    public final void startPreview() {
        if (camera == null || previewing || viewfinderView.framingRect == null) return;
        stopDecoding();
        previewFrame.previewHandler = null;
        previewFrame.previewMessage = 0;
        if (surfaceHolder == null) return;
        // First phase, while there is no surface: showing the surface view leads to its creation,
        // after which SurfaceCallback calls back here. A view that is already visible means that
        // step is pending, so nothing is redone.
        if (!hasSurface) {
            if (surfaceView.getVisibility() == View.VISIBLE) return;
            surfaceView.setVisibility(View.VISIBLE);
            Camera.Size best = null;
            Camera cam = camera;
            Camera.Parameters params = null;
            if (cam != null) {
                try {
                    params = cam.getParameters();
                } catch (RuntimeException ignored) {
                }
                if (params != null) {
                    // Picks the supported size with the most pixels; if the list is empty it falls
                    // back to the current preview size.
                    for (Camera.Size sz : params.getSupportedPreviewSizes()) {
                        if (best == null || sz.width * sz.height > best.width * best.height)
                            best = sz;
                    }
                    if (best == null) best = params.getPreviewSize();
                }
            }
            if (best != null) {
                previewSize = best;
                // Scales the surface to viewWidth while keeping the rotated aspect ratio. Example
                // at orientation 90 with a best size of 1920x1080 and viewWidth 720: nw is 1080
                // and nh 1920, then scaled to 720 by 1280 (1920*720/1080).
                int nw = (displayOrientation % 180 == 0) ? best.width : best.height;
                int nh = (displayOrientation % 180 == 0) ? best.height : best.width;
                if (nw != viewWidth) {
                    nh = nh * viewWidth / nw;
                    nw = viewWidth;
                }
                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                lp.width = nw;
                lp.height = nh;
                surfaceView.setLayoutParams(lp);
            }
            return;
        } else {
            // Second phase, with the surface present: the camera is bound to it, set up with the
            // chosen preview size and started. The framing rectangle is computed before
            // configureCamera because the focus areas depend on it.
            progressBar.setVisibility(View.GONE);
            try {
                framingRect = computeFramingRect();
                camera.setPreviewDisplay(surfaceHolder);
                camera.setDisplayOrientation(displayOrientation);
                Camera.Parameters params = camera.getParameters();
                configureCamera(params);
                Camera.Size sz = previewSize;
                if (sz != null) params.setPreviewSize(sz.width, sz.height);
                camera.setParameters(params);
                camera.startPreview();
                previewing = true;
                // The cast requires scanCallback to be a frm_barcode_software. Any exception in
                // this block is caught below and ignored; if it is thrown before the preview
                // starts, previewing stays false.
                if (scanCallback != null) {
                    frm_barcode_software view = ((frm_barcode_software) scanCallback);
                    view.updateCameraControls();
                }
                if (decodeController == null) {
                    // The format list follows the flags; the 1D flag adds the twelve formats
                    // below.
                    ArrayList<BarcodeFormat> types = new ArrayList<>();
                    if (scanQrCodes) types.add(BarcodeFormat.QR_CODE);
                    if (scanPdf417) types.add(BarcodeFormat.PDF_417);
                    if (scan1DBarcodes) {
                        types.add(BarcodeFormat.CODABAR);
                        types.add(BarcodeFormat.CODE_39);
                        types.add(BarcodeFormat.CODE_93);
                        types.add(BarcodeFormat.CODE_128);
                        types.add(BarcodeFormat.EAN_8);
                        types.add(BarcodeFormat.EAN_13);
                        types.add(BarcodeFormat.ITF);
                        types.add(BarcodeFormat.RSS_14);
                        types.add(BarcodeFormat.RSS_EXPANDED);
                        types.add(BarcodeFormat.UPC_A);
                        types.add(BarcodeFormat.UPC_E);
                        types.add(BarcodeFormat.UPC_EAN_EXTENSION);
                    }
                    decodeController = new DecodeController(this, types);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Has no methods; startPreview casts it to the barcode screen to update the camera controls.
     */
    public interface ScanCallback {
    }

    /**
     * Opens the camera off the main thread. A negative cameraId or a failed open yields null,
     * and startPreview then returns early.
     */
    public final class OpenCameraTask extends AsyncTask<Void, Void, Camera> {
        @Override
        public final void onPreExecute() {
            // The progress bar stays visible while the camera opens; startPreview's second phase
            // hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final Camera doInBackground(Void[] unused) {
            int index = cameraId;
            if (index >= 0) {
                try {
                    return Camera.open(index);
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Camera cam) {
            // The task reference is cleared first so stopCamera does not cancel a finished task;
            // the camera, possibly null, then goes to startPreview.
            openTask = null;
            camera = cam;
            startPreview();
        }

        @Override
        public final void onCancelled(Camera cam) {
            // onPostExecute does not run after a cancel, so a camera that was opened anyway is
            // released here rather than kept.
            openTask = null;
            if (cam != null) cam.release();
        }
    }

    public final class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public final void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            // Keeps the container at a 4:3 width-to-height ratio. A wrong height is corrected and
            // the method returns; a later layout with the target height then builds the
            // rectangles. Example: a width of 1000 gives a target of 750.
            viewWidth = v.getWidth();
            viewHeight = v.getHeight();
            if (viewWidth == 0) return;
            int targetHeight = viewWidth * 3 / 4;
            if (viewHeight != targetHeight) {
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.height = targetHeight;
                // Posted so the new layout params are applied after the current layout pass rather
                // than during it.
                container.post(() -> container.setLayoutParams(lp));
                return;
            }
            float fw = viewWidth;
            float fh = viewHeight;
            // previewRect is centred at 90% of the width and 75% of the height; for 1000x750 that
            // gives outerX 50 and outerY (750-562)/2 = 94.
            int outerX = (viewWidth - (int) (0.9f * fw)) / 2;
            int outerY = (viewHeight - (int) (0.75f * fh)) / 2;
            viewfinderView.previewRect = new Rect(outerX, outerY, viewWidth - outerX, viewHeight - outerY);
            // framingRect spans the full width and 80% of the height; for 1000x750 it is (0, 75,
            // 1000, 675).
            int innerX = (viewWidth - (int) (fw * 1.0f)) / 2;
            int innerY = (viewHeight - (int) (fh * 0.8f)) / 2;
            viewfinderView.framingRect = new Rect(innerX, innerY, viewWidth - innerX, viewHeight - innerY);
            // Posted so startPreview runs after layout, now that the framing rectangle it needs is
            // set.
            container.post(CameraScanner.this::startPreview);
        }
    }

    public final class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public final void surfaceChanged(SurfaceHolder h, int f, int w, int hh) {
        }

        @Override
        public final void surfaceCreated(SurfaceHolder h) {
            // Only the first creation starts the preview; surfaceDestroyed clears the flag so a
            // recreated surface starts it again.
            if (!hasSurface) {
                hasSurface = true;
                startPreview();
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder h) {
            hasSurface = false;
        }
    }
}
