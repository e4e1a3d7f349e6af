/*
 * Downloads a logbook video from an Amazon S3 bucket into a local file off the calling thread and
 * publishes the local path through LiveData. fetchAwsVideo hands an AwsVideoLoadingTask and a
 * callback to TaskRunner. The task returns a local copy when LogbookManager finds one; otherwise
 * it builds an S3 client from the logbook token and stored preferences and streams the object into
 * the file LogbookManager expects. The callback posts the path, or logs the exception and posts a
 * translated message to the shared errorMessageLiveData.
 */
package com.nortedor.mpost.ui2.logbook.viewmodel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.business.LogbookPreferenceManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.business.dom.LogbookAwsTokenBSE;
import com.nortedor.mpost.ui2.MPostViewModel;
import com.nortedor.mpost.ui2.async.Callback;
import com.nortedor.mpost.ui2.async.TaskRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class LogbookVideoViewModel extends MPostViewModel {
    private final static String TAG = "LogbookVideoViewModel";
    private final MutableLiveData<String> videoFilePathLiveData = new MutableLiveData<>();

    public void fetchAwsVideo(String awsVideoUrl) {
        // postValue is used in both branches, so the result can be delivered from any thread. An
        // empty path, returned when no token is available, is posted like a real path and not as
        // an error.
        TaskRunner.executeSingleTask(new AwsVideoLoadingTask(getApplicationContext(), awsVideoUrl), new Callback<String>() {
            @Override
            public void onResult(String result) {
                videoFilePathLiveData.postValue(result);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError: ", e);
                errorMessageLiveData.postValue(TranslationManager.getString(R.string.mpost_order_show_unable_query_video_url));
            }
        });
    }

    public MutableLiveData<String> getVideoFilePathLiveData() {
        return videoFilePathLiveData;
    }

    public static class AwsVideoLoadingTask implements Callable<String> {
        private final Context context;
        private final String awsVideoUrl;

        public AwsVideoLoadingTask(Context context, String awsVideoUrl) {
            this.context = context;
            this.awsVideoUrl = awsVideoUrl;
        }

        @Override
        public String call() throws Exception {
            // A copy already on disk is returned as it is, so a repeat request for the same video
            // skips the network.
            File localFile = LogbookManager.getExistingLocalAwsVideo(context, awsVideoUrl);
            if (localFile != null) return localFile.getAbsolutePath();

            // Without a token the task returns an empty string instead of throwing, so onResult
            // receives it rather than onError.
            LogbookAwsTokenBSE auth = LogbookManager.getAwsToken(context);

            if(auth != null) {
                String videoBucket = LogbookPreferenceManager.getStringPreference(context, "AWSVideoBucket");
                String regionId = LogbookPreferenceManager.getStringPreference(context, "AwsRegion");
                // Region.getRegion yields null for an unknown or missing region id, and the client
                // then falls back to US_EAST_1.
                Region tmp = Region.getRegion(regionId);
                AmazonS3Client client;

                if (tmp == null) client = new AmazonS3Client(new BasicAWSCredentials(auth.AccessKeyID, auth.SecretKey), Region.getRegion(Regions.US_EAST_1));
                else client = new AmazonS3Client(new BasicAWSCredentials(auth.AccessKeyID, auth.SecretKey), tmp);
                // A store of its own (the "AwsS3Endpoint" setting) replaces the region's S3 endpoint.
                String endpoint = LogbookPreferenceManager.getStringPreference(context, "AwsS3Endpoint");
                if (endpoint != null && !endpoint.isEmpty()) client.setEndpoint(endpoint);

                //Load the connected file chunks and save them to a local file
                S3Object videoObject = client.getObject(videoBucket, awsVideoUrl);
                S3ObjectInputStream videoDataStream = videoObject.getObjectContent();
                //Open the local target file
                File outputFile = LogbookManager.getExpectedLocalAwsVideoFile(context, awsVideoUrl);
                // The object is copied in 4096-byte chunks until read reports end of stream. Both
                // streams are closed in finally, even when a read or write fails.
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                try {
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = videoDataStream.read(data)) > 0) {
                        outputStream.write(data, 0, count);
                    }
                    outputStream.flush();
                } finally {
                    outputStream.close();
                    videoDataStream.close();
                }

                return outputFile != null ? outputFile.getAbsolutePath() : "";
            } else {
                return "";
            }
        }
    }
}
