/*
 * Models a labelled image slot in a list, bound so that it shows either the card's bitmap or an
 * empty placeholder. The card also carries a click Runnable and a Bitmap callback; binding uses
 * neither of them and attaches a ClickDispatcher built from the card, so clicks on the row go
 * through that dispatcher.
 */
package app.items;

import app.R;
import app.missions.ClickDispatcher;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3.ViewHolder;
import common.ValueCallback;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ImageCard extends ListItem {
    /**
     * Mutable and may be null; bind checks it every time to choose between the image and the
     * placeholder.
     */
    public Bitmap bitmap;
    public final Runnable onClick;
    public final ValueCallback<Bitmap> callback;
    public final String label;

    /**
     * The fileName argument is stored as the bitmap; passing null gives a card that binds in its
     * placeholder state.
     */
    public ImageCard(String label, Bitmap fileName, Runnable onClick, ValueCallback<Bitmap> callback) {
        this.label = label;
        this.bitmap = fileName;
        this.callback = callback;
        this.onClick = onClick;
    }

    public int getLayoutResource() {
        return R.layout.campaign_staging_item;
    }

    public ViewHolder getViewHolder(View v) {
        return new ImageCardHolder(v);
    }

    public static final class ImageCardHolder extends ViewHolder {
        public final View bgView;
        public final View placeholder;
        public final ImageView imageView;
        public final TextView labelView;

        public ImageCardHolder(View v) {
            super(v);
            this.bgView = v.findViewById(R.id.image_view2);
            this.imageView = v.findViewById(R.id.image_view);
            this.labelView = v.findViewById(R.id.photo_button);
            this.placeholder = v.findViewById(R.id.remove_content);
        }

        @Override public void bind(Object item) {
            ImageCard card = (ImageCard) item;
            this.labelView.setText(card.label);
            this.itemView.setOnClickListener(new ClickDispatcher(22, card));

            if (card.bitmap != null) {
                this.imageView.setImageBitmap(card.bitmap);
                this.placeholder.setVisibility(View.GONE);
                this.bgView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.image_box_bg));
            }
            else {
                // Clearing the drawable keeps a recycled holder from showing the previous card's
                // bitmap, while the placeholder and button background mark the slot as empty.
                this.imageView.setImageDrawable(null);
                this.placeholder.setVisibility(View.VISIBLE);
                this.bgView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.image_button_bg));
            }
        }
    }
}
