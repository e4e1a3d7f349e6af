/*
 * Holds one list row showing a title, a translated label, a subtitle and either a photo or the
 * title's initials. The label is translated once, in the constructor. The holder's bind fills the
 * text views, then looks the photo up in the shared bitmap cache and falls back to PhotoCache.
 * Whenever no bitmap comes back, it swaps the image for the initials text.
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
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import app.sync.PhotoCache;
import app.sync.TranslationManager;

import java.text.DateFormat;

// --- Avatar item (photo with initials) ---
public final class AvatarItem implements ListItem {
	public final String title;
	public final String subtitle;
	public final String photoUrl;
	public final LruCache<String, Bitmap> bitmapCache;
	public final String label;

	public AvatarItem(int labelId, String title, String subtitle, String photoUrl,
	                  LruCache<String, Bitmap> bitmapCache) {
		this.title = title;
		this.subtitle = subtitle;
		this.photoUrl = photoUrl;
		this.bitmapCache = bitmapCache;
		// Resolved once here; bind only copies the stored text into the label view.
		label = TranslationManager.getTranslation(labelId);
	}

	public static final class AvatarHolder extends ItemAdapter.BaseViewHolder {
		public final TextView titleView;
		public final TextView labelView;
		public final TextView subtitleView;
		public final TextView initialsView;
		public final ImageView avatarView;

		public AvatarHolder(View v) {
			super(v);
			titleView = (TextView) v.findViewById(R.id.txt_avatar_title);
			labelView = (TextView) v.findViewById(R.id.txt_label);
			subtitleView = (TextView) v.findViewById(R.id.txt_status);
			initialsView = (TextView) v.findViewById(R.id.txt_initials);
			avatarView = (ImageView) v.findViewById(R.id.img_avatar);
		}

		@Override
		public void bind(Object item) {
			AvatarItem avatarItem = (AvatarItem) item;
			String title = avatarItem.title;
			titleView.setText(title);

			subtitleView.setText(avatarItem.subtitle);

			labelView.setText(avatarItem.label);

			String photoUrl = avatarItem.photoUrl;
			Bitmap bitmap;
			// An empty or null URL skips both lookups and goes straight to the initials branch; a
			// cache miss falls back to PhotoCache, and a null result there also ends in initials.
			if(!StringUtils.isEmpty(photoUrl)) {
				bitmap = avatarItem.bitmapCache.get(photoUrl);
				if(bitmap == null)
					bitmap = PhotoCache.loadBitmap(photoUrl);
			} else {
				bitmap = null;
			}
			TextView initialsView = this.initialsView;
			ImageView avatarView = this.avatarView;
			// Each branch sets the visibility of both views because holders are reused and may
			// still show the previous row's state.
			if(bitmap != null) {
				avatarView.setImageBitmap(bitmap);
				avatarView.setVisibility(View.VISIBLE);
				initialsView.setVisibility(View.GONE);
			}
			else {
				DateFormat dateFormat = LogbookUtils.dateFormat;
				// Example: title "  Ann Lee " trims to "Ann Lee", the space is at index 3, so
				// initials are "A" + "L" = "AL"; "Ann" gives "A", and a null or blank title gives
				// an empty string.
				String text = avatarItem.title == null ? "" : avatarItem.title;
				text = text.trim();
				// first letter, plus the first letter after the first space
				String initials = "";
				if(text.length() > 0) {
					initials = text.substring(0, 1);
					// Because the text is trimmed, a space found here is never the first or last
					// character, so the one-character substring after it is always in range.
					int spaceIndex = text.indexOf(' ');
					if(spaceIndex > 0)
						initials += text.substring(spaceIndex + 1, spaceIndex + 2);
				}
				initialsView.setText(initials);

				avatarView.setVisibility(View.GONE);
				initialsView.setVisibility(View.VISIBLE);
			}
		}
	}
}
