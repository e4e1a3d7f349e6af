/*
 * A ListView whose onInterceptTouchEvent is gated by a flag; the flag starts false, so the list
 * takes over no gesture from its children until setCanInterceptTouchEvent(true) is called.
 */
package com.nortedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

  public class ASEventMainListView
  extends ListView {
     public boolean canInterceptTouchEvent;

     public ASEventMainListView(Context context, AttributeSet attrs) {
        super(context, attrs);
     }


     public void setCanInterceptTouchEvent(boolean canIntercept) {
        this.canInterceptTouchEvent = canIntercept;
     }

     @Override
     public final boolean onInterceptTouchEvent(MotionEvent event) {
        // With the flag false the superclass check is skipped entirely and false is returned.
        return this.canInterceptTouchEvent && super.onInterceptTouchEvent(event);
     }

  }
