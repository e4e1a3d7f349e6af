/*
 * Extends the zoomable viewer so an OverlayLayout gets the image matrix whenever it may have
 * changed: after each touch, each measure pass and each new bitmap, the base class updates
 * imageMatrix first and the same matrix is then passed to overlayLayout.applyMatrix.
 */
package com.nortedor.widget.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.nortedor.widget.ZoomableImageViewer;

import com.nortedor.widget.mapview.OverlayItem;
import com.nortedor.widget.mapview.OverlayLayout;
import com.nortedor.widget.mapview.OverlayRenderer;

public class MapViewer<T extends OverlayItem, V extends OverlayRenderer> extends ZoomableImageViewer
{
    public OverlayLayout<T, V> overlayLayout;

    public MapViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final void handleTouch(float x, float y, int action)
    {
        super.handleTouch(x, y, action);

        overlayLayout.applyMatrix(imageMatrix);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        overlayLayout.applyMatrix(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        overlayLayout.applyMatrix(imageMatrix);
    }

    /**
     * This must be set before the view is measured, touched or given a bitmap, because each of
     * those overrides calls overlayLayout directly.
     */
    public void setOverlayLayout(OverlayLayout<T, V> overlayLayout)
    {
        this.overlayLayout = overlayLayout;
    }
}
