/*
 * Models a form field whose value is a picture, with a label, a required flag and a click action.
 * It binds to a row that shows the picture, or a status area when there is none. Setting the image
 * notifies an optional listener, and the field counts as complete once it holds an image.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.tools.FormFieldFieldViewModel;
import com.nortedor.mpost.ui2.campaign.tools.OnChangedListener;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItem;
import com.nortedor.mpost.ui2.listitem.listitemadapter.ListItemAdapter3;

public class ImageFieldItem extends ListItem implements FormFieldFieldViewModel {

    private final String label;
    private Bitmap image;
    private final Runnable onClick;
    private final boolean required;
    /**
     * Set only by the five-argument constructor; otherwise null, and setImage then notifies no
     * one.
     */
    private OnChangedListener<Bitmap> onChangedListener;

    public ImageFieldItem(String label, Bitmap image, Runnable onClick, OnChangedListener<Bitmap> mapImageChanged, boolean required) {
        this.label = label;
        this.image = image;
        this.onChangedListener = mapImageChanged;
        this.onClick = onClick;
        this.required = required;
    }

    /**
     * Same as the other constructor but with no change listener.
     */
    public ImageFieldItem(String label, Bitmap image, Runnable onClick, boolean required) {
        this.label = label;
        this.image = image;
        this.onClick = onClick;
        this.required = required;
    }

    public String getLabel() {
        return label;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * The listener is called even when the new image is null, so it also learns of a cleared
     * picture.
     */
    public void setImage(Bitmap image) {
        this.image = image;
        if (this.onChangedListener != null)
            this.onChangedListener.onChanged(image);
    }

    public Runnable getOnClick() {
        return onClick;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isComplete() {
        // Completeness means a bitmap is present; the row's green bullet follows the same rule.
        return this.image != null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ui2_listrow_campaign_field_image;
    }

    @Override
    public ImageFieldViewHolder getViewHolder(View view) {
        return new ImageFieldViewHolder(view);
    }

    public static class ImageFieldViewHolder extends ListItemAdapter3.ViewHolder<ImageFieldItem> {
        private final View statusIndicator;
        private final ImageView imageView;
        private final TextView label;
        private final View statusLayout;

        public ImageFieldViewHolder(View view) {
            super(view);
            statusIndicator = view.findViewById(R.id.status_indicator);
            imageView = view.findViewById(R.id.image_view);
            label = view.findViewById(R.id.label_text);
            statusLayout = view.findViewById(R.id.status_layout);
        }

        @Override
        public void bind(ImageFieldItem item) {
            label.setText(item.getLabel());
            // Each bind replaces the row's click handler, so a recycled row runs the action of the
            // item it currently shows.
            getView().setOnClickListener(v -> item.getOnClick().run());
            Bitmap bitmap = item.getImage();
            // With a picture the status area is hidden and the bullet turns green; without one the
            // status area is shown with a red bullet if the field is required and a grey one if it
            // is optional.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                this.statusLayout.setVisibility(View.GONE);
                setStatusIndicator(true, item.isRequired());
            } else {
                this.statusLayout.setVisibility(View.VISIBLE);
                setStatusIndicator(false, item.isRequired());
            }
        }

        private void setStatusIndicator(boolean hasAnyValue, boolean required) {
            statusIndicator.setBackground(ContextCompat.getDrawable(getContext(), hasAnyValue ? R.drawable.bullet_green :
                    required ? R.drawable.bullet_red : R.drawable.bullet_grey));
        }
    }
}
