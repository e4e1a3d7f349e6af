/*
 * Shows a map bitmap with element markers overlaid. With a map, bind sets or clears the click
 * handler, shows the bitmap and removes old markers. It then waits for the next pre-draw pass,
 * when the image view's measured size is known, to inflate one marker view per element and scale
 * its margins. Without a map the whole row is hidden.
 */
package com.nortedor.mpost.ui2.campaign.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementModel;
import com.nortedor.mpost.ui2.campaign.map.CampaignMapElementViewHolder;
import com.nortedor.mpost.ui2.listitem.base.ListItemView2;

public class PreviewMapViewHolder extends ListItemView2<PreviewMapItemModel>
{
    private ImageView mapImage;
    private FrameLayout overlay;

    public PreviewMapViewHolder(View view)
    {
        super(view);
        this.mapImage = view.findViewById(R.id.map_image);
        this.overlay = view.findViewById(R.id.map_overlay);
    }

    public void bind(final PreviewMapItemModel model)
    {
        if (model.getMap() != null)
        {
            view.setVisibility(View.VISIBLE);

            if(model.getOnClick() != null){
                view.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        model.getOnClick().run();
                    }
                });
            }
            else
            {
                // Cleared explicitly so a reused row does not keep the previous model's click
                // action.
                view.setOnClickListener(null);
            }

            this.mapImage.setImageBitmap(model.getMap());
            // Old markers go at once; new ones are added only in the pre-draw callback.
            overlay.removeAllViews();

            mapImage.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener()
                    {
                        @Override
                        public boolean onPreDraw()
                        {
                            // Removed first so the markers are built once, not on every frame.
                            mapImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            int height = mapImage.getMeasuredHeight();
                            int width = mapImage.getMeasuredWidth();

                            for (CampaignMapElementModel elementModel : model.getMapElements())
                            {
                                View elementView = LayoutInflater.from(context).inflate(R.layout.v_campaign_element_map_icon, overlay, false);
                                CampaignMapElementViewHolder elementViewHolder = new CampaignMapElementViewHolder(elementView);
                                overlay.addView(elementView);
                                elementViewHolder.bind(elementModel);
                                // Scale per axis is measured view size / bitmap size / 2: a 1000
                                // px wide bitmap shown 500 px wide gives 500/1000/2 = 0.25.
                                elementViewHolder.scaleMargin((float) width / model.getMap().getWidth() / 2f, (float) height / model.getMap().getHeight() / 2f);
                            }


                            // Returning true lets the current frame draw.
                            return true;
                        }
                    }
            );
        }
        else
        {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the row's click listener directly; a later bind with a map replaces it.
     */
    public void setOnClickListener(View.OnClickListener listener)
    {
        this.view.setOnClickListener(listener);
    }

}
