/*
 * Shows one instruction, looked up by the id in the intent extras, either as an HTML page or as
 * buttons for an attached PDF and video, and queues one instruction-read upload once the content
 * has been shown or handed to a viewer. onCreate loads the entity, rewrites the `~/` and
 * `/report/` references in its body against the configured server, saves the body if anything
 * changed, and then picks the web view or the button panel. The two AsyncTask subclasses keep a
 * back-reference to the activity. It is cleared when the activity is retained across a
 * configuration change and set again from RetainedState in the next onCreate. Each task's
 * onPostExecute clears the activity's task field, dismisses the shared progress dialog, then opens
 * the content or shows an error dialog. markInstructionRead is the only place the read event is
 * queued, and readSent guards it.
 */
package com.nortedor.mpost.ui2;

import app.auth.CredentialPair;
import app.auth.CredentialStore;
import app.util.Pair;
import app.bus.MPostHelper;
import app.ui.callbacks.DialogDismissListener;
import app.ids.StringIds;
import app.ids.UiUtils;
import app.listeners.OrderShowClickListener;
import app.listeners.StatusBarActivity;
import app.model2.InstructionEntity;
import app.view.ViewInflater;
import app.model4.InstructionRecord;
import app.sync.FileCache;
import app.sync.TranslationManager;
import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ServiceLocator;
import app.util.StringUtils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.nortedor.mpost.R;
import com.nortedor.mpost.queued.action.NotifyInstructionReadQAE;

import java.io.File;
import java.util.Date;
import java.util.Locale;

// Instruction detail screen.
//
// Payload (extras):
//   InstructionId, CanAcknowledge
//
// Layout:
//   - Content WebView shows the HTML body when nothing is attached.
//   - Otherwise a panel with a PDF button and a video button is shown.
//   - Acknowledge bar at the bottom - only visible for new instructions
//     when CanAcknowledge.
//
//   PDF flow:
//     1. Download the file in the background.
//     2. Open the local file via the FileProvider + ACTION_VIEW intent.
//     3. On success, queue an instruction-read QAE.
//   Video flow:
//     1. Generate a short-lived presigned S3 URL.
//     2. Open the URL with ACTION_VIEW.
//     3. Same on-success instruction-read QAE.
public class frm_order_show extends StatusBarActivity {

    public static final int DEFAULT_STATE = 0;

    // Status icon paddings in pixels.
    public final int SMALL_PAD = UiUtils.dpToPx(4.0F);
    /**
     * LARGE_PAD is applied to the opened-envelope icon of new instructions and SMALL_PAD to the
     * checked icon; both are computed once per instance from dp values.
     */
    public final int LARGE_PAD = UiUtils.dpToPx(8.0F);

    // State
    public View acknowledgeBar;
    public ImageView statusIcon;
    public TextView titleText;
    public TextView dateText;
    public TextView numberText;
    public WebView contentWebView;
    public View contentPanel;
    public View pdfButton;
    public View videoButton;

    /**
     * Both keys are set to null when no instruction could be loaded for the id, so neither button
     * is shown.
     */
    public String pdfKey;        // instruction's attached pdf
    public String videoKey;      // instruction's video path
    public boolean readSent;     // has the instruction-read QAE been queued for this screen?

    /**
     * A task field is non-null only while that task runs; onPostExecute, onStop and onDestroy each
     * reset it to null, and onCreate reads it to decide whether to show the progress dialog again.
     */
    public PdfDownloadTask pdfTask = null;
    public VideoUrlTask videoTask = null;
    public ProgressDialog progressDialog = null;

    @Override
    public final void onPopupClick(View view) {
        finish();
    }

    public final boolean isOnlineOrAlert() {
        // Returns true at once when a network is available; otherwise it shows a cancelable alert
        // with one OK button and returns false, so a caller can skip the network work.
        if (DeviceUtils.isNetworkConnected(this)) return true;
        String title = TranslationManager.getTranslation(StringIds.mpost_error);
        String msg = TranslationManager.getTranslation(StringIds.mpost_no_internet);
        String ok = TranslationManager.getTranslation(StringIds.mpost_ok);
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setCancelable(true);
        b.setMessage(msg);
        b.setTitle(title);
        b.setPositiveButton(ok, null);
        b.create().show();
        return false;
    }

    public final void markInstructionRead() {
        // The flag is set before the event is built, so the PDF, video and HTML paths together
        // queue at most one read event per activity instance.
        if (readSent) return;
        readSent = true;
        String id = savedExtras.getString("InstructionId");
        // A missing id is sent as an empty string rather than null.
        if (id == null) id = "";
        Date now = StringUtils.currentDate(this);
        NotifyInstructionReadQAE ev = new NotifyInstructionReadQAE(0);
        ev.instructionId = id;
        ev.readAt = now;
        MPostHelper.requestUpload(ev);
    }

    public final void openPdf(File pdf) {
        String pkg = getPackageName();
        // The authority is the package name plus ".provider", and it must match the FileProvider
        // authority declared for the app or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, pkg + ".provider", pdf);
        Intent chooser = new Intent(Intent.ACTION_VIEW);
        chooser.setDataAndType(uri, "application/pdf");
        chooser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Without the read grant the receiving viewer could not open the content URI, because the
        // file lives in this app's storage.
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(chooser);
            // The read event is queued only if startActivity returned normally; when no PDF viewer
            // is installed, the toast is shown and the instruction stays unread.
            markInstructionRead();
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this,
                    TranslationManager.getTranslation(StringIds.mpost_no_pdf_viewer),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the base onCreate runs, so the base class already sees the
        // full view hierarchy.
        setContentView(R.layout.layout_ui2_form_view);
        super.onCreate(savedInstanceState);
        setStatusResource(StringIds.mpost_menu_leftdrawer_postorders);

        acknowledgeBar = findViewById(R.id.ui2_form_view_acknowledgebtn_bar);
        View iconLayout = findViewById(R.id.ui2_form_view_statusicon_layout);
        statusIcon      = findViewById(R.id.ui2_form_view_statusicon);
        titleText       = findViewById(R.id.ui2_form_view_title);
        dateText        = findViewById(R.id.ui2_form_view_date);
        numberText      = findViewById(R.id.ui2_form_view_number);
        contentWebView  = findViewById(R.id.ui2_form_pdfcontent);
        contentPanel    = findViewById(R.id.ui2_form_view_filebuttons_layout);
        pdfButton       = findViewById(R.id.ui2_form_view_filebutton_layout);
        videoButton     = findViewById(R.id.ui2_form_view_videobutton_layout);

        iconLayout.setOnClickListener(new OrderShowClickListener(this, 0));
        pdfButton.setOnClickListener(new OrderShowClickListener(this, 1));
        videoButton.setOnClickListener(new OrderShowClickListener(this, 2));

        // ── Pull payload + load instruction ──
        String id = savedExtras.getString("InstructionId");
        if (id == null) id = "";
        // CanAcknowledge defaults to true when the extra is absent, so only an explicit false
        // hides the acknowledge bar.
        boolean canAck = savedExtras.getBoolean("CanAcknowledge", true);

        boolean isNew = false;
        boolean hasPdf = false;
        boolean hasVideo = false;
        String body = "";

        // When no entity exists for the id, the flags stay false and the body stays empty. The
        // screen then shows a blank HTML page and still queues the read event.
        InstructionEntity model = (InstructionEntity) MPostHelper.instantiateWithString(InstructionEntity.class, id);
        if (model != null) {
            // Rewrite the relative `~/` placeholder and "/report/" references
            // against the server URL, and store the result when anything matched.
            String rawBody = ((InstructionRecord) model.entity).body;
            if (rawBody != null) {
                boolean changed = rawBody.contains("~/");
                PrefStore prefs = ServiceLocator.persistentConfig;
                String serverUrl = ViewInflater.concat(
                        StringUtils.joinPath(prefs.readString(this, "ServerHost"), prefs.readString(this, "ServerBase"), "/"), "/");
                // The length of the server URL is kept so the `/report/` search can resume just
                // past each inserted URL.
                int length = serverUrl.length();
                if (changed) {
                    rawBody = rawBody.replace("~/", serverUrl);
                }
                // Lowercasing with Locale.US makes the match independent of the device locale and
                // of the case used in the body. The exact substring found, in its original case,
                // is what gets replaced.
                int indexOf = rawBody.toLowerCase(Locale.US).indexOf("/report/");
                while (indexOf >= 0) {
                    // String.replace swaps every occurrence of that exact substring, not only the
                    // one at indexOf. For example, with body "a/report/b" and a server URL of
                    // length L, index 1 is found and replaced, and the next search starts at 1 +
                    // L, right after the inserted URL.
                    rawBody = rawBody.replace(rawBody.substring(indexOf, indexOf + 8), serverUrl);
                    // Continue searching after the inserted server URL.
                    indexOf = rawBody.toLowerCase(Locale.US).indexOf("/report/", indexOf + length);
                    changed = true;
                }
                if (changed) {
                    ((InstructionRecord) model.entity).body = rawBody;
                    model.save();
                }
            }
            // isNew is any non-zero value of the record's flag; the same test picks the status
            // icon below.
            isNew = ((InstructionRecord) model.entity).isNew != 0;

            // Status icon and padding depend on whether the instruction is new.
            int iconRes;
            int pad;
            if (((InstructionRecord) model.entity).isNew != 0) {
                iconRes = R.drawable.ic_envelope_opened;
                pad = LARGE_PAD;
            } else {
                iconRes = R.drawable.ic_checked;
                pad = SMALL_PAD;
            }
            statusIcon.setImageResource(iconRes);
            statusIcon.setPadding(pad, pad, pad, pad);

            titleText.setText(((InstructionRecord) model.entity).title);
            MPostHelper.setTextOrNone(dateText, ((InstructionRecord) model.entity).topic);
            MPostHelper.setTextOrNone(numberText, ((InstructionRecord) model.entity).category);

            body = ((InstructionRecord) model.entity).body;
            // This exact message key in the body stands for a PDF that can't be shown, and it is
            // replaced by the translated text formatted with the configured app name. The result
            // is only displayed, not saved.
            if (!StringUtils.isBlank(body) && body.equals("InstructionModule.Message.PDFUnavailable")) {
                String fmt = TranslationManager.getTranslation(StringIds.mpost_orders_pdf_unavailable);
                String appName = ServiceLocator.persistentConfig.readString(this, "WebSiteAppName");
                body = String.format(fmt, appName);
            }

            pdfKey = ((InstructionRecord) model.entity).pdfUrl;
            videoKey = ((InstructionRecord) model.entity).awsVideo;
            // A PDF or video counts as attached only when its key is non-blank, so an empty key
            // hides that button.
            hasPdf = !StringUtils.isBlank(pdfKey);
            hasVideo = !StringUtils.isBlank(videoKey);
        } else {
            pdfKey = null;
            videoKey = null;
        }

        // If neither PDF nor video is attached, render the body as HTML.
        // Otherwise show the download-button panel.
        String hostUrl = ServiceLocator.persistentConfig.readString(this, "ServerHost");
        boolean hasAttachments = hasPdf || hasVideo;
        if (!hasAttachments) {
            // The body is inserted verbatim as the page's HTML, on a fixed white background with
            // black text.
            String html = String.format(
                    "<html><body style=\"background-color:#FFFFFF; color:#000000\">%1$s</body></html>",
                    body);
            WebSettings settings = contentWebView.getSettings();
            settings.setBuiltInZoomControls(true);
            contentWebView.loadDataWithBaseURL(hostUrl, html, "text/html", "UTF-8", null);
            // An instruction without attachments counts as read as soon as its body is loaded,
            // with no further user action.
            markInstructionRead();
        } else {
            pdfButton.setVisibility(hasPdf ? View.VISIBLE : View.GONE);
            videoButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        }
        contentWebView.setVisibility(hasAttachments ? View.GONE : View.VISIBLE);
        contentPanel.setVisibility(hasAttachments ? View.VISIBLE : View.GONE);
        // The acknowledge bar appears only when the instruction is new and acknowledging was not
        // disabled by the caller.
        acknowledgeBar.setVisibility(isNew && canAck ? View.VISIBLE : View.GONE);

        // ── Wire retained AsyncTasks ──
        RetainedState state = (RetainedState) getLastCustomNonConfigurationInstance();
        if (state != null) {
            pdfTask = state.pdfTask;
            videoTask = state.videoTask;
        }
        if (pdfTask != null) pdfTask.activity = this;
        if (videoTask != null) videoTask.activity = this;

        // The progress dialog belonged to the previous instance, so a fresh one is shown while a
        // retained task is still running. It is indeterminate and not cancelable.
        if (pdfTask != null || videoTask != null) {
            progressDialog = ProgressDialog.show(this, null,
                    TranslationManager.getTranslation(StringIds.mpost_please_wait),
                    true, false);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (pdfTask != null) {
            // Cancelling with interruption means a cancelled task never reaches onPostExecute, so
            // it cannot touch this destroyed activity.
            pdfTask.cancel(true);
            pdfTask = null;
        }
        if (videoTask != null) {
            videoTask.cancel(true);
            videoTask = null;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancelled AsyncTasks skip onPostExecute, so a task stopped here never opens the file;
        // its progress dialog is dismissed here instead.
        if (pdfTask != null) {
            pdfTask.cancel(true);
            pdfTask = null;
        }
        if (videoTask != null) {
            videoTask.cancel(true);
            videoTask = null;
        }
        // Clearing the field also keeps a later onPostExecute from dismissing a dialog that is
        // already gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        RetainedState s = new RetainedState();
        s.pdfTask = pdfTask;
        s.videoTask = videoTask;
        // Detaching the tasks keeps them from using the outgoing instance; a task that finishes
        // before the next onCreate reattaches it sees a null activity in onPostExecute and drops
        // its result.
        if (pdfTask != null) pdfTask.activity = null;
        if (videoTask != null) videoTask.activity = null;
        return s;
    }

    // ─── Inner classes ────────────────────────────────────────────────

    public static final class RetainedState {
        /**
         * RetainedState only carries the running tasks from one activity instance to the next;
         * each field may be null.
         */
        public PdfDownloadTask pdfTask;
        public VideoUrlTask videoTask;
    }

    // Downloads the PDF in the background, then opens the local file.
    public static final class PdfDownloadTask extends AsyncTask<Void, Void, Void> {
        public final String s3Key;
        public final File pdfFile;
        /**
         * downloadOk is written on the background thread and read in onPostExecute on the main
         * thread, after doInBackground has completed.
         */
        public boolean downloadOk;
        public frm_order_show activity;

        public PdfDownloadTask(frm_order_show activity, String s3Key, File pdf) {
            this.s3Key = s3Key;
            this.pdfFile = pdf;
            this.activity = activity;
        }

        @Override
        public final Void doInBackground(Void... params) {
            // The activity is used here as the context for the download, and the boolean result
            // alone decides between opening pdfFile and showing the error dialog.
            downloadOk = FileCache.ensurePostFile(activity, s3Key);
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // A null activity means the task finished while detached during a configuration
            // change, so nothing is shown.
            if (activity == null) return;
            // The field is cleared first so onStop or onDestroy will not try to cancel a task that
            // has already finished.
            activity.pdfTask = null;
            boolean ok = downloadOk;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            if (ok) {
                activity.openPdf(pdfFile);
            } else {
                // A failed download shows a cancelable dialog with only an OK button; the
                // instruction is not marked read.
                String ok2 = TranslationManager.getTranslation(StringIds.mpost_ok);
                String fallback = TranslationManager.getTranslation(StringIds.mpost_order_show_unable_download_pdf);
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setCancelable(true);
                b.setMessage(fallback);
                b.setPositiveButton(ok2, new DialogDismissListener(20));
                b.create().show();
            }
        }
    }

    // Generates a short-lived presigned S3 URL for the instruction video
    // using the cached AWS credentials, then opens it.
    public static final class VideoUrlTask extends AsyncTask<Void, Void, Void> {
        /**
         * No constructor sets these fields, so activity and instructionKey must be assigned before
         * execute; the key is used as the object key in the configured bucket.
         */
        public frm_order_show activity;
        public String videoUrl;
        public String instructionKey;

        @Override
        public final Void doInBackground(Void... params) {
            videoUrl = null;
            // Without an activity there is no context to read the configuration, and videoUrl
            // stays null, which leads to the failure dialog if the task is later reattached.
            Context context = activity;
            if (context != null) {
                Context applicationContext = context.getApplicationContext();
                // Missing cached credentials also leave videoUrl null.
                CredentialPair keys = CredentialStore.getCredentials();
                if (keys != null) {
                    PrefStore prefs = ServiceLocator.persistentConfig;
                    String bucket = prefs.readString(applicationContext, "AwsInstructionsBucket");
                    Region region = RegionUtils.getRegion(prefs.readString(applicationContext, "AwsRegion"));
                    BasicAWSCredentials credentials = new BasicAWSCredentials((String) keys.first, (String) keys.second);
                    AmazonS3Client client = new AmazonS3Client(credentials,
                            region == null ? RegionUtils.getRegion(Regions.US_EAST_1.getName()) : region);
                    String endpoint = prefs.readString(applicationContext, "AwsS3Endpoint");
                    // A non-empty configured endpoint overrides the region's default S3 endpoint.
                    if (!StringUtils.isNullOrEmpty(endpoint)) client.setEndpoint(endpoint);
                    GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(bucket, instructionKey);
                    // The URL expires ten minutes from now.
                    request.setExpiration(new Date(StringUtils.currentDate(applicationContext).getTime() + 600000L));
                    try {
                        videoUrl = client.generatePresignedUrl(request).toString();
                    } catch (Exception e) {
                        // videoUrl stays null; the failure dialog is shown afterwards.
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            if (activity == null) return;
            activity.videoTask = null;
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
            // Any non-blank URL is opened with a video MIME type, so the system offers apps that
            // can play video.
            if (!StringUtils.isBlank(videoUrl)) {
                Intent chooser = new Intent(Intent.ACTION_VIEW);
                chooser.setDataAndType(Uri.parse(videoUrl), "video/*");
                try {
                    activity.startActivity(chooser);
                    // As with the PDF, the read event is queued only after a viewer was started;
                    // when none exists, the exception is swallowed and nothing is shown.
                    activity.markInstructionRead();
                } catch (android.content.ActivityNotFoundException ignored) {
                }
            } else {
                String ok = TranslationManager.getTranslation(StringIds.mpost_ok);
                String fallback = TranslationManager.getTranslation(StringIds.mpost_order_show_unable_query_video_url);
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setCancelable(true);
                b.setMessage(fallback);
                // The failure dialog mirrors the PDF one but uses its own message and its own
                // argument for the dismiss listener.
                b.setPositiveButton(ok, new DialogDismissListener(19));
                b.create().show();
            }
        }
    }
}
