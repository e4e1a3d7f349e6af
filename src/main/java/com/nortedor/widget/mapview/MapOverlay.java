/*
 * Keeps a FrameLayout of element views aligned with a zoomable image by reading scale and
 * translation from the image's matrix. setMapItems creates one holder-tagged view per element, and
 * setInitialDimensions records the unscaled size. Each setMatrix call then moves and resizes the
 * overlay and repositions every element view for the new scale. updateElementsState rebinds
 * existing views by id instead of recreating them.
 */
package com.nortedor.widget.mapview;

import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MapOverlay<T extends MapElementModel, V extends MapElementViewHolder<T> > {

    protected FrameLayout mapOverlayView;
    protected List<View> mapElementViews;
    protected float h0, w0;
    protected float currentScaleX;
    protected float currentScaleY;
    protected float imageLimitScaleFactorX;
    protected float imageLimitScaleFactorY;

    public abstract View getMapItemView();

    public MapOverlay(FrameLayout mapOverlayView) {
        this.mapOverlayView = mapOverlayView;
        this.mapElementViews = new ArrayList<>();
        imageLimitScaleFactorX = 1f;
        imageLimitScaleFactorY = 1f;
    }

    public boolean updateElementsState(List<T> updatedElements) {
        Map<String, T> updateHash = new HashMap<>();
        MapElementModel element;

        // Rebinding happens only when the list is non-empty and has as many items as there are
        // views. Otherwise nothing is rebound, and true is returned because the map stays empty.
        // With duplicate ids the last item wins.
        if (updatedElements != null && updatedElements.size() > 0 && updatedElements.size() == mapElementViews.size()) {
            for (T item : updatedElements) {
                updateHash.put(item.getId(), item);
            }
            for (View view : mapElementViews) {
                V et = (V) view.getTag();
                element = updateHash.get(et.getId());
                if (element != null) {
                    onItemUpdated((T) element, et);
                    // Removing matched ids leaves only items with no view, so the result is false
                    // if any update found no view.
                    updateHash.remove(et.getId());
                }
            }
        }
        return updateHash.isEmpty();
    }

    protected void scaleElementLocations(float scaleX, float scaleY) {
        for (View view : mapElementViews) {
            V et = (V) view.getTag();
            // The image limit factors, 1 by default, multiply the matrix scale: a limit of 0.8 at
            // zoom 2 places a view at 1.6 times its base position.
            et.scaleMargin(imageLimitScaleFactorX * scaleX, 
                    imageLimitScaleFactorY * scaleY);
        }
    }

    public void setInitialDimensions(float h0, float w0) {
        this.h0 = h0;
        this.w0 = w0;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapOverlayView.getLayoutParams();
        lp.height = (int) h0;
        lp.width =  (int) w0;
        mapOverlayView.setLayoutParams(lp);
    }

    public void setImageLimitScaleFactor(float x, float y) {
        imageLimitScaleFactorX = x;
        imageLimitScaleFactorY = y;
    }

    /**
     * Call setInitialDimensions first, because the overlay size is the matrix scale times w0 and
     * h0: scale 0.5 with w0 1000 makes the overlay 500 wide.
     */
    public void setMatrix(Matrix matrix) {
        float[] f = new float[9];
        matrix.getValues(f);
        currentScaleX = f[Matrix.MSCALE_X];
        currentScaleY = f[Matrix.MSCALE_Y];

        float transX = f[Matrix.MTRANS_X];
        float transY = f[Matrix.MTRANS_Y];

        setPosition(transX, transY);
        setDimensions(currentScaleX * w0, currentScaleY * h0);
        scaleElementLocations(currentScaleX, currentScaleY);
    }

    public void setMapItems(List<T> items) {
        mapOverlayView.removeAllViews();
        mapElementViews.clear();
        for (T item : items) {
            // getMapItemView must return a new view whose tag is a holder of type V, or the cast
            // fails.
            View view = getMapItemView();
            ((V)view.getTag()).bind(item);
            mapElementViews.add(view);
            mapOverlayView.addView(view);
        }
    }

    protected void onItemUpdated(T item, V et) {
        et.bind(item);
    }

    protected void setDimensions(float w, float h) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapOverlayView.getLayoutParams();
        lp.width = (int) w;
        lp.height = (int) h;
        mapOverlayView.setLayoutParams(lp);
    }

    protected void setPosition(float x, float y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mapOverlayView.getLayoutParams();
        lp.leftMargin = (int) x;
        lp.topMargin = (int) y;
    }
}
