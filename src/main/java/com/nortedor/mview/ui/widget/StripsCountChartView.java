/*
 * Custom view that draws a round pie chart of missing versus total strips: a white disc, a
 * slightly smaller green gradient disc on top of it, and a red wedge for the missing share.
 * setStripsCount turns the ratio into a sweep angle and requests a redraw. onSizeChanged computes
 * the centre, the wedge bounds and both gradients from the view size, and onDraw reads those
 * fields, so the wedge appears only after a size has been set.
 */
package com.nortedor.mview.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.nortedor.mview.MViewTools;

public class StripsCountChartView extends View {
    private Context m_context;

    private Paint m_backgroundPaint;
    private Paint m_fullPaint;
    private Paint m_missPaint;

    /**
     * The background radius is 2 dp larger than the full radius, which leaves a white ring around
     * the chart.
     */
    private float m_radiusBackground;
    private float m_radiusFull;
    private RectF m_missRect;

    private float m_centerX;
    private float m_centerY;
    private float m_missSweep;

    public StripsCountChartView(Context context) {
        this(context, null);
    }

    public StripsCountChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StripsCountChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        m_context = context;

        //background paint
        m_backgroundPaint = new Paint();
        m_backgroundPaint.setAntiAlias(true);
        m_backgroundPaint.setStyle(Paint.Style.FILL);
        m_backgroundPaint.setColor(Color.rgb(255, 255, 255));

        m_radiusBackground = MViewTools.Android.pxFromDp(36, m_context);


        //full chart paint
        m_fullPaint = new Paint();
        m_fullPaint.setAntiAlias(true);
        m_fullPaint.setStyle(Paint.Style.FILL);
        m_fullPaint.setColor(Color.rgb(122, 186, 39));

        m_radiusFull = MViewTools.Android.pxFromDp(34, m_context);


        //missing strips paint
        m_missPaint = new Paint();
        m_missPaint.setAntiAlias(true);
        m_missPaint.setStyle(Paint.Style.FILL);
        m_missPaint.setColor(Color.rgb(209, 47, 45));
    }

    public void setStripsCount(int totalCount, int missingCount) {
        // Example: 10 total and 3 missing give 108 degrees. A zero total gives no wedge instead of
        // a division by zero.
        m_missSweep = totalCount != 0 ? (360f * missingCount / totalCount) : 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        m_centerX = w / 2f;
        m_centerY = h / 2f;

        m_missRect = new RectF(m_centerX - m_radiusFull,
                m_centerY - m_radiusFull,
                m_centerX + m_radiusFull,
                m_centerY + m_radiusFull);

        // The gradients run vertically over the full view height, so they are rebuilt on each size
        // change; each shader overrides the flat colour set in the constructor.
        m_fullPaint.setShader(new LinearGradient(0, 0, 0, h,
                Color.rgb(167, 199, 4), Color.rgb(124, 161, 3), Shader.TileMode.CLAMP));
        m_missPaint.setShader(new LinearGradient(0, 0, 0, h,
                Color.rgb(209, 47, 45), Color.rgb(171, 34, 32), Shader.TileMode.CLAMP));

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(m_centerX, m_centerY, m_radiusBackground, m_backgroundPaint);
        canvas.drawCircle(m_centerX, m_centerY, m_radiusFull, m_fullPaint);
        // The rect is null until the first onSizeChanged call.
        if (m_missRect != null) {
            // Angle 270 is twelve o'clock and sweeps go clockwise, so starting at 270 minus the
            // sweep makes the wedge end at the top. For 108 degrees it runs from 162 to 270.
            // useCenter true draws a pie slice rather than a bare arc.
            canvas.drawArc(m_missRect, 270 - m_missSweep, m_missSweep, true, m_missPaint);
        }
    }

}
