/*
 * A list row that shows an HTML fragment in a WebView under a title, with an optional image and an
 * optional info icon. The constructor wraps the fragment once in a fixed page with a set
 * background, text color and font size. Bind loads that page against baseUrl and gets the image
 * from the shared LruCache, falling back to PhotoCache.loadBitmap. It wires the image to the
 * primary callback and the icon to the secondary one through WebItemClickListener.
 */
package app.listitems;

import com.nortedor.mpost.R;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.StringUtils;

import androidx.collection.LruCache;

import app.sync.PhotoCache;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class WebItem implements ListItem {
	public WebItem (String title, String html, String url, String imageUrl, String infoImageUrl, LruCache imageCache, Runnable onPrimaryClick, Runnable onSecondaryClick) {
		// String.format puts a null fragment into the page as the text null.
		this.html = String.format("<html><body style=\"background-color:#F4F4F9; color:#000000; font-size:12pt; text-align:left;\">%1$s</body></html>", new Object[]{html});
		this.title = title;
		baseUrl = url;
		this.imageCache = imageCache;
		this.imageUrl = imageUrl;
		this.infoImageUrl = infoImageUrl;
		this.onPrimaryClick = onPrimaryClick;
		this.onSecondaryClick = onSecondaryClick;
	}

	public final String html;
	public final String title;
	public final String baseUrl;
	public final LruCache<String, Bitmap> imageCache;
	public final String imageUrl;
	public final String infoImageUrl;
	public final Runnable onPrimaryClick;
	public final Runnable onSecondaryClick;

	public static final class WebViewHolder extends ItemAdapter.BaseViewHolder {
		public final LinearLayout container;
		public final ImageView secondaryImageView;
		public final ImageView primaryImageView;
		public final TextView titleView;
		public final WebView webView;

		public WebViewHolder (View view) {
			super(view);
			container = view.findViewById(R.id.item_container);
			secondaryImageView = view.findViewById(R.id.action_icon);
			primaryImageView = view.findViewById(R.id.iv_photo);
			titleView = view.findViewById(R.id.top_text);
			webView = view.findViewById(R.id.web_view);
		}

		@Override
		public final void bind (Object listItem) {
			WebItem webItem = (WebItem) listItem;
			if (!StringUtils.isEmpty(webItem.html)) {
				webView.getSettings().setBuiltInZoomControls(true);
				// baseUrl is the base against which relative links and images in the HTML are
				// resolved. The content is passed as UTF-8 text/html with no history URL.
				webView.loadDataWithBaseURL(webItem.baseUrl, webItem.html, "text/html", "UTF-8", null);
				titleView.setText(webItem.title);
				webView.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.GONE);
			}
			Bitmap bitmap = null;
			// An empty image URL skips both the cache lookup and the load, leaving the image view
			// hidden.
			if (!StringUtils.isEmpty(webItem.imageUrl)) {
				bitmap = webItem.imageCache.get(webItem.imageUrl);
				if (bitmap == null) {
					bitmap = PhotoCache.loadBitmap(webItem.imageUrl);
				}
			}
			if (bitmap != null) {
				primaryImageView.setVisibility(View.VISIBLE);
				primaryImageView.setImageBitmap(bitmap);
				primaryImageView.setClickable(true);
				// Image taps use action 0, which runs onPrimaryClick.
				primaryImageView.setOnClickListener(new WebItemClickListener(webItem, 0));
			} else {
				primaryImageView.setVisibility(View.GONE);
			}
			// The info icon's visibility depends on infoImageUrl, but its taps use action 1, which
			// runs onSecondaryClick.
			if (!StringUtils.isEmpty(webItem.infoImageUrl)) {
				secondaryImageView.setVisibility(View.VISIBLE);
				secondaryImageView.setClickable(true);
				secondaryImageView.setOnClickListener(new WebItemClickListener(webItem, 1));
			} else {
				secondaryImageView.setVisibility(View.GONE);
			}
			// The container follows the bitmap and onSecondaryClick, not infoImageUrl. For
			// example, no bitmap and a null secondary callback hide the whole container even when
			// an info URL is set.
			container.setVisibility(bitmap != null || webItem.onSecondaryClick != null ? View.VISIBLE : View.GONE);
		}
	}
}
