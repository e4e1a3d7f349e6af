package app.ui.binding;

import android.animation.ValueAnimator;
import android.view.View;

import app.bar.BarController;
import app.textinput.AlphaTapTracker;
import textinput.TapTracker;

/** Animator update listener shared by two owners; {@code kind} selects the behaviour. */
public final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {

  /** 0 = invalidate the parent of the owner's container view, 1 = apply the animated alpha to the tracker's view. */
  public final int kind;

  /** The update callback (kind 0) or the tracker (kind 1). */
  public final Object target;

  public ViewUpdateListener(ViewUpdateCallback outer, View view) {
    this.kind = 0;
    this.target = outer;
  }

  public ViewUpdateListener(AlphaTapTracker tracker) {
    this.kind = 1;
    this.target = tracker;
  }

  @Override public final void onAnimationUpdate(ValueAnimator ua) {
    switch (kind) {
      case 0 -> {
        // The owner's container view must have a View as its parent, or this cast fails.
        BarController.UpdateCallback outer = (BarController.UpdateCallback) target;
        ((View) outer.owner.containerView.getParent()).invalidate();
      }
      case 1 -> {
        TapTracker tracker = (AlphaTapTracker) target;
        // The animator must produce Float values, because any other type fails this cast.
        float f = (Float) ua.getAnimatedValue();
        tracker.view.setAlpha(f);
      }
    }
  }
}
