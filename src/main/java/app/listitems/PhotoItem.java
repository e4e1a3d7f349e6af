/*
 * Holds a row with a main photo, a title, an optional thumbnail and an optional action button,
 * each tied to a callback. On bind the holder takes bitmaps from the shared cache, with PhotoCache
 * as fallback, or shows a fixed placeholder drawable. It attaches click listeners that carry the
 * item and a position index. The container around the thumbnail and action is hidden when neither
 * of them is shown.
 */
package app.listitems;

import com.nortedor.mpost.R;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.list.ItemAdapter;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import app.util.StringUtils;
import androidx.collection.LruCache;
import app.sync.PhotoCache;

// --- Photo item ---
public final class PhotoItem implements ListItem {
	public final String title;
	public final String imageUrl;
	public final String thumbUrl;
	public final LruCache<String, Bitmap> bitmapCache;
	public final Runnable onImageClick;
	public final Runnable onSecondaryClick;
	public final Runnable onThumbClick;
	public final boolean showPlaceholder;

	public PhotoItem(String title, String imageUrl, String thumbUrl,
	                 LruCache<String, Bitmap> bitmapCache,
	                 Runnable onImageClick, Runnable onSecondaryClick,
	                 Runnable onThumbClick, boolean showPlaceholder) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
		this.bitmapCache = bitmapCache;
		this.onImageClick = onImageClick;
		this.onSecondaryClick = onSecondaryClick;
		this.onThumbClick = onThumbClick;
		this.showPlaceholder = showPlaceholder;
	}

	public static final class PhotoHolder extends ItemAdapter.BaseViewHolder {
		public final ImageView imageView;
		public final TextView titleView;
		public final ImageView thumbView;
		public final ImageView actionView;
		public final View container;

		public PhotoHolder(View v) {
			super(v);
			imageView = (ImageView) v.findViewById(R.id.img_photo);
			titleView = (TextView) v.findViewById(R.id.txt_title);
			thumbView = (ImageView) v.findViewById(R.id.thumb_photo);
			actionView = (ImageView) v.findViewById(R.id.img_select);
			container = v.findViewById(R.id.container_images);
		}

		@Override
		public void bind(Object item) {
			PhotoItem photoItem = (PhotoItem) item;
			
			Bitmap imageBitmap;
			// Without the placeholder flag the image comes from the cache or PhotoCache and is set
			// even when null, which clears the view; with the flag a fixed drawable is shown
			// instead, but only when a URL exists.
			if(!photoItem.showPlaceholder) {
				if(!StringUtils.isEmpty(photoItem.imageUrl)) {
					imageBitmap = photoItem.bitmapCache.get(photoItem.imageUrl);
					if(imageBitmap == null)
						imageBitmap = PhotoCache.loadBitmap(photoItem.imageUrl);
				} else {
					imageBitmap = null;
				}
				imageView.setImageBitmap(imageBitmap);
			} else {
				if(!StringUtils.isEmpty(photoItem.imageUrl))
					imageView.setImageResource(R.drawable.photo_thumb);
			}
			
			titleView.setText(photoItem.title);

			// Index 0 marks the main image; the thumbnail uses 1 and the action view 2.
			imageView.setOnClickListener(new ItemClickListener(photoItem, 0));

			String thumbUrl = photoItem.thumbUrl;
			Bitmap thumbBitmap = null;
			if(!StringUtils.isEmpty(thumbUrl)) {
				thumbBitmap = photoItem.bitmapCache.get(thumbUrl);
				if(thumbBitmap == null)
					thumbBitmap = PhotoCache.loadBitmap(thumbUrl);
			}

			// A thumbnail that cannot be found is hidden rather than left blank, and only a shown
			// thumbnail gets a listener.
			if(thumbBitmap != null) {
				thumbView.setImageBitmap(thumbBitmap);
				thumbView.setVisibility(View.VISIBLE);
				thumbView.setOnClickListener(new ItemClickListener(photoItem, 1));
			} else {
				thumbView.setVisibility(View.GONE);
			}

			Runnable actionClick = photoItem.onThumbClick;
			// Whether the action view shows depends on onThumbClick being set, not on any URL.
			if(actionClick != null) {
				actionView.setVisibility(View.VISIBLE);
				actionView.setOnClickListener(new ItemClickListener(photoItem, 2));
			} else {
				actionView.setVisibility(View.GONE);
			}
			
			// Example: no thumbnail bitmap and no onThumbClick hides the whole container; either
			// one alone keeps it visible.
			if(thumbBitmap != null || actionClick != null)
				container.setVisibility(View.VISIBLE);
			else
				container.setVisibility(View.GONE);
			
		}
	}
}
