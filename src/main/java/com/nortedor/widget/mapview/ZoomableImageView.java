/*
 * Image view that fits a bitmap into its bounds, then lets the user pinch to zoom between minScale
 * and maxScale and drag the zoomed image within limits. All transforms live in one Matrix:
 * onMeasure resets it to a centred fit, the ScaleListener scales it, and handleOnTouch pans it on
 * each move. After each touch it is pushed to both the image and the attached MapOverlay so
 * overlay elements follow. setOverlayLayout must be called before the first touch, measure or
 * setImageBitmap, because each of these uses the overlay without a null check.
 */
package com.nortedor.widget.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView<T extends MapElementModel, V extends MapElementViewHolder<T>> extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Touch modes stored in mode; CLICK also serves as the pixel threshold for a tap in
     * handleOnTouch.
     */
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;
    boolean longClick;
    Matrix matrix = new Matrix();
    int mode = NONE;

    PointF last = new PointF();
    PointF start = new PointF();
    float minScale = 1f;
    float maxScale = 4f;
    /**
     * Reusable buffer for the nine matrix entries read by getValues.
     */
    float[] values;
    /**
     * saveScale is the zoom relative to the fitted size, 1 meaning fitted. right and bottom are
     * how far the image may move left and up before its far edge enters the view.
     */
    float saveScale = 1f;
    float right, bottom, origWidth, origHeight, bmpWidth, bmpHeight;
    Context context;
    ScaleGestureDetector scaleDetector;
    OnMapTouchListener onMapTouchListener;
    float width, height;
    /**
     * Half the empty space on each side after fitting, used to centre the image.
     */
    float redundantXSpace, redundantYSpace;
    private MapOverlay<T, V> overlayLayout;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1, 1);
        values = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees every event first, so pinch scaling and the ZOOM mode
                // are applied before the move is handled as a pan.
                scaleDetector.onTouchEvent(event);
                handleOnTouch(event.getActionMasked(), event.getX(), event.getY());
                return true;
            }
        });
    }

    public void setOverlayLayout(MapOverlay<T, V> overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public void setMaxZoom(float maxZoom) {
        maxScale = maxZoom;
    }

    public void handleOnTouch(final int action, float x, float y) {
        // Translation is read before handling so performScale can clamp against the current
        // position.
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        PointF curr = new PointF(x, y);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                start.set(last);
                mode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                last.set(curr);
                start.set(last);
                mode = ZOOM;
                break;

            case MotionEvent.ACTION_MOVE:
                //if the mode is ZOOM or
                //if the mode is DRAG and already zoomed
                if (mode == ZOOM || (mode == DRAG && saveScale >= minScale)) {
                    performScale(curr, transX, transY);
                }
                break;

            case MotionEvent.ACTION_UP:
                mode = NONE;
                int xDiff = (int) Math.abs(curr.x - start.x);
                int yDiff = (int) Math.abs(curr.y - start.y);
                // Example: down at (100,100) and up at (102,101) give diffs 2 and 1, both under 3,
                // so it counts as a tap. The int cast truncates, so a 2.9 pixel move still counts.
                if (xDiff < CLICK && yDiff < CLICK) {
                    performLongClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends panning; the remaining finger does not drag
                // until the mode is set again.
                mode = NONE;
                break;
        }

        // The listener is called after the matrix is updated but before it is applied to the view.
        if (onMapTouchListener != null) {
            onMapTouchListener.onMapTouch(action);
        }


        setImageMatrix(matrix);
        // The overlay gets the same matrix after every event so its elements stay aligned with the
        // image.
        overlayLayout.setMatrix(this.matrix);
        invalidate();
    }

    /**
     * Pans by the finger movement since the last event, clamped so the translation stays within
     * -right..0 horizontally and -bottom..0 vertically. An axis on which the scaled image is
     * narrower than the view does not move.
     */
    public void performScale(PointF currPoint, float transX, float transY) {
        float fixTransX = 0;
        float fixTransY = 0;

        //handles drag
        float deltaX = currPoint.x - last.x;
        float deltaY = currPoint.y - last.y;
        float scaleWidth = Math.round(origWidth * saveScale);
        float scaleHeight = Math.round(origHeight * saveScale);

        if (scaleWidth < width) {
            deltaX = 0;
            if (transY + deltaY > 0)
                deltaY = -transY;
            else if (transY + deltaY < -bottom)
                deltaY = -(transY + bottom);
            fixTransY = deltaY;
        } else if (scaleHeight < height) {
            deltaY = 0;
            if (transX + deltaX > 0)
                deltaX = -transX;
            else if (transX + deltaX < -right)
                deltaX = -(transX + right);
            fixTransX = deltaX;
        } else {
            // Example: with transX -50 and a move of +80, transX plus deltaX is 30, above 0, so
            // deltaX becomes 50 and the left edge stops at the view's left edge.
            if (transX + deltaX > 0)
                deltaX = -transX;
            else if (transX + deltaX < -right)
                deltaX = -(transX + right);

            if (transY + deltaY > 0)
                deltaY = -transY;
            else if (transY + deltaY < -bottom)
                deltaY = -(transY + bottom);
            fixTransX = deltaX;
            fixTransY = deltaY;
        }

        matrix.postTranslate(fixTransX, fixTransY);
        // last advances on every move, so the next delta is relative to this event and not to the
        // start of the gesture.
        last.set(currPoint.x, currPoint.y);
    }

    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Only the bitmap size is recorded here; the fit itself is computed in onMeasure.
        bmpWidth = bm.getWidth();
        bmpHeight = bm.getHeight();
        overlayLayout.setMatrix(matrix);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass resets the zoom to the fit and discards any pan. Example: a 1000x500
        // view and a 500x500 bitmap give scaleX 2 and scaleY 1, so the scale is 1, leaving 250
        // pixels of redundant space on each side horizontally.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        //fit the image to the view
        float scaleX = (float) width / bmpWidth;
        float scaleY = (float) height / bmpHeight;
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        overlayLayout.setMatrix(matrix);
        saveScale = 1f;

        // Center the image
        redundantYSpace = height - (scale * bmpHeight);
        redundantXSpace = width - (scale * bmpWidth);
        redundantYSpace /= 2;
        redundantXSpace /= 2;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        // The fitted image size, used as the base for later zoomed sizes.
        origWidth = width - 2 * redundantXSpace;
        origHeight = height - 2 * redundantYSpace;
        // Simplifies to saveScale times origWidth minus width: the overhang of the zoomed image
        // past the view, negative while the image is smaller.
        right = width * saveScale - width - (2 * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
        setImageMatrix(matrix);
        overlayLayout.setMatrix(matrix);
    }

    public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
        this.onMapTouchListener = onMapTouchListener;
    }

    /**
     * Clamps the accumulated zoom to minScale..maxScale and rescales the factor so the matrix
     * lands exactly on the limit. Example: saveScale 3.5, factor 1.5 and maxScale 4 give 5.25,
     * above 4, so saveScale becomes 4 and the factor becomes 4/3.5, about 1.143.
     */
    private void scale(float scaleFactor, float xPointFocus, float yPointFocus) {

        float origScale = saveScale;
        float tempScale = saveScale * scaleFactor;

        if (tempScale > maxScale) {
            saveScale = maxScale;
            scaleFactor = maxScale / origScale;
        } else if (tempScale < minScale) {
            saveScale = minScale;
            scaleFactor = minScale / origScale;
        } else {
            saveScale = tempScale;
        }

        // The limits are recomputed for the new zoom before the clamping below uses them.
        right = width * saveScale - width - (2 * redundantXSpace * saveScale);
        bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);
        // While the zoomed image still fits the view on either axis, scaling is centred on the
        // view rather than on the pinch focus, which keeps the image centred.
        if (origWidth * saveScale <= width || origHeight * saveScale <= height) {

            matrix.postScale(scaleFactor, scaleFactor, width / 2, height / 2);
            // Translation is only corrected when zooming out, pulling back any edge that left its
            // allowed range.
            if (scaleFactor < 1) {
                matrix.getValues(values);
                float x = values[Matrix.MTRANS_X];
                float y = values[Matrix.MTRANS_Y];
                if (scaleFactor < 1) {
                    // When the width fits, only the vertical position is corrected; otherwise only
                    // the horizontal one.
                    if (Math.round(origWidth * saveScale) < width) {
                        if (y < -bottom)
                            matrix.postTranslate(0, -(y + bottom));
                        else if (y > 0)
                            matrix.postTranslate(0, -y);
                    } else {
                        if (x < -right)
                            matrix.postTranslate(-(x + right), 0);
                        else if (x > 0)
                            matrix.postTranslate(-x, 0);

                    }
                }
            }
        } else {
            // Once the image exceeds the view on both axes it scales around the pinch focus, and
            // zooming out clamps both axes.
            matrix.postScale(scaleFactor, scaleFactor, xPointFocus, yPointFocus);
            if (scaleFactor < 1) {

                matrix.getValues(values);
                float x = values[Matrix.MTRANS_X];
                float y = values[Matrix.MTRANS_Y];

                if (scaleFactor < 1) {
                    if (x < -right)
                        matrix.postTranslate(-(x + right), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -bottom)
                        matrix.postTranslate(0, -(y + bottom));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }
            }
        }
    }

    /**
     * Handles pinch gestures by scaling the image
     */

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Setting ZOOM here lets moves during the pinch still pass through performScale.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so scale multiplies it into
            // saveScale.
            float mScaleFactor = detector.getScaleFactor();

            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            scale(mScaleFactor, focusX, focusY);
            return true;
        }
    }

    public interface OnMapTouchListener {
        /**
         * Receives the masked action of each touch event handled by the view.
         */
        void onMapTouch(int action);
    }
}
