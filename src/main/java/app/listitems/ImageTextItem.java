/*
 * A list row with a title, a subtitle, an optional image and two click callbacks. On bind, the
 * holder looks for the image in the shared LruCache first and calls PhotoCache.loadBitmap on a
 * miss. It then wires image taps to the primary callback and the action icon to the secondary one,
 * both through ActionClickListener.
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
import android.widget.ImageView;
import android.widget.TextView;

public final class ImageTextItem implements ListItem {
	public ImageTextItem (String title, String subtitle, String imageUrl, LruCache imageCache, Runnable onPrimaryClick, Runnable onSecondaryClick) {
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
		this.imageCache = imageCache;
		this.onPrimaryClick = onPrimaryClick;
		this.onSecondaryClick = onSecondaryClick;
	}

	public final String imageUrl;
	/**
	 * A cache keyed by image URL that can be shared between items; bind only reads from it and
	 * never stores the bitmaps that PhotoCache loads.
	 */
	public final LruCache<String, Bitmap> imageCache;
	public final Runnable onPrimaryClick;
	public final Runnable onSecondaryClick;
	public final String title;
	public final String subtitle;

	public static final class ImageTextViewHolder extends ItemAdapter.BaseViewHolder {
		public final TextView titleView;
		public final TextView subtitleView;
		public final ImageView imageView;
		public final ImageView actionImageView;
		public final View container;

		public ImageTextViewHolder (View view) {
			super(view);
			titleView = view.findViewById(R.id.top_text);
			subtitleView = view.findViewById(R.id.bottom_text);
			imageView = view.findViewById(R.id.iv_photo);
			actionImageView = view.findViewById(R.id.action_icon);
			container = view.findViewById(R.id.item_container);
		}

		@Override
		public final void bind (Object listItem) {
			ImageTextItem imageTextItem = (ImageTextItem) listItem;
			titleView.setText(imageTextItem.title);
			subtitleView.setText(imageTextItem.subtitle);
			Bitmap bitmap = null;
			// An empty URL skips both lookups and leaves bitmap null, so the image view is hidden.
			if (!StringUtils.isEmpty(imageTextItem.imageUrl)) {
				bitmap = imageTextItem.imageCache.get(imageTextItem.imageUrl);
				if (bitmap == null) {
					bitmap = PhotoCache.loadBitmap(imageTextItem.imageUrl);
				}
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(new ActionClickListener(imageTextItem, 0));
			} else {
				imageView.setVisibility(View.GONE);
			}
			// The action icon appears only when a secondary callback exists, so the listener with
			// action 1 is attached only in that case.
			if (imageTextItem.onSecondaryClick != null) {
				actionImageView.setVisibility(View.VISIBLE);
				actionImageView.setOnClickListener(new ActionClickListener(imageTextItem, 1));
			} else {
				actionImageView.setVisibility(View.GONE);
			}
			// The container is hidden only when neither part would show. For example, an empty URL
			// and a null secondary callback give GONE, while either one alone keeps it visible.
			container.setVisibility(bitmap != null || imageTextItem.onSecondaryClick != null ? View.VISIBLE : View.GONE);
		}

	}
}
