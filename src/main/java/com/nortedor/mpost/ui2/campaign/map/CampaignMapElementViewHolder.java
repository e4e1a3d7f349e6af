/*
 * Draws one campaign marker from a CampaignMapElementModel and keeps it placed as the map scales.
 * bind sets the icon, tints the background by status, shows a shadow when there are anomalies and
 * wires the click action, or hides the whole view. scaleMargin turns the scaled position into
 * layout margins on the parent FrameLayout.
 */
package com.nortedor.mpost.ui2.campaign.map;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nortedor.mpost.LegacyTools;
import com.nortedor.mpost.R;
import com.nortedor.mpost.ui2.campaign.model.CampaignElementStatus;
import com.nortedor.widget.mapview.MapElementViewHolder;

public class CampaignMapElementViewHolder
        extends MapElementViewHolder<CampaignMapElementModel> {

    private final ImageView     icon;
    private final ImageView     anomalyShadow;
    private final ImageView     background;


    public CampaignMapElementViewHolder(View itemView) {
        super(itemView);
        icon            = itemView.findViewById(R.id.element_icon);
        anomalyShadow   = itemView.findViewById(R.id.anomaly_icon_shadow);
        background      = itemView.findViewById(R.id.element_icon_background);
    }

    @Override
    public void bind(@NonNull final CampaignMapElementModel model) {
        super.bind(model);

        if( ! model.isHidden()) {
            icon.setImageBitmap(model.getIcon());

            // Colour for NONE, INACTIVE or any status not matched below.
            int color = ContextCompat.getColor(context, R.color.text_dark);

            // Only INSPECTED and UNINSPECTED get their own colours; the switch compares strings,
            // so the status must not be null.
            switch (model.getStatus()) {
                case CampaignElementStatus.INSPECTED:
                    color   =   ContextCompat.getColor(context, R.color.campaign_status_ready);
                    break;
                case CampaignElementStatus.UNINSPECTED:
                    color   =   ContextCompat.getColor(context, R.color.campaign_status_in_progress);
                    break;
            }

            background.setColorFilter(color);


            // Any count above zero shows the shadow; zero or less removes it from layout.
            anomalyShadow.setVisibility(model.getNumAnomalies() > 0 ? View.VISIBLE : View.GONE);


            if (model.getOnClick() != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        model.getOnClick().run();
                    }
                });
            }
            view.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so a hidden marker takes no space and gets no touches.
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void scaleMargin(float scaleX, float scaleY) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The margin is the scaled point minus 16 dp on each axis; for example x0 = 100 at scaleX
        // = 2 gives a left margin of 200 px minus 16 dp in pixels.
        layoutParams.leftMargin = (int) (x0 * scaleX) - LegacyTools.dipToPixel(16);
        layoutParams.topMargin = (int) (y0 * scaleY) - LegacyTools.dipToPixel(16);

        view.setLayoutParams(layoutParams);
    }
}
