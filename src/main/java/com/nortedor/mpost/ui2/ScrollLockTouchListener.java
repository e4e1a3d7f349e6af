/*
 * Stops the list from taking over touches that start in a row while an answer or the description
 * is being edited.
 */
package com.nortedor.mpost.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ScrollLockTouchListener implements View.OnTouchListener {
  public final com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter;

  public ScrollLockTouchListener(com.nortedor.mpost.ui2.frm_fieldcheck_main.FieldCheckAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    if (adapter.isSelectionMode() && view != null) {
      ViewParent parent = view.getParent();
      if (parent != null) {
        // The parent is asked not to intercept for this gesture, and the request is lifted on up
        // or cancel. Returning true consumes the event; outside selection mode, false lets normal
        // touch handling run.
        parent.requestDisallowInterceptTouchEvent(true);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
          parent.requestDisallowInterceptTouchEvent(false);
        return true;
      }
    }
    return false;
  }
}
