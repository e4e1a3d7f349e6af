/*
 * Holds the paints, path and alpha-adjusted colours used to draw shadows, all taken from one base
 * colour. The constructor creates every paint, then calls setBaseColor, which fills in the three
 * colour fields and gives ambientPaint its colour.
 */
package net.cydanex;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

public final class ShadowRenderer {

    public static final int[] startColors = new int[3];
    /**
     * Each colour array has the same length as its positions array: three start entries and four
     * end entries.
     */
    public static final float[] startPositions = new float[]{0.0f, 0.5f, 1.0f};
    public static final int[] endColors = new int[4];
    public static final float[] endPositions = new float[]{0.0f, 0.0f, 0.5f, 1.0f};
    public int ambientColor;
    public int spotColor;
    public int transparentColor;

    public ShadowRenderer() {
        this.path = new Path();
        this.clearPaint = new Paint();
        this.ambientPaint = new Paint();
        // ambientPaint must already exist here, because setBaseColor writes its colour and would
        // throw a NullPointerException on a null field.
        this.setBaseColor(Color.BLACK);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.shadowPaint = new Paint(Paint.DITHER_FLAG);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        // The copy is taken after shadowPaint gets FILL style and DITHER_FLAG, so spotPaint starts
        // with both.
        this.spotPaint = new Paint(this.shadowPaint);
    }

    public final void setBaseColor(int value) {
        // Only alpha changes and RGB is kept; for example, black becomes 0x44000000 here and
        // 0x14000000 for the spot colour.
        this.ambientColor = ColorUtils.setAlphaComponent(value, 68);
        this.spotColor = ColorUtils.setAlphaComponent(value, 20);
        this.transparentColor = ColorUtils.setAlphaComponent(value, 0);
        this.ambientPaint.setColor(this.ambientColor);
    }

    public final Paint shadowPaint;
    public final Paint spotPaint;
    public final Paint clearPaint;
    public final Paint ambientPaint;
    public final Path path;
}
