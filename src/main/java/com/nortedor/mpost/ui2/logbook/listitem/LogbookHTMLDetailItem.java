/*
 * Detail row that renders an HTML body in a WebView under a label, plus optional picture and video
 * buttons. The constructor wraps a non-empty body in a page template once. Bind loads that page
 * with the server host as base URL, so relative references inside the body resolve against it, and
 * hides the WebView when there is no body. The picture comes from the shared cache or
 * LogbookManager, and the video control appears when a video URL is set.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

public class LogbookHTMLDetailItem implements ListItem {

    private final String htmlBody;
    private final String label;
    private final String pictureUrl;
    private final String awsVideoUrl;
    private final String serverHost;
    private final Runnable onPictureClick;
    private final Runnable onAwsVideoClick;
    private final LruCache<String, Bitmap> imageCache;

    public LogbookHTMLDetailItem(String label, String htmlBody, String serverHost, String pictureUrl, String awsVideoUrl, LruCache<String, Bitmap> imageCache, Runnable onPictureClick, Runnable onAwsVideoClick) {
        // The raw body is placed inside a fixed page template with a light background and 12pt
        // left-aligned text. %1$s inserts it once. A null or empty argument is stored as given, so
        // the row hides the web view.
        this.htmlBody = Tools.Strings.isEmpty(htmlBody) ? htmlBody : String.format("<html><body style=\"background-color:#F4F4F9; color:#000000; font-size:12pt; text-align:left;\">%1$s</body></html>", htmlBody);
        this.label = label;
        this.serverHost = serverHost;
        this.imageCache = imageCache;
        this.pictureUrl = pictureUrl;
        this.awsVideoUrl = awsVideoUrl;
        this.onPictureClick = onPictureClick;
        this.onAwsVideoClick = onAwsVideoClick;
    }

    /**
     * Cache first, then LogbookManager on a miss. A null or empty URL yields null and skips both
     * lookups.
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

    public static class HTMLDetailViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookHTMLDetailItem> {

        private final WebView webView;
        private final TextView labelText;
        private final ImageView image;
        private final ImageView video;
        private final LinearLayout mediaLayout;

        public HTMLDetailViewHolder(View view) {
            super(view);
            mediaLayout = view.findViewById(R.id.media_layout);
            video = view.findViewById(R.id.video_image);
            image = view.findViewById(R.id.picture_image);
            labelText = view.findViewById(R.id.label_text);
            webView = view.findViewById(R.id.webview);
        }

        @Override
        public void bind(LogbookHTMLDetailItem item) {
            if (!Tools.Strings.isEmpty(item.htmlBody)) {
                // Zoom is enabled before loading so the user can zoom into the rendered body.
                webView.getSettings().setBuiltInZoomControls(true);
                // The body is passed as text/html with UTF-8 encoding, and the history URL is
                // null.
                webView.loadDataWithBaseURL(item.serverHost, item.htmlBody, "text/html", "UTF-8", null);
                labelText.setText(item.label);
                webView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
            }
            Bitmap picture = item.getPicture();
            if (picture != null) {
                image.setVisibility(View.VISIBLE);
                image.setImageBitmap(picture);
                image.setClickable(true);
                image.setOnClickListener(v -> item.onPictureClick.run());
            } else {
                image.setVisibility(View.GONE);
            }
            // The video control here depends on the URL rather than on the callback, so
            // onAwsVideoClick must be non-null whenever awsVideoUrl is non-empty.
            if (!Tools.Strings.isEmpty(item.awsVideoUrl)) {
                video.setVisibility(View.VISIBLE);
                video.setClickable(true);
                video.setOnClickListener(v -> item.onAwsVideoClick.run());
            } else {
                video.setVisibility(View.GONE);
            }
            // Example: an empty video URL and no bitmap hide the whole media strip, while a
            // picture alone shows it with only the image.
            mediaLayout.setVisibility(picture == null && Tools.Strings.isEmpty(item.awsVideoUrl) ? View.GONE : View.VISIBLE);
        }
    }
}
