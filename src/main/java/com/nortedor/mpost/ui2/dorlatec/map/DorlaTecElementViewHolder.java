/*
 * Drives the look of one strip marker on the map: a coloured indicator, an outer glow used for
 * highlighting, and a checkmark for scanned strips.
 */
package com.nortedor.mpost.ui2.dorlatec.map;

import android.view.View;

import com.nortedor.mpost.R;
import com.nortedor.widget.mapview.MapElementViewHolder;

public class DorlaTecElementViewHolder extends MapElementViewHolder<DorlaTecElementModel> {
    private final View outerGlow;
    private final View indicator;
    private final View check;

    public DorlaTecElementViewHolder(View view) {
        super(view);
        this.outerGlow = view.findViewById(R.id.tag_outer_glow);
        this.indicator = view.findViewById(R.id.tag_indicator);
        this.check = view.findViewById(R.id.checkmark);
    }

    @Override
    public void bind(DorlaTecElementModel item) {
        // After the base bind, each bind calls scaleMargin(1, 1), hides the glow and attaches the
        // model's listener, so a reused marker starts plain.
        super.bind(item);
        view.setOnClickListener(item.getOnClick());
        scaleMargin(1, 1);
        clearHighlight();
    }

    public void highlight() {
        outerGlow.setVisibility(View.VISIBLE);
    }

    public void clearHighlight() {
        outerGlow.setVisibility(View.GONE);
    }

    /**
     * Scanned wins over next: a strip with both flags true gets the done drawable and the
     * checkmark. The glow gets the same drawable as the indicator, so a later highlight matches
     * the marker's state.
     */
    public void setScannedState(boolean isScanned, boolean isNext) {
        if (isScanned) {
            indicator.setBackgroundResource(R.drawable.dorlatec_tag_done);
            outerGlow.setBackgroundResource(R.drawable.dorlatec_tag_done);
            check.setVisibility(View.VISIBLE);
        } else if (isNext) {
            indicator.setBackgroundResource(R.drawable.dorlatec_tag_next);
            outerGlow.setBackgroundResource(R.drawable.dorlatec_tag_next);
            check.setVisibility(View.GONE);
        } else {
            indicator.setBackgroundResource(R.drawable.dorlatec_tag_open);
            outerGlow.setBackgroundResource(R.drawable.dorlatec_tag_open);
            check.setVisibility(View.GONE);
        }
        view.invalidate();
    }

    public void setOnClick(View.OnClickListener onClick) {
        view.setOnClickListener(onClick);
    }
}
