/*
 * Shows one person on a logbook details or preview page: name, company, a translated role label,
 * and either a profile picture or the person's initials. The label string is resolved once in the
 * constructor from a resource id. The picture is looked up at bind time, first in the shared
 * LruCache keyed by URL, then among LogbookManager's loaded pictures. Only when both miss does the
 * holder fall back to initials.
 */
package com.nortedor.mpost.ui2.logbook.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.nortedor.mpost.R;
import com.nortedor.mpost.business.LogbookManager;
import com.nortedor.mpost.business.TranslationManager;
import com.nortedor.mpost.ui2.logbook.LogbookUtils;
import com.nortedor.mpost.ui2.recyclerview.ListItem;
import com.nortedor.mpost.ui2.recyclerview.MPostRecyclerViewAdapter;
import com.nortedor.shared.Tools;

/**
 * List item that represents a person on the logbook details or preview page.
 */
public class LogbookPersonItem implements ListItem {

    private final String name;
    private final String label;
    private final String companyName;
    private final String pictureURL;
    /**
     * Shared with the caller and only read here, with the picture URL as key. It must be non-null
     * whenever pictureURL is non-empty, because getPicture reads it without a check.
     */
    private final LruCache<String, Bitmap> pictureCache;

    public LogbookPersonItem(int labelRSID, String name, String companyName, String pictureURL,
                             LruCache<String, Bitmap> pictureCache) {
        this.name = name;
        this.companyName = companyName;
        this.pictureURL = pictureURL;
        this.pictureCache = pictureCache;
        this.label = TranslationManager.getString(labelRSID);
    }

    /**
     * An empty URL returns null without touching either source. A cache hit wins over a loaded
     * picture, and null means neither source has the image.
     */
    private Bitmap getPicture() {
        Bitmap bitmapImage = null;
        if (!Tools.Strings.isEmpty(pictureURL)) {
            bitmapImage = pictureCache.get(pictureURL);
            // use a loaded picture instead
            if (bitmapImage == null) {
                bitmapImage = LogbookManager.getLoadedPicture(pictureURL);
            }
        }
        return bitmapImage;
    }

    public static class LogbookPersonItemViewHolder extends MPostRecyclerViewAdapter.ViewHolder<LogbookPersonItem> {

        private final TextView nameText;
        private final TextView personLabelText;
        private final TextView companyNameText;
        private final TextView profileText;
        private final ImageView profileImage;

        public LogbookPersonItemViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.person_name_text);
            personLabelText = itemView.findViewById(R.id.person_label_text);
            companyNameText = itemView.findViewById(R.id.company_name_text);
            profileText = itemView.findViewById(R.id.profile_text);
            profileImage = itemView.findViewById(R.id.profile_image);
        }

        @Override
        public void bind(LogbookPersonItem item) {
            nameText.setText(item.name);
            companyNameText.setText(item.companyName);
            personLabelText.setText(item.label);

            // Both branches set the visibility of the image and the initials view. This way a
            // recycled holder never shows the previous person's picture next to the new initials.
            Bitmap bitmapImage = item.getPicture();
            if (bitmapImage != null) {
                profileImage.setImageBitmap(bitmapImage);
                profileImage.setVisibility(View.VISIBLE);
                profileText.setVisibility(View.GONE);
            } else {
                profileText.setText(LogbookUtils.findInitials(item.name));
                profileImage.setVisibility(View.GONE);
                profileText.setVisibility(View.VISIBLE);
            }
        }
    }
}
