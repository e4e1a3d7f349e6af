/*
 * Draws a horizontal bar: the left part, up to percentage of the width, in the fill color and the
 * rest in light grey. setPercentage clamps the value and redraws only when it changes.
 */
package com.nortedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Gas gauge of a vehicle report row: a horizontal bar filled to the report's gas level.
 */
public class VehicleGasLevelView
extends View {
   public OnChangeListener changeListener;
   public int percentage;
   public final Paint emptyPaint;
   public final Paint fillPaint;

   public VehicleGasLevelView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet, 0);
      this.emptyPaint = new Paint();
      this.emptyPaint.setStyle(Paint.Style.FILL);
      this.emptyPaint.setColor(Color.rgb(224, 224, 224));
      this.fillPaint = new Paint();
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.fillPaint.setColor(Color.rgb(64, 98, 184));
      // The minimum height is 24 dp, turned into pixels with the screen density.
      this.setMinimumHeight((int) (24 * context.getResources().getDisplayMetrics().density));
   }

   public void setOnChangeListener(OnChangeListener onChangeListener) {
      this.changeListener = onChangeListener;
   }

   /**
    * The value is clamped to 0..100.
    */
   public void setPercentage(int value) {
      value = Math.max(0, Math.min(100, value));
      // Skipping an equal value avoids a needless redraw. For example, 150 and 100 both store 100,
      // so the second of those calls draws nothing new.
      if (value != this.percentage) {
         this.percentage = value;
         this.invalidate();
      }
   }

   @Override
   public final void onDraw(Canvas canvas) {
      int w = this.getWidth();
      int h = this.getHeight();
      // Integer math rounds down: 37 percent of a 250 px wide view fills 92 px (9250 / 100).
      int filled = w * this.percentage / 100;
      canvas.drawRect(filled, 0, w, h, this.emptyPaint);
      canvas.drawRect(0, 0, filled, h, this.fillPaint);
   }

   public static interface OnChangeListener {
   }

}
