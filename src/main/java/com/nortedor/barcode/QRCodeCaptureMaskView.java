package com.nortedor.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

// The floating window mask. Used to draws the scanning mask over the camera
// preview, so that the user notices that we only scan inside a magnified rect area.
class QRCodeCaptureMaskView extends View
{
    private final Paint m_paint;
    private final int m_mask_color;
    private Rect m_maskFraming;
    private Rect m_captureFraming;

    public QRCodeCaptureMaskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Initialize these once for performance rather than calling them every time in onDraw().
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // ARGB value: black with alpha 0x60 (96 of 255, about 38% opacity).
        m_mask_color = 0x60000000;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
		// Nothing is drawn until setOuterContainerSize has been called.
		if (m_maskFraming == null)
			return;

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		Rect mask = m_maskFraming;

		m_paint.setColor(m_mask_color);
		canvas.drawRect(0, 0, width, mask.top, m_paint);
		// The mask's right and bottom edges are treated as inclusive, hence the +1. The four bands
		// cover everything except the framing rect.
		canvas.drawRect(0, mask.top, mask.left, mask.bottom + 1, m_paint);
		canvas.drawRect(mask.right + 1, mask.top, width, mask.bottom + 1, m_paint);
		canvas.drawRect(0, mask.bottom + 1, width, height, m_paint);
    }

    public void setOuterContainerSize(int outerWidth, int outerHeight, float rectWidthPercentage, float rectHeightPercentage, float rectWidthPercentageCapture, float rectHeightPercentageCapture)
    {
		int w = outerWidth;
		int h = outerHeight;

		// Example: an outer size of 1000×800 with 0.6 and 0.5 gives a 600×400 rect at left 200 and
		// top 200.
		int width = (int) (w * rectWidthPercentage);
		int height = (int) (h * rectHeightPercentage);

		int left = (w - width) / 2;
		int top = (h - height) / 2;

		// Right and bottom mirror left and top, so the rect stays centred. With an odd leftover
		// (w=1001, width 600), the rect is one pixel wider than requested.
		m_maskFraming = new Rect(left, top, w - left, h - top);

		width = (int) (w * rectWidthPercentageCapture);
		height = (int) (h * rectHeightPercentageCapture);

		left = (w - width) / 2;
		top = (h - height) / 2;

		m_captureFraming = new Rect(left, top, w - left, h - top);
    }

    /**
     * Null until setOuterContainerSize has been called; check hasCaptureFraming first.
     */
    public Rect getCaptureFraming()
    {
		return m_captureFraming;
    }

	public boolean hasCaptureFraming()
	{
		return m_captureFraming != null;
	}
}
