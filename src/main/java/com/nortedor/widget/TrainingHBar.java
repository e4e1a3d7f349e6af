package com.nortedor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Training bar of the officer details rows: a horizontal bar filled to a score, green when the
 * officer is qualified and red otherwise.
 */
public class TrainingHBar
extends View {
   public int percentage;
   public boolean qualified;
   public final Paint emptyPaint;
   public final Paint fillPaint;

   public TrainingHBar(Context context, AttributeSet attributeSet) {
      super(context, attributeSet, 0);
      this.emptyPaint = new Paint();
      this.emptyPaint.setStyle(Paint.Style.FILL);
      this.emptyPaint.setColor(Color.rgb(224, 224, 224));
      this.fillPaint = new Paint();
      this.fillPaint.setStyle(Paint.Style.FILL);
      this.setMinimumHeight((int) (12 * context.getResources().getDisplayMetrics().density));
   }

   /**
    * The score is a percentage, clamped to 0..100.
    */
   public void setValues(int score, boolean qualified) {
      this.percentage = Math.max(0, Math.min(100, score));
      this.qualified = qualified;
      this.invalidate();
   }

   /**
    * Fills the bar to completed out of target; reaching the target counts as qualified. A target of
    * 0 or less leaves the bar empty.
    */
   public void setProgress(int completed, int target) {
      setValues(target > 0 ? (int) (completed * 100L / target) : 0, completed >= target);
   }

   @Override
   public final void onDraw(Canvas canvas) {
      int w = this.getWidth();
      int h = this.getHeight();
      int filled = w * this.percentage / 100;
      this.fillPaint.setColor(this.qualified ? Color.rgb(56, 142, 60) : Color.rgb(211, 47, 47));
      canvas.drawRect(filled, 0, w, h, this.emptyPaint);
      canvas.drawRect(0, 0, filled, h, this.fillPaint);
   }
}
