/*
 * Places campaign markers over a map view and can turn touches on that view into map positions.
 * Each marker gets its own inflated view and view holder, and onItemUpdated rebinds it from the
 * model. Once a listener is set, a touch down starts tracking and each down or move reports the
 * touch point, scaled back to map coordinates and clamped to the map size. The up or cancel that
 * ends the gesture is consumed without reporting.
 */
package com.nortedor.mpost.ui2.campaign.map;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nortedor.mpost.R;
import com.nortedor.widget.mapview.MapOverlay;

public class CampaignMapOverlay
        extends MapOverlay<CampaignMapElementModel, CampaignMapElementViewHolder> {

    /**
     * Receives positions in map coordinates, already within 0 to w0 and 0 to h0.
     */
    public interface  ElementLocationChangedListener {
        void onElementLocationChanged(float x0, float y0);
    }

    private View        m_item_view;


    public CampaignMapOverlay(FrameLayout mapOverlayView) {
        super(mapOverlayView);
    }

    @Override
    public View getMapItemView() {
        // Inflated anew on every call, one view per marker, with its view holder kept in the tag.
        m_item_view = LayoutInflater.from(mapOverlayView.getContext()).inflate(R.layout.v_campaign_element_map_icon, mapOverlayView, false);
        m_item_view.setTag(new CampaignMapElementViewHolder(m_item_view));
        return m_item_view;
    }


    @Override
    protected void onItemUpdated(CampaignMapElementModel model, CampaignMapElementViewHolder viewHolder) {
        viewHolder.bind(model);
    }

    /**
     * True between an accepted ACTION_DOWN and the ACTION_UP or ACTION_CANCEL that ends it.
     */
    private boolean m_moving;

    /**
     * Replaces any touch listener on the overlay view; a null listener still consumes the gestures
     * without reporting them.
     */
    public void setElementLocationChangedListener(final ElementLocationChangedListener listener) {
        mapOverlayView.setOnTouchListener((view, event) -> {
            // Only touches whose first pointer has id 0 are tracked; any other resets tracking and
            // the event is declined.
            if(event.getPointerId(0) != 0) {
                m_moving    =   false;
                return false;
            }

            boolean handled = false;

            switch (event.getAction()) {
                // Ends a tracked gesture and consumes it, but reports no location.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(m_moving) {
                        m_moving    = false;
                        return true;
                    }
                break;
                // A down while already tracking cancels tracking and is not handled; otherwise it
                // starts tracking, and its point is reported.
                case MotionEvent.ACTION_DOWN:
                    if(m_moving)
                        m_moving    = false;
                    else
                        handled     = m_moving = true;
                break;
                // Moves are reported only while tracking.
                case MotionEvent.ACTION_MOVE:
                    if(m_moving)
                        handled     = true;
                break;
            }

            if(handled) {
                // Touch pixels are divided by the current scale, the inverse of the markers'
                // scaling. Example: x=300 at scale 1.5 gives 200, then clamped to the range 0 to w0.
                float x0Center = event.getX() / currentScaleX;
                float y0Center = event.getY() / currentScaleY;

                // Clamping keeps positions inside the map even when the finger leaves it, for
                // example x = -20 becomes 0.
                x0Center = Math.min(Math.max(x0Center, 0), w0);
                y0Center = Math.min(Math.max(y0Center, 0), h0);

                if (listener != null) {
                    listener.onElementLocationChanged(x0Center, y0Center);
                }
            }

            return handled;
        });
    }
}
