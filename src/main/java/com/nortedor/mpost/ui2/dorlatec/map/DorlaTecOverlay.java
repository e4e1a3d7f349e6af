/*
 * Map overlay for strip markers. It inflates a marker view per element and stores that view's
 * holder in its tag. While updating states it marks the next strip to scan, and it can highlight
 * one strip by id.
 */
package com.nortedor.mpost.ui2.dorlatec.map;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nortedor.mpost.R;
import com.nortedor.shared.Tools;
import com.nortedor.widget.mapview.MapOverlay;

import java.util.List;

public class DorlaTecOverlay extends MapOverlay<DorlaTecElementModel, DorlaTecElementViewHolder> {
    private String nextTagId;
    private boolean nextTagSet;

    public DorlaTecOverlay(FrameLayout mapOverlayView) {
        super(mapOverlayView);
    }

    public void highlightStrip(String id) {
        for (View mapElement : mapElementViews) {
            // Relies on getMapItemView having stored a DorlaTecElementViewHolder as each view's
            // tag.
            DorlaTecElementViewHolder holder = (DorlaTecElementViewHolder) mapElement.getTag();
            if (holder.getId().equals(id)) {
                holder.highlight();
            } else {
                holder.clearHighlight();
            }
        }
    }

    public boolean updateStripsState(List<DorlaTecElementModel> strips, String nextTagId) {
        this.nextTagId = nextTagId;
        // The flag is cleared before each update pass so that a match from an earlier call cannot
        // carry over.
        nextTagSet = false;
        return updateElementsState(strips);
    }

    @Override
    protected void onItemUpdated(DorlaTecElementModel item, DorlaTecElementViewHolder holder) {
        // Becomes true only when this item's id equals nextTagId and the previous call left the
        // flag false. For example, two consecutive matching items give true, then false.
        nextTagSet = Tools.Strings.emptyIfNull(item.getId()).equals(nextTagId) && !nextTagSet;

        holder.setScannedState(item.getDateScanned() != null, nextTagSet);
        holder.setOnClick(item.getOnClick());
    }

    @Override
    public View getMapItemView() {
        View view = LayoutInflater.from(mapOverlayView.getContext())
                .inflate(R.layout.v_dorlatec_tag_point, mapOverlayView, false);
        view.setTag(new DorlaTecElementViewHolder(view));
        return view;
    }
}
