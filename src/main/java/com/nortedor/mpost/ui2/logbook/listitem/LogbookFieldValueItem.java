/*
 * Label and value row with optional picture and video buttons. The item holds the text, a picture
 * URL, a shared bitmap cache and two click callbacks. On bind the view holder sets the text, looks
 * the picture up first in the cache and then through LogbookManager, and shows each media control
 * only when it has something to act on. The media container is hidden when neither control is
 * shown.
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

public class LogbookFieldValueItem implements ListItem {

    private final String label;
    private final String value;
    private final String pictureUrl;
    private final LruCache<String, Bitmap> imageCache;
    private final Runnable onPictureClick;
    private final Runnable onAwsVideoClick;

    public LogbookFieldValueItem(String label, String value, String pictureUrl, LruCache<String, Bitmap> imageCache, Runnable onPictureClick, Runnable onAwsVideoClick) {
        this.label = label;
        this.value = value;
        this.pictureUrl = pictureUrl;
        this.imageCache = imageCache;
        this.onPictureClick = onPictureClick;
        this.onAwsVideoClick = onAwsVideoClick;
    }

    /**
     * Returns null for a null or empty URL without touching the cache. Otherwise a cache hit wins,
     * and a miss falls back to LogbookManager.getLoadedPicture, whose result is not put into the
     * cache here.
     */
    private Bitmap getPicture() {
        Bitmap picture = null;
        if (!Tools.Strings.isEmpty(pictureUrl)) {
            picture = imageCache.get(pictureUrl);
            if (picture == null) {
                picture = LogbookManager.getLoadedPicture(pictureUrl);
            }
        }
        return picture;
    }

    public static class LogbookFieldValueViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookFieldValueItem> {

        private final TextView labelText;
        private final TextView valueText;
        private final ImageView imageView;
        private final ImageView videoView;
        private final View mediaLayout;

        public LogbookFieldValueViewHolder(View view) {
            super(view);
            labelText = view.findViewById(R.id.label_text);
            valueText = view.findViewById(R.id.field_text);
            imageView = view.findViewById(R.id.picture_image);
            videoView = view.findViewById(R.id.video_image);
            mediaLayout = view.findViewById(R.id.media_layout);
        }

        @Override
        public void bind(LogbookFieldValueItem item) {
            labelText.setText(item.label);
            valueText.setText(item.value);
            Bitmap picture = item.getPicture();
            if (picture != null) {
                imageView.setImageBitmap(picture);
                imageView.setVisibility(View.VISIBLE);
                // A shown picture is clickable, so onPictureClick must be non-null whenever
                // pictureUrl resolves to a bitmap.
                imageView.setOnClickListener(v -> item.onPictureClick.run());
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The video control depends only on whether a callback was given, not on any URL.
            if (item.onAwsVideoClick != null) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(v -> item.onAwsVideoClick.run());
            } else {
                videoView.setVisibility(View.GONE);
            }
            // Example: no bitmap and a null video callback give GONE; either one alone keeps the
            // container VISIBLE.
            mediaLayout.setVisibility(picture == null && item.onAwsVideoClick == null ? View.GONE : View.VISIBLE);
        }
    }
}
