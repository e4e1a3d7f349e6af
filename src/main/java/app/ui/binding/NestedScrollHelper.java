/*
 * Static pass-throughs to a ViewParent's nested scrolling callbacks. Each method calls the
 * matching callback with its arguments unchanged and returns the callback's result where it has
 * one.
 */
package app.ui.binding;

import android.view.View;
import android.view.ViewParent;

/** Forwards nested scrolling calls to a view parent. */
public final class NestedScrollHelper {

  public static boolean nestedFling(
      ViewParent nsp, View t, float vx, float vy, boolean consumed) {
    return nsp.onNestedFling(t, vx, vy, consumed);
  }

  public static boolean nestedPreFling(ViewParent nsp, View t, float vx, float vy) {
    return nsp.onNestedPreFling(t, vx, vy);
  }

  /**
   * The parent reports how much of dx and dy it consumed by writing into out.
   */
  public static void nestedPreScroll(ViewParent nsp, View t, int dx, int dy, int[] out) {
    nsp.onNestedPreScroll(t, dx, dy, out);
  }

  public static void nestedScroll(ViewParent nsp, View t, int dx, int dy,
      int unusedDx, int unusedDy) {
    nsp.onNestedScroll(t, dx, dy, unusedDx, unusedDy);
  }

  public static void acceptNestedScroll(ViewParent nsp, View child, View target, int axes) {
    nsp.onNestedScrollAccepted(child, target, axes);
  }

  /**
   * A true result means the parent accepts the nested scroll for this target.
   */
  public static boolean startNestedScroll(ViewParent nsp, View child, View target, int axes) {
    return nsp.onStartNestedScroll(child, target, axes);
  }

  public static void stopNestedScroll(ViewParent nsp, View target) {
    nsp.onStopNestedScroll(target);
  }
}
