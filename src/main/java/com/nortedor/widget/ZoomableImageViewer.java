/*
 * Shows a bitmap that onMeasure first fits and centres in the view, and that can then be
 * pinch-zoomed between minZoom and maxZoom and dragged, all through one Matrix used as the image
 * matrix. onMeasure computes the margins, fitted size and pan limits (maxTransX, maxTransY). The
 * scale callback and handleTouch both read those values and move the matrix within them.
 * handleTouch takes one position and action per call and keeps touchMode, which records whether a
 * drag or a zoom is under way. After each call, a set imageTouchListener leads to its owner's info
 * sheet being hidden, depending on the sheet's state.
 */
package com.nortedor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.nortedor.mpost.ui2.dorlatec.frm_tour_map;

import app.dialog.ActionTouchListener;

import app.dorlatec.DorlaTecObserver;

import android.widget.ImageView;

public class ZoomableImageViewer extends ImageView {

    /**
     * Values for touchMode; 0 means no gesture is active.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Zoom relative to the fitted size; onMeasure resets it to minZoom, and onScale clamps it to
     * the zoom limits.
     */
    public float currentZoom;
    public final float minZoom;
    public float maxZoom;
    public final ScaleGestureDetector scaleDetector;

    public final Matrix imageMatrix;

    /**
     * Margins on each side between the fitted bitmap and the view edges, set by onMeasure.
     */
    public float imageOffsetX, imageOffsetY;
    public float viewWidth, viewHeight;
    /**
     * For an axis on which the zoomed image overflows the view, the matrix translation on that
     * axis is kept within [-maxTrans, 0].
     */
    public float maxTransX, maxTransY;
    /**
     * Size of the fitted bitmap on screen at zoom 1.
     */
    public float imageWidth, imageHeight;

    /**
     * Pixel size of the current bitmap, set by setImageBitmap; onMeasure divides by these values.
     */
    public float bitmapWidth, bitmapHeight;

    /**
     * startPoint is the last processed touch point, used for step-by-step drags; downPoint is
     * where the gesture began, used for the tap test.
     */
    public final PointF startPoint, downPoint;
    public int touchMode;

    /**
     * Scratch buffer for Matrix.getValues; index 2 is the x translation and index 5 is the y
     * translation.
     */
    public final float[] matrixValues;

    public ImageTouchListener imageTouchListener;

    public ZoomableImageViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        minZoom = 1f;
        maxZoom = 4f;
        currentZoom = minZoom;
        touchMode = 0;

        startPoint = new PointF();
        downPoint = new PointF();

        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                float ogFactor = detector.getScaleFactor();
                float focusX = detector.getFocusX();
                float focusY = detector.getFocusY();
                // Proposed zoom before clamping; e.g. currentZoom 3.5 and factor 1.2 give 4.2,
                // which the first branch turns into scale 4 / 3.5 ≈ 1.143 and currentZoom 4.
                float newZoom = currentZoom * ogFactor;
                float scale;

                // keep the zoom between minZoom and maxZoom
                if(newZoom > maxZoom){
                    // The scale is the exact step that reaches the limit, so the matrix's zoom and
                    // currentZoom stay equal.
                    scale = maxZoom / currentZoom;
                    currentZoom = maxZoom;
                }else if(newZoom < minZoom){
                    scale = minZoom / currentZoom;
                    currentZoom = minZoom;
                }else{
                    scale = ogFactor;
                    currentZoom *= scale;
                }

                // The pan limits grow with zoom: with viewWidth 1000, imageOffsetX 100 and zoom 2,
                // maxTransX = 2000 − 1000 − 400 = 600, so x may range over [-600, 0].
                maxTransX = viewWidth * currentZoom - viewWidth - 2f * imageOffsetX * currentZoom;
                maxTransY = viewHeight * currentZoom - viewHeight - 2f * imageOffsetY * currentZoom;
                float scaleWidth = imageWidth * currentZoom;
                float scaleHeight = imageHeight * currentZoom;

                // when zooming out, pull the image back inside the view bounds
                if(scaleWidth <= viewWidth || scaleHeight <= viewHeight){
                    imageMatrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);
                    // Only a shrink can leave a gap at an edge, so the translation is corrected
                    // only when scale is below 1.
                    if(scale<1f){
                        imageMatrix.getValues(matrixValues);
                        float x = matrixValues[2];
                        float y = matrixValues[5];
                        if (scale < 1f) {
                            // While the width still fits, only y is corrected: a y below
                            // -maxTransY is moved up to -maxTransY, a positive y is moved to 0,
                            // and a y already in range returns early.
                            if (Math.round(imageWidth * currentZoom) < viewWidth) {
                                if (y < -maxTransY){
                                    y += maxTransY;
                                }
                                else if (!(y > 0)){
                                    return true;
                                }
                                imageMatrix.postTranslate(0, -y);
                            }
                            else {
                                if (x < -maxTransX) {
                                    x += maxTransX;
                                }
                                else if (!(x > 0)){
                                    return true;
                                }
                                imageMatrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }else{
                    // Both sides overflow, so the image scales about the pinch focus and the point
                    // between the fingers stays put.
                    imageMatrix.postScale(scale, scale, focusX, focusY);

                    imageMatrix.getValues(matrixValues);
                    float x = matrixValues[2];
                    float y = matrixValues[5];

                    // When shrinking, x is clamped into [-maxTransX, 0] first and then y; the
                    // early return for an in-range y comes after x has already been moved.
                    if(scale < 1f){
                        if( x < -maxTransX )
                        {
                            x += maxTransX;
                            imageMatrix.postTranslate(-x, 0);
                        }
                        else if (x > 0)
                        {
                            imageMatrix.postTranslate(-x, 0);
                        }

                        if (y < -maxTransY){
                            y += maxTransY;
                        }
                        else if (!(y > 0)){
                            return true;
                        }
                        imageMatrix.postTranslate(0, -y);
                    }
                }

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                // Marks a zoom when the detector starts a pinch; returning true lets onScale calls
                // follow.
                touchMode = ZOOM;
                return true;
            }
        });

        imageMatrix = new Matrix();
        // onMeasure replaces this with setScale, so this starting translation lasts only until the
        // first measure pass.
        imageMatrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(imageMatrix);
        // The MATRIX scale type makes the view draw the bitmap through the image matrix exactly as
        // set.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new ActionTouchListener(5, this));
    }

    /**
     * Handles one touch action at (x, y): updates touchMode, clamps moves against the pan limits,
     * treats a nearly still release as a tap, then reapplies the matrix and redraws.
     */
    public void handleTouch(float x, float y, int action)
    {
        // Translation before this event, which the move clamps below are measured against.
        imageMatrix.getValues(matrixValues);
        float x_ = matrixValues[2];
        float y_ = matrixValues[5];

        PointF _start = new PointF(x, y);
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // A first finger starts a drag; both points reset so that moves are measured from
                // here and the tap test compares against here.
                startPoint.set(x, y);
                downPoint.set(startPoint);
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to ZOOM; moves in that mode still pan, with the same
                // clamps.
                startPoint.set(x, y);
                downPoint.set(startPoint);
                touchMode = ZOOM;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                // a release close to the press point counts as a tap
                int xDiff = (int) Math.abs(_start.x - downPoint.x);
                int yDiff = (int) Math.abs(_start.y - downPoint.y);
                // For example, a release 2 px from the press on each axis gives diffs of 2 and
                // fires performLongClick, while 3 px or more on either axis does not.
                if (xDiff < 3 && yDiff < 3)
                    performLongClick();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == ZOOM || (touchMode == DRAG && currentZoom >= minZoom)){
                    // Movement since the last processed point, not since the press.
                    float xTrans = _start.x - startPoint.x;
                    float yTrans = _start.y - startPoint.y;
                    float scaleWidth = Math.round(imageWidth * currentZoom);
                    float scaleHeight = Math.round(imageHeight * currentZoom);

                    // limit the drag so the image stays inside the view
                    if(scaleWidth < viewWidth) {
                        if(y_ + yTrans > 0){
                            yTrans = -y_;
                        }
                        else if (y_ + yTrans < -maxTransY)
                        {
                            yTrans = -(y_ + maxTransY);
                        }

                        xTrans = 0;
                    }
                    else if(scaleHeight < viewHeight){
                        if(x_ + xTrans > 0){
                            xTrans = -x_;
                        }
                        else if (x_ + xTrans < -maxTransX)
                        {
                            xTrans = -(x_ + maxTransX);
                        }

                        yTrans = 0;
                    }
                    else{
                        if(x_ + xTrans > 0){
                            xTrans = -x_;
                        }
                        else if (x_ + xTrans < -maxTransX)
                        {
                            xTrans = -(x_ + maxTransX);
                        }

                        if(y_ + yTrans > 0){
                            yTrans = -y_;
                        }
                        else if (y_ + yTrans < -maxTransY)
                        {
                            yTrans = -(y_ + maxTransY);
                        }
                    }

                    imageMatrix.postTranslate(xTrans, yTrans);
                    // startPoint moves even when the pan was clamped, so the next move is measured
                    // from the finger and not from where the image stopped.
                    startPoint.set(_start.x, _start.y);
                }

                break;
        }

        // Runs after every action, including down and up, not only after moves.
        if(imageTouchListener!=null){
            // The listener must be a DorlaTecObserver, or this cast throws.
            frm_tour_map owner = ((DorlaTecObserver)imageTouchListener).owner;
            int sheetState = owner.infoSheetBehavior.getState();
            // the sheet is left alone in states 5 and 2
            if (sheetState != 5 && sheetState != 2) {
                owner.hideInfoSheet();
            }
        }

        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Each measure pass resets the image to the fitted, centred view at zoom 1 and drops any
        // zoom or pan; bitmapWidth and bitmapHeight must already be set, because they are
        // divisors.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        this.viewHeight= MeasureSpec.getSize(heightMeasureSpec);
        // fit the bitmap into the view and centre it
        float minScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        imageMatrix.setScale(minScale, minScale);
        setImageMatrix(imageMatrix);

        currentZoom = minZoom;

        // Continuing the example, imageOffsetY = (1500 − 500) / 2 = 500 and imageOffsetX = 0.
        imageOffsetY = (viewHeight - minScale * bitmapHeight) / 2f;
        imageOffsetX = (viewWidth - minScale * bitmapWidth) / 2f;
        imageMatrix.postTranslate(imageOffsetX, imageOffsetY);
        // These equal the fitted size, 1000x500 in the example.
        imageWidth = viewWidth - 2f * imageOffsetX;
        imageHeight = viewHeight - 2f * imageOffsetY;

        // At zoom 1 these work out to -2 × offset, here 0 and -1000; in this example neither axis
        // can be panned.
        maxTransX = viewWidth * currentZoom - viewWidth - 2f * imageOffsetX * currentZoom;
        maxTransY = viewHeight * currentZoom - viewHeight - 2f * imageOffsetY * currentZoom;

        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        // The pixel size is recorded for onMeasure, and requestLayout has the new bitmap refitted;
        // the bitmap must not be null, since its size is read.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        requestLayout();
    }

    /**
     * Takes effect at the next onScale clamp; a currentZoom already above the new limit stays
     * until then.
     */
    public void setMaxZoom(float maxZoom)
    {
        this.maxZoom = maxZoom;
    }

    public void setOnImageTouchListener(ImageTouchListener altListener)
    {
        this.imageTouchListener = altListener;
    }

    /**
     * Has no methods; handleTouch casts it to DorlaTecObserver.
     */
    public interface ImageTouchListener
    {
    }
}
