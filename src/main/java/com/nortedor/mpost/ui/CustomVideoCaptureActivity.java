/*
 * Records a video from the first back-facing camera into a temporary file and returns its path to
 * the caller. onResume opens the camera and picks the largest supported size within maxPixels.
 * onLayoutChange then fits the SurfaceView to that size's aspect ratio and registers the surface
 * callback, and surfaceChanged starts the preview once. The record button either configures a
 * MediaRecorder on the unlocked camera or calls stopRecording, which releases the recorder,
 * relocks the camera, sets the result and finishes. A background ticker refreshes the elapsed-time
 * label while the volatile recording flag stays true, and onPause stops everything and finishes
 * the activity on every call.
 */
package com.nortedor.mpost.ui;

import app.ids.StringIds;

import app.sync.TranslationManager;
import app.sync.FileCache;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nortedor.mpost.R;

import app.dialog.RecordingInfoListener;
import app.dialog.BaseActivity;

import java.io.File;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomVideoCaptureActivity extends BaseActivity implements View.OnLayoutChangeListener, SurfaceHolder.Callback {

    public static final int DEFAULT_ZERO = 0;

    public FrameLayout previewFrame;
    public SurfaceView surfaceView;
    public FrameLayout idleOverlay;
    public FrameLayout recordingOverlay;
    public ImageButton recordButton;
    public TextView maxDurationText;
    public TextView elapsedText;

    public Camera camera;
    public MediaRecorder mediaRecorder;
    public SurfaceHolder surfaceHolder;
    /**
     * Set only after startPreview succeeds in surfaceChanged; the record button starts a recording
     * only while this is true.
     */
    public boolean previewing;

    /**
     * Size of the preview frame as measured in onLayoutChange; onResume resets both to zero, and
     * surfaceChanged starts no preview while either is zero.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Index of the first back-facing camera, or -1 when there is none, in which case onResume
     * opens no camera and finishes.
     */
    public int cameraId;
    /**
     * Chosen in onResume and used three ways: as the camera preview size, as the recorded video
     * size and as the aspect ratio for the surface view.
     */
    public Camera.Size previewSize;

    /**
     * Upper limit on width times height for the chosen size; onCreate sets it to 640 * 480 =
     * 307200.
     */
    public int maxPixels;
    public int frameRate;
    /**
     * The video bit rate is width * height * frameRate * bitsPerPixel, so 640x480 at 30 fps and
     * 0.225 gives 307200 * 30 * 0.225 = 2,073,600 bits per second.
     */
    public float bitsPerPixel;
    public int maxDurationSeconds;

    /**
     * Read by ElapsedTimeTicker on its own thread; setting it to false ends that thread's loop
     * within about 100 ms.
     */
    public volatile boolean recording;
    /**
     * System.nanoTime() taken when recording starts; the elapsed label is measured from this
     * value.
     */
    public volatile long recordingStartNanos;
    public Thread timerThread;
    /**
     * Returned to the caller in the "VideoFilename" extra when recording stops successfully.
     */
    public String outputFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.frm_custom_video_capture_activity);
        super.onCreate(savedInstanceState);

        // Bind views
        this.previewFrame = findViewById(R.id.layoutPreviewFrame);
        this.surfaceView = findViewById(R.id.surfaceView);
        this.idleOverlay = findViewById(R.id.layoutIdleOverlay);
        this.recordingOverlay = findViewById(R.id.layoutRecordingOverlay);
        this.recordButton = findViewById(R.id.btnCaptureRecord);
        this.maxDurationText = findViewById(R.id.txtMaxDuration);
        this.elapsedText = findViewById(R.id.txtRecordingElapsedTime);

        // A tap stops an active recording; otherwise, if the preview is running, it builds and
        // starts a MediaRecorder. A tap while neither is true does nothing.
        this.recordButton.setOnClickListener((v) -> {

            if (recording) {
                this.stopRecording();
            }
            else if (previewing) {

                // The camera must be unlocked before MediaRecorder can take it through setCamera;
                // every path that releases the recorder locks it again.
                camera.unlock();

                mediaRecorder = new MediaRecorder();
                mediaRecorder.setCamera(camera);

                // Audio and video sources are set before setProfile or setOutputFormat, because
                // MediaRecorder requires its sources first.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                // Set a CamcorderProfile

                final int profileIndex;

                // Prefer the 480p profile when this camera has one, otherwise fall back to the
                // lowest quality profile.
                if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
                    profileIndex = CamcorderProfile.QUALITY_480P;
                }
                else {
                    profileIndex = CamcorderProfile.QUALITY_LOW;
                }

                CamcorderProfile profile = CamcorderProfile.get(cameraId, profileIndex);
                String extension = ".mp4";

                // An MPEG-4 profile keeps its codecs but gets previewSize and the computed bit
                // rate before setProfile applies it; any other container is replaced by the manual
                // MPEG-4 setup in the else branch.
                if (profile.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
                    profile.videoFrameWidth = previewSize.width;
                    profile.videoFrameHeight = previewSize.height;
                    profile.videoBitRate = Math.round((float) profile.videoFrameWidth * profile.videoFrameHeight * frameRate * bitsPerPixel);

                    if (profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                        extension = ".3gp";
                    }

                    // When the low-quality profile uses the same container, its audio settings
                    // replace the chosen profile's audio settings.
                    CamcorderProfile defaultProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);

                    if (profile.fileFormat == defaultProfile.fileFormat) {
                        profile.audioBitRate = defaultProfile.audioBitRate;
                        profile.audioChannels = defaultProfile.audioChannels;
                        profile.audioCodec = defaultProfile.audioCodec;
                        profile.audioSampleRate = defaultProfile.audioSampleRate;
                    }

                    mediaRecorder.setProfile(profile);
                }
                else {

                    // Manual setup: MPEG-4 container, preview-sized H.264 video at the same
                    // computed bit rate, and mono AAC audio at 24 kHz and 32 kbit/s. The output
                    // format is set before the encoders, as MediaRecorder requires.
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
                    mediaRecorder.setVideoEncodingBitRate(Math.round((float) previewSize.width * previewSize.height * frameRate * bitsPerPixel));
                    mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                    mediaRecorder.setAudioSamplingRate(24000);
                    mediaRecorder.setAudioChannels(1);
                    mediaRecorder.setAudioEncodingBitRate(32000);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                }

                // Create video output file
                final File file = new File(FileCache.getOrCreateDirectory(CustomVideoCaptureActivity.this, "mPost"), "tmp_video_" + System.currentTimeMillis() + extension);
                // The file is named tmp_video_ plus the current time in milliseconds plus the
                // extension, inside the "mPost" directory from FileCache.
                outputFilePath = file.getPath();
                mediaRecorder.setOutputFile(outputFilePath);

                // Maximum recording duration
                mediaRecorder.setMaxDuration(maxDurationSeconds * 1000);
                // The limit set just above is 30 * 1000 = 30000 ms; the recorder's info events,
                // including reaching that limit, go to RecordingInfoListener.
                mediaRecorder.setOnInfoListener(new RecordingInfoListener(CustomVideoCaptureActivity.this));

                // Set the preview output
                mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                // Device orientation
                int displayOrientation = getDisplayOrientation(cameraId);
                // The file's orientation hint matches the preview's display orientation, so the
                // recording plays back turned the same way as the preview.
                mediaRecorder.setOrientationHint(displayOrientation);

                try {
                    // prepare must come before start; the overlays, the keep-screen-on flag and
                    // the timer change only after both succeed.
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    recordButton.setImageResource(R.drawable.ic_record_stop_button);
                    idleOverlay.setVisibility(View.GONE);
                    recordingOverlay.setVisibility(View.VISIBLE);
                    recording = true;
                    recordingStartNanos = System.nanoTime();
                    timerThread = new Thread(new ElapsedTimeTicker());
                    timerThread.start();
                }
                catch (Exception ex) {
                    // On failure the recorder is released and the camera relocked, then the
                    // activity finishes without setting a result, so the caller gets no file path.
                    if (mediaRecorder != null) {
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        camera.lock();
                    }
                    finish();
                }
            }
        });

        this.idleOverlay.setVisibility(View.VISIBLE);
        this.recordingOverlay.setVisibility(View.GONE);

        // Camera ID setup
        final int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Stays -1 when no camera faces back.
        int id = -1;

        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
                break;
            }
        }

        this.cameraId = id;
        this.surfaceHolder = this.surfaceView.getHolder();

        // Static settings

        this.maxPixels = 640 * 480;
        this.frameRate = 30;
        this.bitsPerPixel = 0.225f;
        this.maxDurationSeconds = 30;

        // UI
        String maxDurationFormat = TranslationManager.getTranslation(StringIds.mpost_custom_video_capture_max_duration);
        // The translated text is a format string that takes maxDurationSeconds as its argument.
        String maxDuration = String.format(maxDurationFormat, this.maxDurationSeconds);
        this.maxDurationText.setText(maxDuration);
    }

    @Override
    public void onLayoutChange(View v,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {

        // Runs on each layout pass of the preview frame until the frame has a non-zero size, then
        // removes itself. It fits the SurfaceView inside the frame at previewSize's aspect ratio.
        // For example, with a 480x320 size (ratio 1.5) in a 1200x600 frame, the height would be
        // 1200 / 1.5 = 800, which is more than 600, so the view becomes 900x600.
        viewWidth = v.getWidth();
        viewHeight = v.getHeight();

        if (viewWidth != 0 && viewHeight != 0) {
            previewFrame.removeOnLayoutChangeListener(this);

            double videoAspectRatio = (double) previewSize.width / previewSize.height;
            double frameAspectRatio = (double) viewWidth / viewHeight;

            if (frameAspectRatio != videoAspectRatio) {
                int videoViewWidth = viewWidth;
                int videoViewHeight = (int) (viewWidth / videoAspectRatio);

                if (videoViewHeight > viewHeight) {
                    videoViewWidth = (int) (videoAspectRatio * viewHeight);
                    videoViewHeight = viewHeight;
                }

                ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
                layoutParams.width = videoViewWidth;
                layoutParams.height = videoViewHeight;

                surfaceView.setLayoutParams(layoutParams);
            }

            // The surface callback is registered only now, so surfaceChanged runs after the view
            // size is known.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,
                               int format,
                               int width,
                               int height) {

        // Removing the callback makes this run once, so later surface changes do not restart the
        // preview.
        if (holder.getSurface() != null) {
            holder.removeCallback(this);

            if (camera != null) {

                if (camera != null) {
                    camera.stopPreview();
                }

                previewing = false;

                // Without a measured layout the preview is not started.
                if (surfaceHolder != null && viewWidth != 0 && viewHeight != 0) {
                    // Try to start a preview
                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                        camera.setDisplayOrientation(getDisplayOrientation(cameraId));

                        // Set parameters
                        Camera.Parameters parameters = camera.getParameters();
                        List<String> focusModes = parameters.getSupportedFocusModes();

                        if ((focusModes != null) && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                        // previewSize may come from the video size list, so it is applied only
                        // when the preview size list also contains it.
                        if (previewSize != null && parameters.getSupportedPreviewSizes().contains(previewSize)) {
                            parameters.setPreviewSize(previewSize.width, previewSize.height);
                        }
                        camera.setParameters(parameters);

                        // Start the preview
                        camera.startPreview();
                        previewing = true;
                    }
                    catch (Exception ex) {
                        // The preview could not start, so the activity closes.
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Recording is stopped while the camera is still open, because stopRecording relocks the
        // camera. The timer check below covers the case where no recording was active.
        if (recording) {
            this.stopRecording();
        }
        if (timerThread != null) {
            this.timerThread.interrupt();
            this.timerThread = null;
        }

        this.previewFrame.removeOnLayoutChangeListener(this);

        if (camera != null) {
            camera.stopPreview();
        }

        this.previewing = false;

        if (camera != null) {
            camera.release();
            camera = null;
        }

        // The activity finishes on every pause, so a capture never continues after the user leaves
        // it.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Camera setup
        Camera camera = null;

        // If opening fails, camera stays null, no size is found, and the activity finishes below.
        if (this.cameraId >= 0) {

            try {
                camera = Camera.open(this.cameraId);
            }
            catch (Exception ex) {
                // Ignore
            }
        }

        this.camera = camera;

        // Analyze preview size
        Camera.Size previewSize = null;
        int maxSize = 0;
        int pixels;

        if (camera != null) {

            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();

            // getSupportedVideoSizes returns null when the camera has no separate video sizes, so
            // the preview sizes are used.
            if (videoSizes == null) {
                videoSizes = parameters.getSupportedPreviewSizes();
            }

            // Keeps the largest pixel count not above maxPixels; on a tie the first size wins. For
            // example, 1280x720 (921600) is skipped, 640x480 (307200) beats 352x288 (101376).
            for (Camera.Size size : videoSizes) {

                pixels = size.width * size.height;

                if (pixels <= this.maxPixels) {
                    if (maxSize < pixels) {
                        maxSize = pixels;

                        previewSize = size;
                    }
                }
            }
        }

        this.previewSize = previewSize;

        if (previewSize == null) {
            finish();
        }
        else {
            this.previewFrame.addOnLayoutChangeListener(this);

            // Zeroed so that surfaceChanged waits for the new layout measurement before starting
            // the preview.
            this.viewWidth = 0;
            this.viewHeight = 0;
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for example
     * when stop comes right after start. In that case no result is set and the activity still
     * finishes.
     */
    public final void stopRecording() {

        // Stop recording
        boolean success;

        try {
            mediaRecorder.stop();
            success = true;
        }
        catch (RuntimeException ex) {
            success = false;
        }

        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            camera.lock();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        recordButton.setImageResource(R.drawable.ic_record_start_button);
        idleOverlay.setVisibility(View.VISIBLE);
        recordingOverlay.setVisibility(View.GONE);
        recording = false;
        // timerThread is non-null here whenever a recording started, because the timer starts in
        // the same block as the recording.
        timerThread.interrupt();
        timerThread = null;

        if (success) {
            final Intent intent = new Intent();
            intent.putExtra("VideoFilename", outputFilePath);
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Combines the camera sensor's mounting angle with the display rotation. For example, a back
     * camera at 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270 with
     * ROTATION_0 gives 270, then (360 - 270) % 360 = 90, which offsets the front camera's
     * mirroring.
     */
    public final int getDisplayOrientation(int cameraId) {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }
        else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Polls every 100 ms and, about once a second, posts the label update to the UI thread through
     * elapsedText.post, because the view may only be changed there.
     */
    public final class ElapsedTimeTicker implements Runnable {

        @Override
        public void run() {
            try {

                final Runnable updateTextTask = new Runnable() {

                    @Override
                    public void run() {
                        long elapsedNanos = System.nanoTime() - recordingStartNanos;
                        // For example, 3725 elapsed seconds gives 3725 % 60 = 5 seconds, 3725 / 60
                        // % 60 = 2 minutes and 3725 / 3600 = 1 hour, shown as 01:02:05.
                        final int seconds = (int) (elapsedNanos / 1000000000L % 60);
                        final int minutes = (int) (elapsedNanos / 1000000000L / 60 % 60);
                        final int hours = (int) (elapsedNanos / 1000000000L / 3600);
                        elapsedText.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
                    }
                };

                // Find elapsed time in nanoseconds

                long lastUpdateMillis = System.nanoTime();

                // An interrupt from stopRecording or onPause during the sleep throws
                // InterruptedException into the catch, which also ends the thread.
                while (true) {

                    // If somebody has stopped the recording, exit loop
                    if (!recording) {
                        break;
                    }

                    // Find elapsed time

                    final long current = System.nanoTime();
                    // lastUpdateMillis holds a nanoTime value; the difference is divided by
                    // 1000000 to get milliseconds.
                    final long milliseconds = (current - lastUpdateMillis) / 1000000L;

                    // Wait at least 1000 milliseconds between updates

                    if (milliseconds >= 1000) {
                        lastUpdateMillis = current;
                        elapsedText.post(updateTextTask);
                    }

                    // Pause for 1/10th of a second, i.e. 100 milliseconds
                    // to check if the recording has stopped.

                    Thread.sleep(100);
                }
            }
            catch (Exception ex) {
                // Ignore
            }
        }
    }
}
