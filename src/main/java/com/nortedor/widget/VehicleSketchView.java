/*
 * Draws freehand strokes over a white backing bitmap that can be seeded from a supplied bitmap or
 * from a scaled background image. The view measures itself to the background's aspect ratio. Each
 * size change recreates the backing bitmap, redraws the previous content or the background
 * stretched to fit, and rescales the stroke width. While editable, touch events build a smoothed
 * path that onDraw paints over the bitmap and that is committed to the bitmap when the finger
 * lifts. isUpdated reports whether anything was drawn or loaded since the last reset.
 */
package com.nortedor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public class VehicleSketchView extends View {

    /**
     * Minimum movement in pixels on either axis before a move event extends the path, which
     * filters out small jitter.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Paint m_paint = getPencilPaint();

    private float m_strokeWidth = 1;

    private Bitmap m_bitmap;

    private Bitmap m_backgroundBitmap;

    private Canvas m_canvas;

    private Path m_path = new Path();

    private Paint m_bitmapPaint = new Paint();

    private float mX, mY;

    private boolean m_editable = false;

    /**
     * Set by loading a bitmap or by starting a stroke, and cleared only by reset.
     */
    private boolean m_updated;

    public VehicleSketchView(Context context) {
        super(context);
    }

    public Bitmap getBitmap() {
        return m_bitmap;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        m_backgroundBitmap = backgroundBitmap;
    }

    public void setSketchColor(int color) {
        m_paint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        // Values below 1 are clamped to 1; the width reaches the paint only in onSizeChanged,
        // where it is scaled by the view height.
        m_strokeWidth = width >= 1 ? width : 1;
    }

    public boolean isUpdated() {
        return m_updated;
    }

    public boolean getEditable() {
        return m_editable;
    }
    public void setEditable(boolean editable) {
        m_editable = editable;
    }

    public void setBitmap(Bitmap bitmap) {
        int h, w;
        // A first call before any size change creates a backing bitmap of the given bitmap's size.
        // Later calls draw onto the existing canvas at the origin without scaling, so a larger
        // bitmap is cropped.
        if (m_canvas == null) {
            w = bitmap.getWidth();
            h = bitmap.getHeight();

            m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            m_canvas = new Canvas(m_bitmap);

            m_canvas.drawColor(Color.WHITE);
        }
        m_canvas.drawBitmap(bitmap, 0, 0, m_bitmapPaint);
        m_updated = true;
    }

    public void reset() {
        if (m_canvas != null) {
            m_canvas.drawColor(Color.WHITE);
            if (m_backgroundBitmap != null) {
                // Restores the background stretched to the current bitmap, which drops all
                // strokes.
                drawScaled(m_canvas, m_backgroundBitmap, m_bitmap.getWidth(), m_bitmap.getHeight());
            }
            m_updated = false;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wm = MeasureSpec.getMode(widthMeasureSpec);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int hm = MeasureSpec.getMode(heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int bw = m_backgroundBitmap != null ? m_backgroundBitmap.getWidth() : 200;
        int bh = m_backgroundBitmap != null ? m_backgroundBitmap.getHeight() : 200;

        // keep the aspect ratio of the background image
        double ratio = (double) bw / bh;
        int fw = bw;
        int fh = 0;
        // With a 400x200 background (ratio 2), width EXACTLY 600 and height UNSPECIFIED gives
        // 600x300, and height AT_MOST 250 gives 600x250. If width is instead AT_MOST 600 with that
        // height, it becomes min(500, 600) = 500, giving 500x250. Without a background a 200x200
        // square is assumed.
        if (wm == MeasureSpec.EXACTLY || wm == MeasureSpec.AT_MOST) {
            fw = w;
        }
        fh = (int)(fw / ratio);

        int fhtemp = fh;
        if (hm == MeasureSpec.EXACTLY){
            fh = h;
        } else if (hm == MeasureSpec.AT_MOST) {
            fh = Math.min(fhtemp, h);
        }

        // Width is recomputed from the possibly clamped height, but an EXACTLY width is kept as
        // given, so the ratio may not hold then.
        int fwtemp = (int)(fh * ratio);
        if (wm == MeasureSpec.AT_MOST) {
            fw = Math.min(fwtemp, w);
        } else if (wm != MeasureSpec.EXACTLY) {
            fw = fwtemp;
        }
        setMeasuredDimension(fw, fh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Existing drawing takes priority over the background, so strokes survive a resize,
        // stretched to the new size.
        Bitmap backupBitmap = m_bitmap != null ? m_bitmap : m_backgroundBitmap;

        // Clamped to at least 1 because Bitmap.createBitmap rejects zero dimensions.
        w = w > 0 ? w : 1;
        h = h > 0 ? h : 1;


        // The stroke grows with height above 150 px: a width of 2 at height 300 becomes 300 * 2 /
        // 150 = 4.
        float newStrokeWidth = h > 150 ? h * m_strokeWidth / 150 : m_strokeWidth;
        m_paint.setStrokeWidth(newStrokeWidth);

        m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        m_canvas = new Canvas(m_bitmap);
        m_canvas.drawColor(Color.WHITE);
        if (backupBitmap != null) {
            drawScaled(m_canvas, backupBitmap, w, h);
        }
    }

    private void drawScaled(Canvas canvas, Bitmap bitmap, int warray, int harray) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Separate X and Y factors stretch the bitmap to fill the target exactly, without keeping
        // its aspect ratio.
        matrix.postScale(warray / w, harray / h);
        canvas.drawBitmap(bitmap, matrix, m_bitmapPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(m_bitmap, 0, 0, m_bitmapPaint);
        // The stroke in progress is drawn live on top; it joins the bitmap only in touch_up.
        canvas.drawPath(m_path, m_paint);
    }

    private Paint getPencilPaint() {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(m_strokeWidth);
        return mPaint;
    }

    private void touch_start(float x, float y) {
        m_path.reset();
        m_path.moveTo(x, y);
        mX = x;
        mY = y;
        m_updated = true;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves toward the midpoint between the last point and the new one, using the last
            // point as control, which smooths the line.
            m_path.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Ends the path at the last accepted point, then stamps it onto the backing bitmap and
        // clears it so onDraw does not draw it twice.
        m_path.lineTo(mX, mY);
        m_canvas.drawPath(m_path, m_paint);
        m_path.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (!m_editable) {
            // Returning false while not editable lets the gesture pass to other views.
            return false;
        }
        // Keeps the parent, such as a scrolling container, from taking over the gesture until up
        // or cancel releases it.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves its path uncommitted but still drawn until the next
                // down resets it.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }
}
