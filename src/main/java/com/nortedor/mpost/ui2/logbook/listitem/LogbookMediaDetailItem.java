/*
 * Media detail row with a main media view, a label, and optional extra picture and video buttons.
 * For a still image the main view shows the bitmap for mediaUrl; for a video it shows a play icon.
 * Both bitmaps come from the shared cache or, on a miss, from LogbookManager. Tapping the main
 * view runs onClickMedia. The extra picture appears when one resolves, and the video button
 * appears when a callback is given.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

public class LogbookMediaDetailItem implements ListItem {

    private final String name;
    private final String mediaUrl;
    private final String pictureUrl;
    /**
     * Chooses how mediaUrl is shown: false treats it as a picture URL, and true shows a fixed play
     * icon instead.
     */
    private final boolean video;
    private final Runnable onClickMedia;
    private final Runnable onClickImage;
    private final Runnable onClickVideo;
    private final LruCache<String, Bitmap> pictureCache;

    public LogbookMediaDetailItem(String name,
                                  String mediaUrl,
                                  String pictureUrl,
                                  LruCache<String, Bitmap> pictureCache,
                                  Runnable onClickMedia,
                                  Runnable onClickImage,
                                  Runnable onClickVideo,
                                  boolean video) {
        this.name = name;
        this.mediaUrl = mediaUrl;
        this.pictureUrl = pictureUrl;
        this.pictureCache = pictureCache;
        this.onClickMedia = onClickMedia;
        this.onClickImage = onClickImage;
        this.onClickVideo = onClickVideo;
        this.video = video;
    }

    /**
     * Takes the URL as a parameter so the same cache-then-LogbookManager lookup serves both
     * mediaUrl and pictureUrl; a null or empty URL gives null.
     */
    private Bitmap getPicture(String url) {
        Bitmap picture = null;
        if (!Tools.Strings.isEmpty(url)) {
            picture = pictureCache.get(url);
            if (picture == null) {
                picture = LogbookManager.getLoadedPicture(url);
            }
        }
        return picture;
    }

    public static class ImageDetailViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookMediaDetailItem> {

        private final ImageView mediaView;
        private final TextView labelText;
        private final ImageView imageView;
        private final ImageView videoView;

        private final View mediaLayout;

        public ImageDetailViewHolder(View view) {
            super(view);
            mediaView = view.findViewById(R.id.image);
            labelText = view.findViewById(R.id.label_text);
            imageView = view.findViewById(R.id.picture_image);
            videoView = view.findViewById(R.id.video_image);
            mediaLayout = view.findViewById(R.id.media_layout);
        }

        @Override
        public void bind(LogbookMediaDetailItem item) {
             if (!item.video) {
                 Bitmap picture = item.getPicture(item.mediaUrl);
                 // A missing bitmap sets null, which clears the image left by a recycled row.
                 mediaView.setImageBitmap(picture);
             } else {
                 // The play icon is shown only when a video URL is present.
                 if (!Tools.Strings.isEmpty(item.mediaUrl)) {
                     mediaView.setImageResource(R.drawable.ic_play_movie);
                 }
             }
             labelText.setText(item.name);
             // The main view gets a listener in every case, so onClickMedia must be non-null.
             mediaView.setOnClickListener(v -> item.onClickMedia.run());

            Bitmap picture = item.getPicture(item.pictureUrl);
            if (picture != null) {
                imageView.setImageBitmap(picture);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(v -> item.onClickImage.run());
            } else {
                imageView.setVisibility(View.GONE);
            }

            // The video button depends on the callback alone, not on mediaUrl or the video flag.
            if (item.onClickVideo != null) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(v -> item.onClickVideo.run());
            } else {
                videoView.setVisibility(View.GONE);
            }
            // Example: a pictureUrl that resolves to a bitmap with a null onClickVideo keeps the
            // strip VISIBLE, showing only the image.
            mediaLayout.setVisibility(picture == null && item.onClickVideo == null ? View.GONE : View.VISIBLE);
        }
    }
}
