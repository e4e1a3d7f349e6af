/*
 * Draws a translucent black mask in four bands around previewRect, leaving the rectangle clear;
 * nothing is drawn while previewRect is null.
 */
package app.barcode2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Darkens the area outside the previewRect with a translucent mask.
 */
public final class ViewfinderView extends View {

    public final Paint paint;

    public Rect framingRect;
    public Rect previewRect;

    public ViewfinderView(Context context) {
        super(context, null);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        Rect frame = previewRect;

        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        Paint p = paint;
        // Alpha 0x60 is 96 of 255, roughly 38% opacity.
        p.setColor(0x60000000);

        // The top band spans the full width. The side bands run from frame.top to bottom + 1, and
        // the bottom band starts at bottom + 1, so the right and bottom edge lines stay unmasked
        // along with the interior.
        canvas.drawRect(0.0f, 0.0f, (float) width, (float) frame.top, p);
        canvas.drawRect(0.0f, (float) frame.top, (float) frame.left, (float) (frame.bottom + 1), p);
        canvas.drawRect((float) (frame.right + 1), (float) frame.top, (float) width, (float) (frame.bottom + 1), p);
        canvas.drawRect(0.0f, (float) (frame.bottom + 1), (float) width, (float) height, p);

    }

}
