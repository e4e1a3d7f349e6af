/*
 * The screen closes at once when the key extra is missing or empty. A cached copy plays straight
 * away. Otherwise a background thread downloads the file and hands back to the UI thread, which
 * either plays it or puts "!" in the status text. download builds an S3 client from the token and
 * from the bucket, region and optional endpoint preferences. play hides the status and starts
 * playback from the local file.
 */
package com.nortedor.mview.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.nortedor.mview.MViewTools;
import com.nortedor.mview.R;
import com.nortedor.mview.business.Application;
import com.nortedor.mview.business.PreferenceManager;
import com.nortedor.mview.business.objectmodel.AwsTokenBSE;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays a report video stored on AWS S3. The object key comes in the extra
 * "frm_play_video.awsVideo"; the file is fetched once into the cache directory with the
 * temporary token of Application.getAwsToken, from the bucket and region in the preferences,
 * then played.
 */
public class frm_play_video extends FragmentActivity {

    public static final String EXTRA_AWS_VIDEO = "frm_play_video.awsVideo";

    public VideoView videoView;
    public TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_play_video);
        videoView = (VideoView) findViewById(R.id.vv_video);
        statusView = (TextView) findViewById(R.id.tv_status);
        // The media controller gives play, pause and seek over the local file.
        videoView.setMediaController(new MediaController(this));

        final String awsVideo = getIntent().getStringExtra(EXTRA_AWS_VIDEO);
        if (MViewTools.Strings.isEmpty(awsVideo)) {
            finish();
            return;
        }
        // Only the last path segment of the key names the cache file: the key reports/clip.mp4
        // becomes clip.mp4 in getCacheDir().
        final File cache = new File(getCacheDir(), new File(awsVideo).getName());
        // download deletes the file on any failure, so an existing file is a complete earlier copy
        // and plays without another fetch.
        if (cache.exists()) {
            play(cache);
            return;
        }
        // The status view stays visible while the download runs; play hides it again.
        statusView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = download(awsVideo, cache);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen was closed during the download, the result is dropped and
                        // no views are touched. A successful file still stays in the cache for the
                        // next visit.
                        if (isFinishing()) {
                            return;
                        }
                        if (loaded) {
                            play(cache);
                        } else {
                            statusView.setText("!");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the object into file; a failed copy leaves no file behind.
     */
    public final boolean download(String key, File file) {
        try {
            // A null token means there are no credentials, so nothing is fetched and the UI shows
            // the failure mark.
            AwsTokenBSE token = Application.getAwsToken(this);
            if (token == null) {
                return false;
            }
            String bucket = PreferenceManager.getStringPreference(this, PreferenceManager.KEY_PREF_AWS_VIDEO_BUCKET);
            // RegionUtils.getRegion returns null for a missing or unknown name; the client then
            // falls back to US East 1.
            Region region = RegionUtils.getRegion(PreferenceManager.getStringPreference(this, PreferenceManager.KEY_PREF_AWS_REGION));
            AmazonS3Client client = new AmazonS3Client(
                    new BasicSessionCredentials(token.AccessKeyID, token.SecretKey, token.SessionToken),
                    region != null ? region : RegionUtils.getRegion(Regions.US_EAST_1.getName()));
            // A store of its own (the "AwsS3Endpoint" setting) replaces the region's S3 endpoint.
            String endpoint = PreferenceManager.getStringPreference(this, "AwsS3Endpoint");
            if (endpoint != null && !endpoint.isEmpty()) client.setEndpoint(endpoint);
            S3ObjectInputStream in = client.getObject(bucket, key).getObjectContent();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure (token, client, request or a partial copy) removes the file, so a later
            // start never mistakes it for a complete cached copy.
            file.delete();
            return false;
        }
    }

    public final void play(File file) {
        statusView.setVisibility(View.GONE);
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.start();
    }
}
