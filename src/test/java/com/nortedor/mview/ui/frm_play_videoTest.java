package com.nortedor.mview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing a report video from the mView detail lists. */
@RunWith(RobolectricTestRunner.class)
public class frm_play_videoTest {

	@Test
	public void aFetchedVideoPlaysFromTheCacheWithoutAToken() throws Exception {
		// the S3 key's file name is the cache name; with it there, no token or download is needed
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[] {1, 2, 3});
		out.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), frm_play_video.class)
				.putExtra("frm_play_video.awsVideo", "2024/05/clip.mp4");
		frm_play_video screen = Robolectric.buildActivity(frm_play_video.class, intent).setup().get();
		assertFalse(screen.isFinishing());
		assertEquals(Uri.fromFile(cached).toString(), shadowOf(screen.videoView).getVideoURIString());
		assertEquals(View.GONE, screen.statusView.getVisibility());
	}

	@Test
	public void withoutAVideoTheScreenCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), frm_play_video.class);
		frm_play_video screen = Robolectric.buildActivity(frm_play_video.class, intent).setup().get();
		assertTrue(screen.isFinishing());
	}
}
