package com.nortedor.widget.mapview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the view of one overlay item; the view is kept as the tag of its root view.
 */
public class OverlayRenderer<T extends OverlayItem> {
    public final View view;
    public final Context context;
    public String key;
    public float x;
    public float y;

    public OverlayRenderer(View view) {
        this.view = view;
        this.context = view.getContext();
    }

    public void bind(T item) {
        this.key = item.getKey();
        this.x = item.getX();
        this.y = item.getY();
    }

    /**
     * Places the view 24dp left of and above the item's position scaled by the extents. The view
     * must sit in a FrameLayout.
     */
    public void updatePosition(float extentX, float extentY) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f,
                view.getResources().getDisplayMetrics());
        params.leftMargin = (int) (x * extentX) - offset;
        params.topMargin = (int) (y * extentY) - offset;
        view.setLayoutParams(params);
    }
}
