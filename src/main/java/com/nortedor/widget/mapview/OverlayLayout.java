package com.nortedor.widget.mapview;

import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays the item views over a zoomable map image: layout is sized to the map (width, height at
 * scale 1) and follows the image matrix; each item view is placed by its renderer.
 */
public abstract class OverlayLayout<T extends OverlayItem, V extends OverlayRenderer> {
    public final FrameLayout layout;
    public final List<View> views = new ArrayList<>();
    public float width;
    public float height;
    /** Extra factors applied on top of the matrix scale when placing items. */
    public float extentX = 1f;
    public float extentY = 1f;

    public OverlayLayout(FrameLayout layout) {
        this.layout = layout;
    }

    /**
     * A new item view with its renderer as tag.
     */
    public abstract View createView();

    /**
     * Rebinds an item that is already shown.
     */
    @SuppressWarnings("unchecked")
    public void bindView(T item, V renderer) {
        renderer.bind(item);
    }

    /**
     * Replaces every item view by a view for each of items.
     */
    @SuppressWarnings("unchecked")
    public void resetItems(List<T> items) {
        layout.removeAllViews();
        views.clear();
        for (T item : items) {
            View view = createView();
            ((V) view.getTag()).bind(item);
            views.add(view);
            layout.addView(view);
        }
    }

    /**
     * Rebinds the shown items whose keys are in items; applies only when the counts match. Returns
     * false when some item had no view.
     */
    @SuppressWarnings("unchecked")
    public boolean applyItems(List<T> items) {
        Map<String, T> byKey = new HashMap<>();
        if (items != null && !items.isEmpty() && items.size() == views.size()) {
            for (T item : items) {
                byKey.put(item.getKey(), item);
            }
            for (View view : views) {
                V renderer = (V) view.getTag();
                T item = byKey.remove(renderer.key);
                if (item != null) {
                    bindView(item, renderer);
                }
            }
        } else if (items != null && items.size() != views.size()) {
            return false;
        }
        return byKey.isEmpty();
    }

    /**
     * Follows the image matrix: scale and translation only.
     */
    public void applyMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = (int) values[Matrix.MTRANS_X];
        params.topMargin = (int) values[Matrix.MTRANS_Y];
        params.width = (int) (scaleX * width);
        params.height = (int) (scaleY * height);
        layout.setLayoutParams(params);
        for (View view : views) {
            ((V) view.getTag()).updatePosition(extentX * scaleX, extentY * scaleY);
        }
    }
}
