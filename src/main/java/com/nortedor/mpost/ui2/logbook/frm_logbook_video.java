/*
 * Plays one logbook video with the status bar hidden. The key_aws_video extra names the video.
 * When it is present, the progress view is shown, two observers watch the VideoViewModel's
 * videoUri and stringData, and AwsVideoLoadingTask runs on its own executor with a TaskCallback
 * bound to that view model. When no video is named, a loading-error toast is shown and the screen
 * closes.
 */
package com.nortedor.mpost.ui2.logbook;

import app.sync.AppBootstrap;
import app.ids.StringIds;
import app.listeners.StatusBarActivity;
import app.logbook2.VideoViewModel;
import com.nortedor.mpost.ui2.logbook.viewmodel.LogbookVideoViewModel;
import app.messages.TaskCallback;
import app.util.StringUtils;
import app.logbook3.LogbookVideoObserver;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.lifecycle.ViewModelProvider;

import com.nortedor.mpost.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.dispatch.DispatchRunnable;

public class frm_logbook_video extends StatusBarActivity {
    public static final int UNSET_VALUE = 0;

    public VideoViewModel videoViewModel;
    public VideoView videoView;
    public View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.frm_logbook_video);
        super.onCreate(savedInstanceState);
        // statusBar is a base-class view, hidden here for this screen only.
        statusBar.setVisibility(View.GONE);

        videoView = (VideoView) this.findViewById(R.id.log_video_view);
        progressView = findViewById(R.id.loadingView);

        videoViewModel = new ViewModelProvider(this).get(VideoViewModel.class);

        videoViewModel.videoUri.observe(this, new LogbookVideoObserver(this, 0));

        videoViewModel.stringData.observe(this, new LogbookVideoObserver(this, 1));

        // A missing extras bundle gives null here, just as a missing key does.
        final String awsVideo = savedExtras != null ? savedExtras.getString("key_aws_video") : null;
        if (!StringUtils.isEmpty(awsVideo)) {
            progressView.setVisibility(View.VISIBLE);
            final VideoViewModel viewModel = videoViewModel;
            final LogbookVideoViewModel.AwsVideoLoadingTask task = new LogbookVideoViewModel.AwsVideoLoadingTask(AppBootstrap.appContext, awsVideo);
            final TaskCallback callback = new TaskCallback(7, viewModel);
            // A fresh single-thread executor runs each fetch and is shut down once the fetch is
            // submitted; the fetch still runs to its end.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new DispatchRunnable(task, 7, callback));
            executor.shutdown();
        } else {
            // finish runs right after the toast, so neither the video nor the progress view is
            // ever shown on this path.
            Toast.makeText(frm_logbook_video.this, StringIds.mpost_loading_error, Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
