/*
 * Row view for an image form field: shows the label, runs the model's click action on tap, and
 * shows either the bitmap or a placeholder status layout. A bullet reports state: green when an
 * image is present, red when it is missing and required, grey when it is missing and optional.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class ImageFieldViewHolder extends ListItemView2<ImageFieldItemModel>
{
    private final ImageView imageView;
    private final TextView label;
    private final View statusLayout;
    private final View statusIndicator;

    public ImageFieldViewHolder(View view)
    {
        super(view);
        this.statusIndicator = view.findViewById(R.id.status_indicator);
        this.imageView = view.findViewById(R.id.image_view);
        this.label = view.findViewById(R.id.label_text);
        this.statusLayout = view.findViewById(R.id.status_layout);
    }

    public void bind(final ImageFieldItemModel model)
    {
        this.label.setText(model.getLabel());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is read from the model at click time; a null action throws
                // NullPointerException here.
                model.getOnClick().run();
            }
        });

        Bitmap image = model.getImage();
        if(image != null){
            this.imageView.setImageBitmap(image);
            this.statusLayout.setVisibility(View.GONE);
            setStatusIndicator(true, model.isRequired());
        }else{
            this.statusLayout.setVisibility(View.VISIBLE);
            setStatusIndicator(false, model.isRequired());
        }
    }

    private void setStatusIndicator(boolean complete, boolean required)
    {
        // Complete takes precedence over required: complete=false with required=true gives red,
        // complete=true gives green either way.
        this.statusIndicator.setBackground(ContextCompat.getDrawable(context, complete ? R.drawable.bullet_green : required ? R.drawable.bullet_red : R.drawable.bullet_grey));
    }
}
