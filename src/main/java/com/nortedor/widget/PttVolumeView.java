/*
 * A vertical volume bar whose level, a percentage from 0 to 100, fills the bar from the bottom.
 * Touch down and drag events turn the finger's Y position into a percentage. setPercentage clamps
 * the level and rebuilds the rectangles and gradient; when a change listener is set, it also
 * pushes the level to the push-to-talk transmit thread as gainDb. The geometry depends on the size
 * stored by onSizeChanged.
 */
package com.nortedor.widget;

import app.audio.PlaybackWorker;
import app.audio.PushToTalkManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 *
 * PTT: view for the Volume control
 * --------------------------------------------------------------
 */
public class PttVolumeView
extends View {
   /**
    * Only checked against null: when it is set, level changes reach the transmit thread's gain.
    */
   public OnChangeListener changeListener;
   public int width;
   public int height;
   /**
    * Null until updateGeometry first runs, which onSizeChanged triggers.
    */
   public Rect filledRect;
   public Rect emptyRect;
   public final Paint tickPaint;
   public final Paint fillPaint;
   public int percentage;
   public boolean touching;

   public PttVolumeView(Context context, AttributeSet attributeSet) {
      super(context, attributeSet, 0);

      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.rgb(232, 232, 232));

      paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.rgb(0, 0, 0));
      this.tickPaint = paint;

      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.rgb(64, 98, 184));
      this.fillPaint = paint;

      this.percentage = 50;
      this.touching = false;
   }

   // Recomputes the filled and empty bar areas and the fill gradient from the current size.
   public final void updateGeometry() {
      // Example: height 200, percentage 30 gives filledHeight 60, so filledRect spans y 140–200
      // and emptyRect 0–140; with width 120, left 20 and right 100, the bar covers the middle
      // two-thirds.
      int filledHeight = this.height * this.percentage / 100;
      int left = this.width / 6;
      int right = this.width - left;
      this.filledRect = new Rect(left, this.height - filledHeight, right, this.height);
      this.emptyRect = new Rect(left, 0, right, this.height - filledHeight);
      // The gradient spans the full height, so a given pixel's colour depends on its Y position,
      // not on the current level.
      this.fillPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, (float)this.height, Color.rgb(255, 64, 0), Color.rgb(117, 188, 38), Shader.TileMode.CLAMP));
   }

   public void setOnChangeListener(OnChangeListener onChangeListener) {
      this.changeListener = onChangeListener;
   }

   public void setPercentage(int value) {
      if (value < 0) {
         value = 0;
      }
      if (value > 100) {
         value = 100;
      }
      // An unchanged level skips the redraw and the gain update.
      if (value != this.percentage) {
         this.percentage = value;
         this.updateGeometry();
         this.invalidate();
         if (this.changeListener != null) {
            // pass the new level on to the push-to-talk worker
            PlaybackWorker playbackWorker = PushToTalkManager.getInstance().txThread;
            if (playbackWorker != null) {
               // Example: level 75 sets gainDb to 7.5.
               playbackWorker.gainDb = value / 10.0;
            }
         }
      }
   }

   private void setPointerPosition(float pos) {
      // Y is measured from the top, so pos 0 gives 100 and pos equal to height gives 0; with
      // height 200, pos 50 gives 75. A position outside the view is clamped by setPercentage.
      this.setPercentage((int)(100.0f * (float)(this.height - pos) / (float)this.height));
   }

   @Override
   public final void onDraw(Canvas canvas) {
      // Nothing is painted unless the bar is being touched or the level is below 10.
      if (this.touching || this.percentage < 10) {
         // At 100 the empty area has zero height, and at 0 the filled area is skipped for the same
         // reason.
         if (this.percentage < 100) {
            canvas.save();
            if (canvas.clipRect(this.emptyRect)) {
               canvas.drawARGB(255, 224, 224, 224);
            }
            canvas.restore();
         }
         if (this.percentage > 0) {
            canvas.save();
            if (canvas.clipRect(this.filledRect)) {
               canvas.drawPaint(this.fillPaint);
            }
            canvas.restore();
         }
         // Nine ticks are drawn, at 10% to 90% of the height from the top, each two pixels thick
         // and a quarter of the width across the centre; with width 120 they run from x 45 to 75.
         int centerX = this.width / 2;
         int halfTickWidth = this.width / 8;
         float tickLeft = centerX - halfTickWidth;
         float tickRight = centerX + halfTickWidth;
         float pixelsPerPercent = (float)this.height / 100.0f;
         for (int i = 10; i <= 90; i += 10) {
            float tickY = (float)i * pixelsPerPercent;
            canvas.drawLine(tickLeft, tickY, tickRight, tickY, this.tickPaint);
            canvas.drawLine(tickLeft, tickY + 1.0f, tickRight, 1.0f + tickY, this.tickPaint);
         }
      }
   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      this.width = w;
      this.height = h;
      // The rectangles and gradient are rebuilt for the new size before any drawing.
      this.updateGeometry();
      super.onSizeChanged(w, h, oldw, oldh);
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      float y = event.getY();
      // Stops the parent from intercepting during the gesture so scrolling containers cannot take
      // the drag. Up and cancel release this.
      this.getParent().requestDisallowInterceptTouchEvent(true);
      switch (event.getAction()) {
         // Any other action, such as extra pointers, is consumed with no change.
         default: {
            return true;
         }
         case MotionEvent.ACTION_CANCEL: {
            this.getParent().requestDisallowInterceptTouchEvent(false);
            this.touching = false;
            this.invalidate();
            return true;
         }
         case MotionEvent.ACTION_UP: {
            this.getParent().requestDisallowInterceptTouchEvent(false);
            this.touching = false;
            this.invalidate();
            return true;
         }
         case MotionEvent.ACTION_MOVE: {
            this.setPointerPosition(y);
            return true;
         }
         // Down falls through: it marks the bar as touched and jumps the level to the finger
         // position.
         case MotionEvent.ACTION_DOWN:
      }
      // Down marks the bar as touched, so it is drawn, and sets the level from the finger
      // position.
      this.touching = true;
      this.invalidate();
      this.setPointerPosition(y);
      return true;
   }

   /**
    * Declares no methods; setPercentage only checks whether a listener is set.
    */
   public static interface OnChangeListener {
   }

}
